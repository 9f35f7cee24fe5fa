/*
 * Turns the back key into a launch of the home screen through PAppUtils.
 */
package com.ixdetro.wpplugin.utils;

import android.app.Activity;

import com.ixdetro.tool.plugin.PAppUtils;

public class IntentWrapper {

    /**
     * 返回键：回到桌面
     */
    public static void onBackPressed(Activity activity) {
        PAppUtils.launchHome(activity);
    }
}
