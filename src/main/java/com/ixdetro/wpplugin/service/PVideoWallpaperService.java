/*
 * Plays videos as a live wallpaper. Each engine loads a playlist through PVideosUtils and observes
 * the provider's settings URI. It also listens for LIVE_WALLPAPER_ACTION broadcasts that replace
 * the list, skip forward or back, or set the sound. When its surface appears it creates a
 * MediaPlayer, and onVideoChange picks either a single looping file from the play preferences or
 * the next list entry; each finished list video triggers the next pick. Any player error clears
 * the wallpaper.
 */
package com.ixdetro.wpplugin.service;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.ixdetro.tool.plugin.PAppUtils;
import com.ixdetro.tool.plugin.PSetUtils;
import com.ixdetro.tool.plugin.PVideosUtils;
import com.ixdetro.wpplugin.constant.Constant;
import com.ixdetro.wpplugin.utils.LogUtils;
import com.ixdetro.wpplugin.utils.RandomUtils;
import com.ixdetro.wpplugin.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PVideoWallpaperService extends WallpaperService {

    public static final String KEY_LIST="key_list";
    public static final String KEY_NEXT="key_next";

    /**
     * Clearing through WallpaperManager reverts to the system default wallpaper; an IOException is
     * only printed.
     */
    private static void closeWallpaper(Context context){
        try {
            WallpaperManager.getInstance(context).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoWallpaperEngine();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i("PVideoWallpaperService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("PVideoWallpaperService onDestroy");
    }

    private final class VideoWallpaperEngine extends WallpaperService.Engine implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        private MediaPlayer mPlayer = null;
        /**
         * This is false from each reset until onPrepared, and onVisibilityChanged only starts or
         * pauses the player while it is true.
         */
        private boolean isPrepared = false; //壁纸是否准备好
        private SurfaceHolder mSurfaceHolder = null;
        /**
         * Only the sequential level of setListMode reads this: true moves mPosition forward, false
         * moves it back.
         */
        private boolean mChangeNext = true; //是否是下一首
        /**
         * This stays true until setListMode runs once and forces index 0 under the random and
         * sequential levels; it is set again whenever a new list arrives.
         */
        private boolean mFirstPlay = true; //是否第一次播放
        private Uri mUri = Uri.parse("content://com.ixdetro.wpplugin.PluginProvider/settings"); //用于注册内容监听者
        private ArrayList<String> mList; //播放列表
        private int mPosition = 0; //列表播放位置
        private String currentPath; //当前播放路径
        private ContentObserver mContentObserver; //内容提供者监听者
        private SharedPreferences preferences;

        //广播
        private BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives -1, and a value that matches none of the cases is ignored.
                int param = intent.getIntExtra(Constant.BROADCAST_SET_VIDEO_PARAM, -1);
                switch (param) {
                    case Constant.ACTION_SET_VIDEO: //设置视频列表，
                        mList = intent.getStringArrayListExtra(KEY_LIST);
                        // Resetting both flags makes the new list start from its first entry under
                        // the random and sequential levels.
                        mChangeNext = true;
                        mFirstPlay = true;
                        onVideoChange();
                        if(PAppUtils.isLiveWallpaperRunning(getApplicationContext(), getPackageName())){
                            PAppUtils.launchHome(getApplicationContext());
                        }
                        break;
                    case Constant.ACTION_VIDEO_CHANGE: //更换视频
                        mChangeNext = intent.getBooleanExtra(KEY_NEXT, true);
                        int  playMode = preferences.getInt(Constant.SP_PLAY_MODE, -1);
                        String  filePath = preferences.getString(Constant.SP_PLAY_FILE_PATH, "");
                        // In single-file mode the toast only explains that skipping has no effect;
                        // onVideoChange still runs and restarts the same file.
                        if(playMode==Constant.SP_PLAY_MODE_SINGLE && !TextUtils.isEmpty(filePath) && new File(filePath).exists()){
                            ToastUtil.get().shortNormal(getApplicationContext(),"当前不是列表模式，点击“+”创建列表");
                        }
                        onVideoChange();
                        break;
                    case Constant.ACTION_VOICE_SILENCE: //静音
                        setVolume(false);
                        break;
                    case Constant.ACTION_VOICE_NORMAL: //有声音
                        setVolume(true);
                        break;
                }
            }
        };

        private VideoWallpaperEngine() {
            setOffsetNotificationsEnabled(true);
        }


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            IntentFilter filter=new IntentFilter();
            filter.addAction(Constant.LIVE_WALLPAPER_ACTION);
            // The receiver is registered on the service, and onDestroy unregisters this same
            // receiver object.
            PVideoWallpaperService.this.registerReceiver(mReceiver,filter);

            //注册监听数据变化
            mContentObserver = new PluginObserver(getApplicationContext(), new Handler());
            // notifyForDescendants is true, so changes to URIs under the settings path also reach
            // the observer.
            getContentResolver().registerContentObserver(mUri, true, mContentObserver);
            mList = PVideosUtils.getData(getApplicationContext(),null);

            // preferences must exist before onVideoChange or the receiver's change case reads it;
            // the engine's onCreate precedes onSurfaceCreated, which makes the first onVideoChange
            // call.
            preferences = getApplicationContext().getSharedPreferences("play", Context.MODE_PRIVATE);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            PVideoWallpaperService.this.unregisterReceiver(mReceiver);

            if (mContentObserver!=null){
                getContentResolver().unregisterContentObserver(mContentObserver);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (isPrepared && mPlayer!=null) {
                if (visible) {
                    mPlayer.start();
                } else {
                    mPlayer.pause();
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Each surface gets a fresh player; onSurfaceDestroyed releases it and sets mPlayer to
            // null, and setSingleMode, setVideo and setVolume skip their work while it is null.
            mPlayer = new MediaPlayer();
            this.mSurfaceHolder = holder;
            onVideoChange();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // stop is called only while the player is playing; release then frees it in any state.
            if (mPlayer.isPlaying()){
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer=null;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts here whether or not the wallpaper is visible; later visibility
            // changes pause or resume it.
            isPrepared = true;
            mp.start();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Only setVideo registers this listener, so only list-mode videos advance, and
            // completion always moves forward.
            mChangeNext = true;
            onVideoChange();
        }

        private void onVideoChange(){
            int  playMode = preferences.getInt(Constant.SP_PLAY_MODE, -1);
            String  filePath = preferences.getString(Constant.SP_PLAY_FILE_PATH, "");
            // Single mode needs the saved mode, a non-empty path and an existing file; otherwise
            // the list is used, and an empty or missing list only shows a toast.
            if (playMode==Constant.SP_PLAY_MODE_SINGLE && !TextUtils.isEmpty(filePath) && new File(filePath).exists()){
                setSingleMode(filePath);
            }else {
                if (mList==null || mList.isEmpty()){
                    ToastUtil.get().shortNormal(getApplicationContext(),"空列表");
                    return;
                }
                LogUtils.i("logger","mlist="+ mList);
                setListMode();
            }

        }

        private void setSingleMode(String path){
            if (null != mPlayer && mSurfaceHolder!=null) {
                // reset returns the player to the idle state, which setDataSource requires,
                // whether it was playing, prepared or newly created.
                mPlayer.reset();
                isPrepared = false;
                try {
                    mPlayer.setOnPreparedListener(this);
                    // Looping with no completion listener keeps this one file repeating instead of
                    // advancing the list.
                    mPlayer.setOnCompletionListener(null);
                    mPlayer.setOnErrorListener(this);
                    mPlayer.setLooping(true);
                    mPlayer.setSurface(mSurfaceHolder.getSurface());
                    setVolume(PSetUtils.isVolume(getApplicationContext()));
                    mPlayer.setDataSource(path);
                    mPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The error goes through onError, so a file that cannot be opened clears the
                    // wallpaper just as a playback error does.
                    onError(mPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
                }
            }
        }

        private void setListMode(){
            int level = PSetUtils.getLevel(getApplicationContext());
            LogUtils.i("logger", "setListMode:"+mFirstPlay+",level:"+level);
            // Level 0 picks a random index, 1 keeps the current path and 2 steps through the list;
            // any other level leaves currentPath as it was and replays it.
            switch (level){
                case 0: //随机播放
                    mPosition = mFirstPlay ? 0 : RandomUtils.randomInt(mList.size());
                    currentPath = mList.get(mPosition);
                    LogUtils.i("logger", "随机曲目："+mPosition+",mFirstPlay="+mFirstPlay);
                    break;
                case 1: //单曲循环
                    // currentPath persists across calls, so the first entry is taken only when
                    // nothing has been played yet.
                    if (TextUtils.isEmpty(currentPath)){
                        currentPath=mList.get(0);
                    }
                    LogUtils.i("logger", "单曲循环："+mPosition+",mFirstPlay="+mFirstPlay);
                    break;
                case 2: //顺序播放
                    if (mChangeNext) { //下一首
                        mPosition++;
                    }else {
                        mPosition--;
                    }

                    // The index wraps at both ends: with 3 entries, next from index 2 gives 3,
                    // which becomes 0, and previous from 0 gives -1, which becomes 2. An index of
                    // exactly 0 also enters here but stays 0.
                    if (mPosition<=0||mPosition>=mList.size()){
                        if (mPosition<0){
                            mPosition=mList.size()-1;
                        }else {
                            mPosition=0;
                        }
                    }

                    //创建后第一次播放的固定播放第一个
                    if (mFirstPlay){
                        mPosition=0;
                    }

                    currentPath = mList.get(mPosition);
                    LogUtils.i("logger", "顺序播放："+mPosition+",mFirstPlay="+mFirstPlay);
                    break;
            }
            // The flag is cleared before the file check, so even when the first file is missing,
            // the next call steps normally.
            mFirstPlay =false; //重置第一次播放标志位
            if (!TextUtils.isEmpty(currentPath) && new File(currentPath).exists()){
                setVideo(currentPath);
            }else {
                ToastUtil.get().shortNormal(getApplicationContext(),"视频不存在");
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error handled, so MediaPlayer does not also call
            // onCompletion, which would otherwise pick another video.
            closeWallpaper(getApplicationContext());  //在播放出错后，关闭动态壁纸
            return true;
        }

        private void setVideo(String path) {
            if (null != mPlayer && mSurfaceHolder!=null) {
                mPlayer.reset();
                isPrepared = false;
                try {
                    mPlayer.setOnPreparedListener(this);
                    // Unlike setSingleMode, looping is off and this engine handles completion, so
                    // each finished video leads to onCompletion and the next list pick.
                    mPlayer.setOnCompletionListener(this);
                    mPlayer.setOnErrorListener(this);
                    mPlayer.setLooping(false);
                    mPlayer.setSurface(mSurfaceHolder.getSurface());
                    setVolume(PSetUtils.isVolume(getApplicationContext()));
                    mPlayer.setDataSource(path);
                    mPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(mPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
                }
            }
        }

        /**
         * Sets both channels to full or zero volume. A call made while no player exists is
         * dropped, and the next setVideo or setSingleMode reapplies the saved PSetUtils volume.
         */
        private void setVolume(boolean voice) {
            if (mPlayer != null) {
                if (voice) {
                    mPlayer.setVolume(1.0f, 1.0f);
                }else {
                    mPlayer.setVolume(0.0f, 0.0f);
                }
            }
        }
    }
}
