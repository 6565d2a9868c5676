package com.lanmerix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.lanmerix.gog.GoGActivity;
import com.lanmerix.gog.util.IabHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

/**
 * The host's part of a start (mvn -q test -Dtest=Launcher): a stand-in device with an ANDROID_ID and
 * Google Play, the maker's server stand-in, the store's prices; then a tap on the launcher icon
 * starts the manifest's MAIN/LAUNCHER activity, frames run for a moment, and what reached the
 * engine is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Launcher {

    public static final String ANDROID_ID = "0123456789abcdef";

    /** The device: its ANDROID_ID, Google Play and the store's prices. */
    public static void setUpDevice() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        for (int i = 0; i < 7; i++) IabHelper.setPrice("gog_item_" + i, "$" + (i + 1) + ".99");
    }

    /** A tap on the launcher icon. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void start() throws Exception {
        HttpServer server = MakerServer.start(MakerServer.PORT, Paths.get("stubs/server").toAbsolutePath());
        setUpDevice();
        launch();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View view = GoGActivity.mGLView;
        System.out.println("game view: " + view.getWidth() + "x" + view.getHeight() + " at " + view.getLeft() + "," + view.getTop());
        System.out.println("frames drawn: " + Engine.calls("nativeRender").size());
        GLSurface.stopAll();
        server.stop(0);
    }
}
