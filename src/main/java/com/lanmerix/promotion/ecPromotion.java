/*
 * Fetches a JSON promotion for one game, region, store and version on a background thread. When
 * the JSON has both a message and a link, it shows them in a dialog on the UI thread, and the
 * dialog's Go button opens the link. Any failure, whether network, a missing file or bad JSON,
 * ends in one log line.
 */
package com.lanmerix.promotion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.lanmerix.gog.GoGActivity;
import com.lanmerix.lib.ecLogUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

/**
 * Asks the maker's server whether there is a promotion for this game, region, store and version,
 * and shows it to the player. No promotion, or no server, shows nothing.
 */
public class ecPromotion {

    private static final String TAG = ecPromotion.class.getSimpleName();

    private final String mRequest;

    public ecPromotion(ApplicationInfo appInfo, String game, String region, String store, int version) {
        // The path is relative to SERVER_URL; for example, game "gog", region "us", store "google"
        // and version 3 give "/promotion/gog_us_google_3.json".
        mRequest = "/promotion/" + game + "_" + region + "_" + store + "_" + version + ".json";
    }

    public void CheckPromotionFromServer() {
        // Network work runs off the main thread, where Android forbids it, and the thread ends
        // after a single attempt.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection conn = new URL(GoGActivity.SERVER_URL + mRequest).openConnection();
                    // Ten-second limits on connecting and reading, so a silent server ends the
                    // thread instead of holding it.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    // The \A delimiter makes Scanner return the whole stream as one token; an
                    // empty body throws NoSuchElementException, which the catch handles.
                    JSONObject promotion = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    // getString throws when either key is missing, so a promotion without a link
                    // shows nothing.
                    ShowPromotion(promotion.getString("message"), promotion.getString("link"));
                } catch (Exception e) {
                    ecLogUtil.ecLogInfo(TAG, "No promotion: " + e);
                }
            }
        }).start();
    }

    private void ShowPromotion(final String message, final String link) {
        GoGActivity.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialogs must be built on the UI thread, hence the hop from the fetch thread.
                // Close has no listener, so it only dismisses the dialog.
                new AlertDialog.Builder(GoGActivity.GetActivity())
                        .setMessage(message)
                        .setPositiveButton("Go", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                GoGActivity.showWebsite(link);
                            }
                        })
                        .setNegativeButton("Close", null)
                        .show();
            }
        });
    }
}
