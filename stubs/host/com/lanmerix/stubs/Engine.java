/*
 * Each shadowed native method of GoGActivity and ecRenderer only appends its name and arguments to
 * one shared list under the class lock. No engine code runs, so nothing is drawn, no value comes
 * back, and the game is never called back.
 */
package com.lanmerix.stubs;

import android.content.Context;
import android.content.res.AssetManager;

import com.lanmerix.gog.GoGActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the native engine glory-of-generals, which is not rebuilt. Robolectric shadows
 * (registered in robolectric.properties) take every native call of GoGActivity and ecRenderer,
 * record it with its arguments in order and print it (frames, nativeRender, are only counted).
 * It calls nothing back.
 */
public class Engine {

    private static final List<Object[]> calls = new ArrayList<Object[]>();

    static synchronized void call(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
        if (!name.equals("nativeRender")) System.out.println("engine <- " + name + Arrays.toString(args));
    }

    /** The arguments of each call of the named native method so far, in order. */
    public static synchronized List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) found.add(Arrays.copyOfRange(call, 1, call.length));
        }
        return found;
    }

    public static synchronized void clear() {
        calls.clear();
    }

    @Implements(GoGActivity.class)
    public static class Game extends ShadowActivity {
        @Implementation
        protected static void nativeSetContext(Context context, AssetManager assetManager, String language, String path, String version) {
            call("nativeSetContext", context, assetManager, language, path, version);
        }

        @Implementation
        protected static void FixIAP(int getNum_Add, int getSlot_Unlock) {
            call("FixIAP", getNum_Add, getSlot_Unlock);
        }

        @Implementation
        protected static void nativeSetProductPrice(int product_Id, String product_price) {
            call("nativeSetProductPrice", product_Id, product_price);
        }

        @Implementation
        protected static void PurchaseSuccess(int mIdx) {
            call("PurchaseSuccess", mIdx);
        }

        @Implementation
        protected static void nativeBackKeyEvent() {
            call("nativeBackKeyEvent");
        }

        @Implementation
        protected static void nativeDone() {
            call("nativeDone");
        }

        @Implementation
        protected static void nativeResume() {
            call("nativeResume");
        }

        @Implementation
        protected static void nativePause() {
            call("nativePause");
        }
    }

    @Implements(className = "com.lanmerix.gog.ecRenderer")
    public static class Renderer {
        @Implementation
        protected static void nativeInit(int w, int h, int toolbarX, int toolbarY) {
            call("nativeInit", w, h, toolbarX, toolbarY);
        }

        @Implementation
        protected static void nativeResize(int w, int h) {
            call("nativeResize", w, h);
        }

        @Implementation
        protected static void nativeRender() {
            call("nativeRender");
        }

        @Implementation
        protected static void nativeTouch(int action, float x, float y, int id) {
            call("nativeTouch", action, x, y, id);
        }
    }
}
