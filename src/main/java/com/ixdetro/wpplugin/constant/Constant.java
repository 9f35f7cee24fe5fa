/*
 * Shared keys and codes for the plugin: its URI host, scheme and paths, and the broadcast action.
 * It also holds the integer commands that PVideoWallpaperService's receiver switches on, and the
 * "play" SharedPreferences keys. RemoteService writes those keys and the wallpaper engine reads
 * them to choose single or list playback.
 */
package com.ixdetro.wpplugin.constant;

public class Constant {

    public static final String PLUGIN_HOST = "wpplugin";
    public static final String PLUGIN_SCHEME = "ixdetro";

    public static final String PLUGIN_VWP_PATH = "/vwp"; //视频
    public static final String PLUGIN_VWP_LIST_PATH = "/vwplist"; //视频列表

    /**
     * Sent as the int extra under BROADCAST_SET_VIDEO_PARAM; the receiver ignores the default -1
     * and any other value.
     */
    public static final int ACTION_SET_VIDEO=101; //设置视频
    public static final int ACTION_VOICE_SILENCE=102; //设置静音
    public static final int ACTION_VOICE_NORMAL=103; //设置有声音
    public static final int ACTION_VIDEO_CHANGE=104; //更换视频

    public static final String BROADCAST_SET_VIDEO_PARAM ="broadcast_set_video_param"; //设置视频携带参数集合
    public static final String LIVE_WALLPAPER_ACTION="com.ixdetro.wpplugin.action.livewallpaper"; //动态壁纸广播Action

    public static final int REQUEST_CODE_SET=666;
    public static final String SP_PLAY_MODE = "sp_play_mode";
    /**
     * The engine uses single mode only when SP_PLAY_FILE_PATH also names an existing file;
     * otherwise it falls back to the list.
     */
    public static final int SP_PLAY_MODE_SINGLE = 0; //单曲模式 串联壁纸作为单曲模式
    public static final int SP_PLAY_MODE_LIST = 1; //列表模式
    public static final String SP_PLAY_FILE_PATH = "sp_play_file_path";

}
