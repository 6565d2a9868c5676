/*
 * Answers PackageManager queries: whether a package is installed, the public key of a package's
 * first signing certificate, and this app's version name. isInstall and getSignInfo look packages
 * up through GoGActivity.GetActivity, so they work only after onCreate has set that activity.
 * GetVersionName uses the activity passed to the constructor.
 */
package com.lanmerix.gog;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ecApk {

	private Activity mActivity;

	ecApk(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns null when the package is missing or any lookup or parse fails. Only the first
	 * signature is examined.
	 */
	public String getSignInfo(String packageName) {
		PackageInfo pi = null;
		try {
			pi = GoGActivity.GetActivity().getPackageManager().getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (pi == null) {
			System.out.println("not installed");
		} else {
			System.out.println("is installed");
			try {
				PackageManager pm = GoGActivity.GetActivity().getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				Signature s = packageInfo.signatures[0];
				return parseSignature(s.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * A missing package prints a stack trace, logs the name and returns false.
	 */
	boolean isInstall(final String packageName, final String name) {
		PackageInfo pi = null;
		try {
			pi = GoGActivity.GetActivity().getPackageManager().getPackageInfo(packageName, 0);
		} catch (final NameNotFoundException e) {
			e.printStackTrace();
		}

		if (pi == null) {
			System.out.println(name + " not installed");
			return false;
		} else {
			System.out.println(name + " is installed");
			return true;
		}
	}


	/**
	 * Returns the key's toString text, or null if the bytes are not a valid X.509 certificate.
	 */
	private String parseSignature(byte[] signature) {
		String publicKey = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			publicKey = cert.getPublicKey().toString();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return publicKey;
	}

	/**
	 * Falls back to "1.0.0" when the lookup fails. setApplicationInfo passes this value to native
	 * code.
	 */
	String GetVersionName() {
   /* get APP VERSION*/
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(mActivity.getApplication().getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if(pi != null)	return pi.versionName;
		return "1.0.0";
	}
}
