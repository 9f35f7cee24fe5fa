/*
 * Controls the plugin's video live wallpaper from a caller's context. startWallPaper either sends
 * a list of video paths by broadcast to an already running PVideoWallpaperService, or opens the
 * system live wallpaper picker preset to that service. The other public methods send the same
 * broadcast action, each with a different integer in broadcast_set_video_param, to switch videos
 * or toggle sound. The context is held weakly, and every method returns without effect once it has
 * been collected.
 */
package com.ixdetro.wpplugin.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.ixdetro.tool.plugin.PAppUtils;
import com.ixdetro.wpplugin.service.PVideoWallpaperService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WallpaperUtils {
    /**
     * Held weakly so this helper does not keep an Activity alive; each method rereads it through
     * getValidContext.
     */
    private final WeakReference<Context> mContextRef;

    public WallpaperUtils(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    public void startWallPaper(ArrayList<String> pathList) {
        Context context = getValidContext();
        if (context == null) return;

        // When PAppUtils reports the service as running, the list goes to it directly by
        // broadcast. Otherwise the user must select the wallpaper in the picker first.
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
            // A failure to clear is only printed, and the picker is still started.
            WallpaperManager.getInstance(context).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Needed to start from a non-Activity context. An Activity starts the picker without it,
        // as a new task would send it a cancelled result before the user picks.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, PVideoWallpaperService.class));

        // Same extra key that setVideo uses for the path list, so the service receives paths the
        // same way on both paths.
        intent.putStringArrayListExtra("key_list", pathList);
        // The picker's result returns to this Activity's onActivityResult with request code 666.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 666);
        } else {
            context.startActivity(intent);
        }
    }

    private void setVideo(ArrayList<String> pathList) {
        Context context = getValidContext();
        if (context == null) return;

        Intent intent = new Intent();
        // Same action string as the other two senders; only the extras differ.
        intent.setAction("com.ixdetro.wpplugin.action.livewallpaper");
        intent.putExtra("broadcast_set_video_param", 101);
        intent.putStringArrayListExtra("key_list", pathList);
        context.sendBroadcast(intent);
    }

    public void changeWallpaper(boolean isNext) {
        Context context = getValidContext();
        if (context == null) return;

        Intent intent = new Intent();
        intent.setAction("com.ixdetro.wpplugin.action.livewallpaper");
        // key_next carries the direction the caller chose.
        intent.putExtra("broadcast_set_video_param", 104);
        intent.putExtra("key_next", isNext);
        context.sendBroadcast(intent);
    }

    public void setVolume(boolean isOpen) {
        Context context = getValidContext();
        if (context == null) return;

        Intent intent = new Intent();
        intent.setAction("com.ixdetro.wpplugin.action.livewallpaper");
        // isOpen true sends 103 and false sends 102; no other extras are added.
        if (isOpen) {
            intent.putExtra("broadcast_set_video_param", 103);
        } else {
            intent.putExtra("broadcast_set_video_param", 102);
        }

        context.sendBroadcast(intent);
    }

    @Nullable
    private Context getValidContext() {
        return mContextRef.get();
    }
}
