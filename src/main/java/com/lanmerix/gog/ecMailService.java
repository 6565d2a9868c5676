/*
 * Builds one mailto intent to SERVICE_MAIL with a subject and a body of labelled device facts, and
 * hands it to the device's mail app. When no app takes it, the player gets a short toast and the
 * stack trace is printed.
 */
package com.lanmerix.gog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.util.Locale;

/**
 * Mail to customer service, written in the device's mail app with the facts that help answer it.
 */
class ecMailService {

    // Placeholder address of customer service.
    static final String SERVICE_MAIL = "service@example.com";

    private final GoGActivity mActivity;

    ecMailService(GoGActivity activity) {
        mActivity = activity;
    }

    public void MailToService() {
        // Each fact is one "label: value" line ending in a newline, for example "App Version:
        // 1.0", with the labels taken from string resources.
        String body = mActivity.getString(R.string.device_model) + ": " + Build.MODEL + "\n"
                + mActivity.getString(R.string.android_version) + ": " + Build.VERSION.RELEASE + "\n"
                + mActivity.getString(R.string.device_lang) + ": " + Locale.getDefault() + "\n"
                + mActivity.getString(R.string.app_info) + ": " + mActivity.apkInfo.GetVersionName() + "\n";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SERVICE_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.app_name_mail));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // With no app for a mailto intent, startActivity throws ActivityNotFoundException,
            // which the catch below handles.
            mActivity.startActivity(intent);
        } catch (Exception e) {
            // runOnUiThread lets this path show the toast whichever thread called MailToService.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "Mail App not Found", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }
}
