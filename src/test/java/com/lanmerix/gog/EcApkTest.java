/*
 * Checks the package helper on the activity: the signing key read from a package's certificate,
 * whether a package is installed, and the app's own version name. A package signed by the
 * certificate below is installed into Robolectric's package manager for the check.
 */
package com.lanmerix.gog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;

import java.util.Base64;

public class EcApkTest extends GameTest {

    // A self-signed certificate whose key is EC P-256, made by keytool for this test.
    private static final String CERTIFICATE = "MIIBNzCB3qADAgECAgkA03bpJjFqy7kwCgYIKoZIzj0EAwIwDzENMAsGA1UEAxMEVGVzdDAgFw0yNjEy"
            + "MTYxNjA3MDRaGA8yMTI2MTEyMjE2MDcwNFowDzENMAsGA1UEAxMEVGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABFH6FLZgDd6H"
            + "+ILqMOVVtYOy/ByDm1lzyMNXsVtEzyd1A3anogNT4swlXHQo466nCoCfQsCpiq2eI/JYAHNdPFyjITAfMB0GA1UdDgQWBBRog1F7CLAD"
            + "w9K6cgExdM4Avu3hyTAKBggqhkjOPQQDAgNIADBFAiBTYCuHFO07RGFKw4KinfwxGznmYNKB5ZQga5SQgaaJ9gIhAPjAykOWi4cqfyLH"
            + "A+c0vrPHyVqnYQwQp3frYwdBEn5F";

    @Test
    public void signingKeyInstalledPackagesAndVersionName() throws Exception {
        launch(true);
        PackageInfo signed = new PackageInfo();
        signed.packageName = "com.example.signed";
        // The decoded DER bytes become the package's only signature.
        signed.signatures = new Signature[]{new Signature(Base64.getDecoder().decode(CERTIFICATE))};
        shadowOf(activity.getPackageManager()).installPackage(signed);

        String key = activity.apkInfo.getSignInfo("com.example.signed");
        // The key description names its curve, P-256, and the whole text serves as the failure
        // message.
        assertTrue(key, key.contains("P-256"));
        // A package that is not installed has no signing info and gives null.
        assertNull(activity.apkInfo.getSignInfo("com.example.absent"));
        // The Play Store counts as installed, since the test device is set up with Google Play.
        assertTrue(activity.apkInfo.isInstall("com.android.vending", "Google Play Store"));
        assertFalse(activity.apkInfo.isInstall("com.example.absent", "Absent"));
        assertEquals("1.0", activity.apkInfo.GetVersionName());
    }
}
