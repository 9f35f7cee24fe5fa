package com.ixdetro.wpplugin.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.ixdetro.tool.plugin.PAppUtils;
import com.ixdetro.wpplugin.constant.Constant;
import com.ixdetro.wpplugin.service.PVideoWallpaperService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the context weakly; every method returns without effect once it is collected.
 */
public class WallpaperUtils {
    private final WeakReference<Context> mContextRef;

    public WallpaperUtils(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    public void startWallPaper(ArrayList<String> pathList) {
        Context context = getValidContext();
        if (context == null) return;

        // A running service gets the new list by broadcast; otherwise the system live-wallpaper
        // picker is opened.
        if (PAppUtils.isServiceRunning(context, PVideoWallpaperService.class.getName())) {
            setVideo(pathList);
        } else {
            startNewWallpaper(pathList);
        }
    }

    private void startNewWallpaper(ArrayList<String> pathList) {
        Context context = getValidContext();
        if (context == null) return;

        try {
            // Clears the current wallpaper before opening the picker. A failure is only printed,
            // and the picker still opens.
            WallpaperManager.getInstance(context).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, PVideoWallpaperService.class));

        intent.putStringArrayListExtra(PVideoWallpaperService.KEY_LIST, pathList);
        // Only an Activity receives a result, with REQUEST_CODE_SET; other contexts start the
        // picker without one. FLAG_ACTIVITY_NEW_TASK is needed to start from a non-Activity
        // context; an Activity starts the picker without it, as a new task would send it a
        // cancelled result before the user picks.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, Constant.REQUEST_CODE_SET);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void setVideo(ArrayList<String> pathList) {
        Context context = getValidContext();
        if (context == null) return;

        Intent intent = new Intent();
        intent.setAction(Constant.LIVE_WALLPAPER_ACTION);
        // Every broadcast uses the same action. The receiver tells them apart by this int:
        // ACTION_SET_VIDEO carries KEY_LIST here.
        intent.putExtra(Constant.BROADCAST_SET_VIDEO_PARAM, Constant.ACTION_SET_VIDEO);
        intent.putStringArrayListExtra(PVideoWallpaperService.KEY_LIST, pathList);
        context.sendBroadcast(intent);
    }

    public void changeWallpaper(boolean isNext) {
        Context context = getValidContext();
        if (context == null) return;

        Intent intent = new Intent();
        intent.setAction(Constant.LIVE_WALLPAPER_ACTION);
        // ACTION_VIDEO_CHANGE carries the KEY_NEXT flag.
        intent.putExtra(Constant.BROADCAST_SET_VIDEO_PARAM, Constant.ACTION_VIDEO_CHANGE);
        intent.putExtra(PVideoWallpaperService.KEY_NEXT, isNext);
        context.sendBroadcast(intent);
    }

    public void setVolume(boolean isOpen) {
        Context context = getValidContext();
        if (context == null) return;

        Intent intent = new Intent();
        intent.setAction(Constant.LIVE_WALLPAPER_ACTION);
        // true sends ACTION_VOICE_NORMAL, false ACTION_VOICE_SILENCE; no other extra is added.
        if (isOpen) {
            intent.putExtra(Constant.BROADCAST_SET_VIDEO_PARAM, Constant.ACTION_VOICE_NORMAL);
        } else {
            intent.putExtra(Constant.BROADCAST_SET_VIDEO_PARAM, Constant.ACTION_VOICE_SILENCE);
        }

        context.sendBroadcast(intent);
    }

    @Nullable
    private Context getValidContext() {
        return mContextRef.get();
    }
}
