/*
 * ContentObserver that the wallpaper engine registers on the provider's settings URI. On each
 * change it reads the stored volume flag from PSetUtils and passes it to the wallpaper through
 * WallpaperUtils. The Handler given to the constructor decides which thread onChange runs on.
 */
package com.ixdetro.wpplugin.service;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.ixdetro.tool.plugin.PSetUtils;
import com.ixdetro.wpplugin.utils.LogUtils;
import com.ixdetro.wpplugin.utils.WallpaperUtils;

/**
 * desc   : 监听插件变化，重设声音大小
 */

public class PluginObserver extends ContentObserver{

    private WallpaperUtils wallpaperUtils;
    private Context mAppCtx;

    PluginObserver(Context context, Handler handler) {
        super(handler);
        // Keeps only the application context, so the observer holds no reference to the engine's
        // context.
        mAppCtx = context.getApplicationContext();
        // Used to push the volume flag read in onChange to the running wallpaper.
        wallpaperUtils = new WallpaperUtils(mAppCtx);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        LogUtils.e("插件监测到变化");
        boolean isVolume = PSetUtils.isVolume(mAppCtx);
        wallpaperUtils.setVolume(isVolume);
    }
}
