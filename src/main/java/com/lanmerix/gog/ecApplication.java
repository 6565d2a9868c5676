/*
 * Application base that gets multidex class loading from MultiDexApplication.
 */
package com.lanmerix.gog;

import android.support.multidex.MultiDexApplication;

public class ecApplication extends MultiDexApplication {
}
