/*
 * Runs a native game inside an Android activity. onCreate passes assets, a language directory, the
 * data directory and the version to native code, then measures the layout and adds a GL surface
 * view that is centered and capped at 16:9. Lifecycle callbacks and the back key reach native code
 * as runnables queued on the GL thread. Static fields hold the activity, the view size, the audio
 * players and the service objects, so static methods can reach them without an instance. A
 * server-data flow runs GetDataFromServer, then ShowGetDataSuccess or DeviceNotMatch, and keeps a
 * counter in preferences so the same grant is not applied twice.
 */
package com.lanmerix.gog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.promotion.ecPromotion;
import com.lanmerix.saxXML.adamoSunFixIAP;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GoGActivity extends Activity {

    public static String PACKAGE_NAME;

    /**
     * Null until Show_Game_View creates it, so every lifecycle method checks it before queueing
     * work.
     */
    public static ecGLSurfaceView mGLView;
    private static ecMusic backgroundMusicPlayer;
    private static ecSound soundPlayer;
    static ecGoogleService mGoogleService;
    static ecMailService mMailService;
    ecApk apkInfo;
    private static Object objectContext;
    private static Object objectActivity;
    /**
     * Always stored with width not smaller than height. Both stay zero until the first layout pass
     * is measured, and nonzero values let a later GetViewSize skip measuring.
     */
    private static int mGameViewWidth, mGameViewHeight;
    public static int GetVersion;
    public static String SERIAL_NUM;
    public static String ANDROID_ID;
    public static String GET_TYPE;
    /**
     * getNum_Add and getSlot_Unlock are the two arguments ShowGetDataSuccess passes to FixIAP.
     * getNum_Count is compared with read_count there.
     */
    public static int getNum_Add;
    public static int getSlot_Unlock;
    public static int getNum_Count;
    public static int getEmblem_Add;
    ApplicationInfo APP_INFO;
    private static final String TAG = GoGActivity.class.getSimpleName();
    public static boolean isGoogle = false;
    // The maker's server, which adamoSunFixIAP and ecPromotion ask.
    public static String SERVER_URL = System.getProperty("gog.server", "http://localhost:8642");
    View mDecorView;
    /**
     * Cleared by Show_Game_View when the usable screen differs from the real display. This selects
     * the mode hideSystemUI applies.
     */
    boolean mTransNav = true;

    static {
        // Runs when the class is first used, so the library is loaded before onCreate calls any
        // native method.
        System.loadLibrary("glory-of-generals");
    }

    public native static void nativeSetContext(Context context, AssetManager assetManager, String language, String path, String version);

    public native static void FixIAP(int getNum_Add, int getSlot_Unlock);

    public static native void nativeSetProductPrice(int product_Id, String product_price);


    /**
     * GetDataFromServer starts this on a new thread, which keeps the server query off the caller's
     * thread. It sends ANDROID_ID, which onCreate sets.
     */
    static Runnable AdamoSun_FixIAP = new Runnable() {
        @Override
        public void run() {
            adamoSunFixIAP mAdamoSunFixIAP = new adamoSunFixIAP();
            mAdamoSunFixIAP.testSaxXml(ANDROID_ID);
        }

    };
    /**
     * Highest getNum_Count already applied. Show_Game_View loads it from the "num_count"
     * preference, and ShowGetDataSuccess raises it and saves it.
     */
    public static int read_count = 0;

    /**
     * Hands the index to the GL thread. mGLView must already exist, or this throws.
     */
    public void ResPurchase(int idx) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PurchaseSuccess(idx);
            }
        });
    }

    private native static void PurchaseSuccess(int mIdx);

    private native static void nativeBackKeyEvent();

    public static Object rtnActivity() {
        return objectContext;
    }

    public static Activity GetActivity() {
        return (Activity) objectActivity;
    }

    public static Context GetContext() {
        return (Context) objectContext;
    }

    public static int GetViewWidth() {
        return mGameViewWidth;
    }

    public static int GetViewHeight() {
        return mGameViewHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps are ordered: APP_INFO and apkInfo must exist before setApplicationInfo reads
        // them, and mDecorView and the audio players must exist before GetViewSize adds the game
        // view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background);
        // Registers a listener that only records the size. On a first launch the size fields are
        // still zero, so GetViewSize registers a second listener that also shows the view. Both
        // listeners fire on the same layout pass.
        PrepareViewSize(false);

        objectContext = this;
        objectActivity = this;
        apkInfo = new ecApk(this);
        mGoogleService = new ecGoogleService(GoGActivity.this);
        mMailService = new ecMailService(GoGActivity.this);
        GetVersion = Build.VERSION.SDK_INT;
        // Only API level 8 is forced into landscape here.
        if (GetVersion == Build.VERSION_CODES.FROYO) { // Android 2.2
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        PackageManager pm = getApplication().getPackageManager();
        PACKAGE_NAME = getApplication().getPackageName();
        try {
            APP_INFO = pm.getApplicationInfo(PACKAGE_NAME, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Aborts startup, because setApplicationInfo reads APP_INFO.dataDir right after this.
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        setApplicationInfo(this);

        mDecorView = getWindow().getDecorView();
        mDecorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Hide the system bars again shortly after they become visible.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() { hideSystemUI(); }
                        }, 3000);
                    }

                });

        // Translucent navigation is set on API 19 and above. Show_Game_View clears it again when
        // the usable area is smaller than the display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        backgroundMusicPlayer = new ecMusic();
        soundPlayer = new ecSound();
        GetViewSize();
    }

    /**
     * The listener removes itself on its first callback, so it runs once. The removal method was
     * renamed at API 16, which is why the code branches. The size is swapped into landscape order,
     * so a measured 1080x1920 is stored as 1920x1080.
     */
    private void PrepareViewSize(final boolean willShowGameView) {
        final RelativeLayout relativeLayout = this.findViewById(R.id.mainLayout);
        ViewTreeObserver viewTreeObserver = relativeLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    //noinspection deprecation
                    relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int width = relativeLayout.getMeasuredWidth();
                final int height = relativeLayout.getMeasuredHeight();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Store the view size in landscape orientation.
                        int view_Width, view_Height;
                        if (height > width) {
                            view_Width = height;
                            view_Height = width;
                        } else {
                            view_Width = width;
                            view_Height = height;
                        }
                        mGameViewWidth = view_Width;
                        mGameViewHeight = view_Height;
                        if (willShowGameView)
                            Show_Game_View(mGameViewWidth, mGameViewHeight);
                    }
                });
            }
        });
    }

    /**
     * Shows the game view at once when a size is already known. Otherwise it waits for the next
     * layout pass.
     */
    private void GetViewSize() {
        if (mGameViewWidth != 0 && mGameViewHeight != 0)
            Show_Game_View(mGameViewWidth, mGameViewHeight);
        else
            PrepareViewSize(true);
    }

    /**
     * Called on the UI thread. On API 28 and above, a measured size that differs from the real
     * display drops translucent navigation and switches to getSize. Next, the two listed models
     * lose 48 pixels of height. Then the width is capped at 16:9: for 2340x1080, 1080*16/9 = 1920,
     * so the width becomes 1920. The multiplication comes before the division in integer math.
     */
    private void Show_Game_View(final int width, final int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Display display = getWindowManager().getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);
            if (mGameViewWidth != realSize.x || mGameViewHeight != realSize.y) {
                mTransNav = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

                Point usableSize = new Point();
                display.getSize(usableSize);
                mGameViewWidth = usableSize.x;
                mGameViewHeight = usableSize.y;
            }
        }

        String model = Build.MODEL.toUpperCase();
        System.out.println("Model:" + model);
        // model-specific height adjustment
        if (model.equals("LIO-AL00") || model.equals("LIO-L29"))
            mGameViewHeight -= 48;

        // limit the aspect ratio to 16:9
        if (mGameViewWidth > mGameViewHeight * 16 / 9)
            mGameViewWidth = mGameViewHeight * 16 / 9;

        // Set before the GL view exists, so the renderer starts in the running state.
        ecRenderer.isAppRunning = true;
        mGLView = new ecGLSurfaceView(this);

        // Google services start only when both packages are installed. Otherwise a blocking dialog
        // is shown and GoogleService is never called.
        boolean google_play_service = apkInfo.isInstall("com.google.android.gms", "Google Play Service");
        boolean google_play_store = apkInfo.isInstall("com.android.vending", "Google Play Store");
        if (google_play_service && google_play_store)
            GoGActivity.isGoogle = true;

        RelativeLayout mGameBackground = findViewById(R.id.mainLayout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = mGameViewWidth;
        lp.height = mGameViewHeight;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The view gets its computed size and is centered, so any leftover area shows the
        // background layout.
        mGameBackground.addView(mGLView, lp);
        if(GoGActivity.isGoogle) {
            mGoogleService.GoogleService();
        }else{
            complain("Error","Cannot Connect Google Play Market!");
        }

        read_count = getPreferences(MODE_PRIVATE).getInt("num_count", 0);

        // This promotion check runs every time the game view is shown.
        new ecPromotion(APP_INFO, "gog", "all", "google", 1).CheckPromotionFromServer();
    }

    //AlertDialog 支援
    public void complain(String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, even with no GL view, so the default finish never happens.
        // Native code decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mGLView != null) {
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeBackKeyEvent();
                    }
                });
                return true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ObsoleteSdkInt")
    public void hideSystemUI() {
        // API 14 to 18 get low profile only. API 19 and above get sticky immersive mode when
        // mTransNav is set, and only the fullscreen flag otherwise. Below API 14 nothing changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // low profile mode
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive mode is supported for versions 4.4 and newer.
            if (mTransNav) {
                // fullscreen immersive mode
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            } else {
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the flags each time the window regains focus, for example after the dialog
        // from complain closes.
        if (hasFocus) hideSystemUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // With no billing helper, the result is dropped and super is not called.
        if (GoGActivity.mGoogleService.getIabHelper() == null) {
            // not created
            return;
        }
        // Pass on the activity result to the helper for handling
        if (!GoGActivity.mGoogleService.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Music pauses on the UI thread and the native pause is queued for the GL thread.
        // isAppRunning is cleared after the runnable is queued.
        super.onPause();
        if (mGLView != null) {
            pauseBackgroundMusic();
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativePause();
                }
            });
            ecRenderer.isAppRunning = false;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGLView != null) {
            // isAppRunning is set before the native resume is queued, the reverse of onPause.
            ecRenderer.isAppRunning = true;
            resumeBackgroundMusic();
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeResume();
                }
            });
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Google service is shut down only if its helper was created.
        if(GoGActivity.mGoogleService.getIabHelper() != null) GoGActivity.mGoogleService.onDestroy();
        if (mGLView != null) {
            // Waits up to two seconds for nativeDone on the GL thread. After a timeout or an
            // interrupt, the process exits anyway.
            final CountDownLatch done = new CountDownLatch(1);
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeDone();
                    done.countDown();
                }
            });
            // Lets the render thread finish the native shutdown before the process ends.
            try {
                done.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Ending the process resets all static state, including isFirstTime and the size fields,
        // before the next launch.
        System.exit(0);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ecLogUtil.ecLogDebug(TAG, "ORIENTATION_LANDSCAPE");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ecLogUtil.ecLogDebug(TAG, "ORIENTATION_PORTRAIT");
        }
    }

    /**
     * finish leads to onDestroy, which runs nativeDone and ends the process.
     */
    public static void JavaExit() {
        ecRenderer.isAppRunning = false;
        GetActivity().finish();
    }

    public static void InAppPurchase(int mIdx) {
        // Only indices 0 to 6 are accepted. Any other value returns silently.
        if (mIdx < 0 || mIdx >= 7) return;

        mGoogleService.Google_Purchase(mIdx);

    }

    public static void showWebsite(String website) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(website);
        intent.setData(content_url);
        try {
            GetContext().startActivity(intent);
        } catch (Exception e) {
            // The toast is posted to the UI thread because this static method may be called from
            // any thread.
            GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GetContext(), "Browser App not Found", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    public static void preloadBackgroundMusic(String filename) {
        backgroundMusicPlayer.preloadBackgroundMusic(filename);
    }

    public static void playBackgroundMusic(boolean restart) {
        backgroundMusicPlayer.playBackgroundMusic(restart);
    }

    public static void stopBackgroundMusic(boolean releaseData) {
        backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic() {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static float getBackgroundMusicVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static void setBackgroundMusicVolume(float value) {
        backgroundMusicPlayer.setBackgroundVolume(value);
    }

    public static int playEffect(String filename) {
        return soundPlayer.playEffect(filename);
    }

    public static float getEffectsVolume() {
        return soundPlayer.getEffectsVolume();
    }

    public static void setEffectsVolume(float value) {
        soundPlayer.setEffectsVolume(value);
    }

    public static void preloadEffect(String filename) {
        soundPlayer.preloadEffect(filename);
    }

    public static void unloadEffect(String filename) {
        soundPlayer.unloadEffect(filename);
    }

    public static void stopAllEffects() {
        soundPlayer.stopAllEffects();
    }

    public static void end() {
        backgroundMusicPlayer.end();
        soundPlayer.end();
    }

    public static void ecCustomerService() {
        mMailService.MailToService();
    }

    /**
     * Sends message 6 to the Google service, then starts the server query on its own thread.
     */
    public static void GetDataFromServer() {
        Message msg = new Message();
        msg.what = 6;
        msg.obj = 6;
        mGoogleService.sendMessage(msg);
        new Thread(AdamoSun_FixIAP).start();
    }

    public static void ShowGetDataSuccess() {
        // Applies a grant only when the server count is above the saved count. For example, with
        // read_count 2 and getNum_Count 3, FixIAP runs and 3 is saved; a repeat call with 3 goes
        // to the else branch. apply writes to disk asynchronously.
        if (read_count < getNum_Count) {
            FixIAP(getNum_Add, getSlot_Unlock);
            read_count = getNum_Count;
            GetActivity().getPreferences(MODE_PRIVATE).edit().putInt("num_count", read_count).apply();
            mGoogleService.HideProgressDialog();

            Message msg = new Message();
            msg.what = 2;
            msg.obj = "Information Add Success!";
            mGoogleService.sendMessage(msg);
        } else {
            mGoogleService.HideProgressDialog();

            Message msg = new Message();
            msg.what = 4;
            msg.obj = "Information had Added!";
            mGoogleService.sendMessage(msg);
        }
    }

    /**
     * Hides the progress dialog and sends message 3. No grant is applied and read_count is
     * unchanged.
     */
    public static void DeviceNotMatch() {
        mGoogleService.HideProgressDialog();

        Message msg = new Message();
        msg.what = 3;
        msg.obj = "Device Not Match";
        mGoogleService.sendMessage(msg);

    }

    //Check Product Price
    private static boolean isFirstTime = false;

    /**
     * Only the first call in a process queries inventory and prices. The flag is reset only when
     * the process restarts.
     */
    public static void MainMenuLoaded() {
        if(!isFirstTime){
            isFirstTime = true;
            mGoogleService.QueryInventory();
            mGoogleService.GetProductPrice();
        }
    }


    public static native void nativeDone();

    public static native void nativeResume();

    public static native void nativePause();



    /**
     * Picks the directory from the country code, not the language. For example, a zh_TW locale
     * gives "TW", which maps to "zh_TW.lproj", and ja_JP gives "JP". Any unlisted code falls back
     * to "English.lproj". APP_INFO and apkInfo must already be set.
     */
    public void setApplicationInfo(Context context) {
        String apkFilePath = APP_INFO.dataDir;

        Locale cur = Locale.getDefault();
        String str_cur = cur.getCountry().toUpperCase();
        ecLogUtil.ecLogInfo(TAG,"System Language:"+str_cur);
        String LangDirName = "";
        switch (str_cur) {
            case "CN":
                LangDirName = "zh_CN.lproj";
                break;
            case "TW":
                LangDirName = "zh_TW.lproj";
                break;
            case "KO":
            case "KR":
                LangDirName = "ko.lproj";
                break;
            case "JP":
            case "JA":
                LangDirName = "ja.lproj";
                break;
            default:
                LangDirName = "English.lproj";
        }

        nativeSetContext(context, getResources().getAssets(), LangDirName, apkFilePath, apkInfo.GetVersionName());
    }
}
