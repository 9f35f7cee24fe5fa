/*
 * Bound service that takes commands from other processes through a Messenger. Each Message carries
 * a what code and an optional Bundle with "strData" and "booleanData". The handler stores
 * settings: volume and loop level through PSetUtils, play mode and file in the "play" preferences,
 * and the video list in PVideosUtils. It then uses WallpaperUtils to start the wallpaper, change
 * track or set volume. The Handler is built during construction, so messages run on the main
 * thread.
 */
package com.ixdetro.wpplugin.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.tool.plugin.PSetUtils;
import com.ixdetro.tool.plugin.PVideosUtils;
import com.ixdetro.wpplugin.constant.Constant;
import com.ixdetro.wpplugin.utils.LogUtils;
import com.ixdetro.wpplugin.utils.WallpaperUtils;

import java.io.File;
import java.net.URLDecoder;

public class RemoteService extends Service {

    /**
     * Codes that clients put in Message.what; any other value is ignored.
     */
    private static final int VIDEO_ACTION_SET_WALLPAPER=401; // 设置一个壁纸
    private static final int VIDEO_ACTION_SET_WALLPAPER_LIST=402; // 设置壁纸列表
    private static final int VIDEO_ACTION_CHANGE_SOUND=301; //修改音量大小
    private static final int VIDEO_ACTION_CHANGE_PLAY=302; //修改播放
    /**
     * The loop commands only store the level (0 random, 2 sequential, 1 repeat-one) that the
     * engine reads at its next list pick; they do not change the current video.
     */
    private static final int VIDEO_ACTION_SET_LOOP_RANDOM =501; //随机播放
    private static final int VIDEO_ACTION_SET_LOOP_SEQUENCE =502; //顺序播放
    private static final int VIDEO_ACTION_SET_LOOP_SINGLE =503; //单曲循环

    private WallpaperUtils wallpaperUtils;

    private SharedPreferences preferences;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            Context appCtx=getApplicationContext();
            // Opened on the first message, since onCreate does not set it; it is the same "play"
            // file the wallpaper engine reads.
            if (preferences==null){
                preferences = appCtx.getSharedPreferences("play", MODE_PRIVATE);
            }
            String strData = null;
            boolean boolData = false;
            if (bundle!=null) {
                // A Bundle from another process needs a class loader before its values are read.
                // If reading fails, strData stays null and boolData stays false.
                bundle.setClassLoader(Thread.currentThread().getContextClassLoader());
                try {
                    strData = bundle.getString("strData", null);
                    boolData = bundle.getBoolean("booleanData", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what) {
                case VIDEO_ACTION_SET_WALLPAPER: //设置
                    handleVideoWallpaper(appCtx, strData);
                    break;
                case VIDEO_ACTION_CHANGE_SOUND: //修改音量
                    PSetUtils.setVolume(appCtx,boolData);
                    wallpaperUtils.setVolume(boolData);
                    break;
                case VIDEO_ACTION_SET_WALLPAPER_LIST: //设置壁纸列表
                    handleVideoWallpaperList(appCtx, strData);
                    break;
                case VIDEO_ACTION_CHANGE_PLAY: //修改播放
                    wallpaperUtils.changeWallpaper(boolData);
                    break;
                case VIDEO_ACTION_SET_LOOP_RANDOM: //随机播放
                    PSetUtils.setLevel(appCtx, 0);
                    break;
                case VIDEO_ACTION_SET_LOOP_SEQUENCE: //顺序播放
                    PSetUtils.setLevel(appCtx, 2);
                    break;
                case VIDEO_ACTION_SET_LOOP_SINGLE: //单曲循环
                    PSetUtils.setLevel(appCtx, 1);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, and the plain
            // Handler's version does nothing.
            return false;
        }
    });

    /**
     * onBind returns this Messenger's binder to every client that binds.
     */
    private Messenger messenger = new Messenger(mHandler);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void handleVideoWallpaper(Context context,String playFile){
        // Only an existing file switches to single mode; otherwise the stored mode stays, and the
        // wallpaper starts with the stored list.
        if (!TextUtils.isEmpty(playFile) && new File(playFile).exists()){
            preferences.edit().putString(Constant.SP_PLAY_FILE_PATH, playFile).putInt(Constant.SP_PLAY_MODE, Constant.SP_PLAY_MODE_SINGLE).apply();
        }
        wallpaperUtils.startWallPaper(PVideosUtils.getData(context,null));
    }

    private void handleVideoWallpaperList(Context context, String uris){
        LogUtils.e("logger","设置壁纸列表:"+uris);
        // List mode is written before the list, so the engine skips single mode even when an old
        // file path is still stored.
        preferences.edit().putInt(Constant.SP_PLAY_MODE, Constant.SP_PLAY_MODE_LIST).apply();
        // The list string arrives URL-encoded; the decoded text is stored, and getData reads it
        // back for startWallPaper.
        PVideosUtils.setData(context, URLDecoder.decode(uris));
        wallpaperUtils.startWallPaper(PVideosUtils.getData(context,null));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("RemoteService onCreate");
        // onCreate runs before onBind, so wallpaperUtils exists before any message can arrive.
        wallpaperUtils = new WallpaperUtils(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("RemoteService onDestroy");
    }

}
