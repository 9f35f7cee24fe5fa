/*
 * Static helpers that answer device-state questions a caller checks before acting: whether a
 * service class is running, whether the current live wallpaper belongs to a package, and whether a
 * package is installed. A fourth helper sends the user to the home screen. The methods share no
 * state, and each one asks the platform afresh through the caller's Context.
 */
package com.ixdetro.tool.plugin;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PAppUtils {

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the platform will report. The match
        // compares the class name only, so a same-named class in another package would also count.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLiveWallpaperRunning(Context context, String packageName) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // getWallpaperInfo returns null when the current wallpaper is not a live one, so a static
        // image yields false rather than a NullPointerException.
        return info != null && packageName.equals(info.getPackageName());
    }

    public static void launchHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets a Context that is not an Activity start the home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
