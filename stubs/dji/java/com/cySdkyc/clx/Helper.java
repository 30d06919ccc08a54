// STAND-IN for the DJI Mobile SDK v5 (its com.cySdkyc loader), NOT the real SDK: install does nothing.
package com.cySdkyc.clx;

import android.app.Application;

public class Helper {
    public static void install(Application application) {}
}
