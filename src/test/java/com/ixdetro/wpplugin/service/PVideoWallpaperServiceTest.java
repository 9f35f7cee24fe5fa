/*
 * Drives PVideoWallpaperService's engine directly. startEngine writes the play mode and file into
 * the "play" preferences and the loop level and list through the provider helpers. It then creates
 * the engine, runs its create and surface callbacks, and idles the main looper. The MediaPlayer
 * create listener keeps the newest player, so playing() reports the source the engine last set.
 * Tests then push changes through WallpaperUtils, a broadcast, a provider write, visibility calls
 * or player listeners, and idle before reading the result.
 */
package com.ixdetro.wpplugin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.ixdetro.tool.plugin.PSetUtils;
import com.ixdetro.tool.plugin.PVideosUtils;
import com.ixdetro.wpplugin.constant.Constant;
import com.ixdetro.wpplugin.utils.WallpaperUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PVideoWallpaperServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final WallpaperUtils wallpaperUtils = new WallpaperUtils(app);
    private WallpaperService.Engine engine;
    /**
     * Set by the create listener to the most recently created MediaPlayer.
     */
    private MediaPlayer player;
    private String a, b, c;

    @Before
    public void setUp() throws Exception {
        // Real empty files, so the engine's existence check passes for them. A name never created
        // under the folder is used later to take the missing-file branch.
        a = folder.newFile("a.mp4").getPath();
        b = folder.newFile("b.mp4").getPath();
        c = folder.newFile("c.mp4").getPath();
        // Each source reports 1000 ms and a preparation delay of 0, so preparing completes within
        // one idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    private void startEngine(int mode, String file, int level, String... list) {
        // apply() updates the in-memory preferences at once, so the engine created below reads the
        // new mode and file.
        app.getSharedPreferences("play", 0).edit().putInt(Constant.SP_PLAY_MODE, mode)
                .putString(Constant.SP_PLAY_FILE_PATH, file).apply();
        PSetUtils.setLevel(app, level);
        // With no varargs this stores an empty array, and because setData deletes first, the
        // stored list ends up empty.
        PVideosUtils.setData(app, new JSONArray(Arrays.asList(list)).toString());
        engine = Robolectric.setupService(PVideoWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String playing() {
        // The path is read by reflection from the dataSource field of the shadow's data source.
        return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
    }

    private String change(boolean next) {
        // true asks for the next video and false for the previous one. The idle lets the engine
        // handle the request before the source is read.
        wallpaperUtils.changeWallpaper(next);
        idle();
        return playing();
    }

    @Test
    public void singleModeLoopsTheSavedFile() {
        // Single mode with file a still plays a even though list b, c and level 2 are stored. The
        // player loops, a change request keeps a, and a toast is shown instead.
        startEngine(Constant.SP_PLAY_MODE_SINGLE, a, 2, b, c);
        assertEquals(a, playing());
        assertTrue(player.isLooping());
        assertEquals(a, change(true));
        assertEquals("当前不是列表模式，点击“+”创建列表", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listLoopWrapsBothWaysAndGoesOnWhenAVideoEnds() {
        // With level 2 and list a, b, c, three next steps go a to b to c to a, and previous from a
        // wraps to c. Completion while c plays then moves on to a, just as a next step would.
        startEngine(Constant.SP_PLAY_MODE_LIST, "", 2, a, b, c);
        assertEquals(a, playing());
        assertEquals(b, change(true));
        assertEquals(c, change(true));
        assertEquals(a, change(true));
        assertEquals(c, change(false));
        shadowOf(player).invokeCompletionListener();
        idle();
        assertEquals(a, playing());
    }

    @Test
    public void randomPlaysTheFirstThenAnyAndSingleLoopStays() {
        // Level 0 still starts at the list head a. The next pick may be any of the three,
        // including a itself. Once level 1 is stored, a next request keeps the current file.
        startEngine(Constant.SP_PLAY_MODE_LIST, "", 0, a, b, c);
        assertEquals(a, playing());
        assertTrue(Arrays.asList(a, b, c).contains(change(true)));
        String current = playing();
        PSetUtils.setLevel(app, 1);
        assertEquals(current, change(true));
    }

    @Test
    public void newListVolumeAndVisibility() {
        startEngine(Constant.SP_PLAY_MODE_LIST, "", 2, a);
        // The broadcast carries ACTION_SET_VIDEO and the new list c, b, so playback switches to c,
        // the head of that list.
        Intent intent = new Intent(Constant.LIVE_WALLPAPER_ACTION)
                .putExtra(Constant.BROADCAST_SET_VIDEO_PARAM, Constant.ACTION_SET_VIDEO)
                .putStringArrayListExtra(PVideoWallpaperService.KEY_LIST, new ArrayList<>(Arrays.asList(c, b)));
        app.sendBroadcast(intent);
        idle();
        assertEquals(c, playing());
        // Volume off must bring the left channel to 0 and volume on must bring it back to 1.
        wallpaperUtils.setVolume(false);
        idle();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        wallpaperUtils.setVolume(true);
        idle();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        // Visibility is checked without an idle, so pausing and restarting must happen inside the
        // call itself.
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        engine.onVisibilityChanged(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void settingsChangeReachesPluginObserver() {
        startEngine(Constant.SP_PLAY_MODE_LIST, "", 2, a);
        // The test writes only to the provider, yet the player must go silent. The last broadcast
        // must also carry ACTION_VOICE_SILENCE, so the settings change must reach the engine and
        // go out again as a broadcast.
        PSetUtils.setVolume(app, false);
        idle();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(Constant.ACTION_VOICE_SILENCE,
                broadcasts.get(broadcasts.size() - 1).getIntExtra(Constant.BROADCAST_SET_VIDEO_PARAM, -1));
    }

    @Test
    public void emptyListMissingFileAndPlayerError() {
        // Each startEngine call rewrites the preferences and the list and creates a new engine, so
        // the three cases in this test run one after another.
        startEngine(Constant.SP_PLAY_MODE_LIST, "", 2);
        assertEquals("空列表", ShadowToast.getTextOfLatestToast());

        // This file is never created, so the engine's existence check fails.
        startEngine(Constant.SP_PLAY_MODE_LIST, "", 2, new File(folder.getRoot(), "none.mp4").getPath());
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());

        List<String> calls = new ArrayList<>();
        WallpaperManager.getInstance(app);
        // getInstance runs first so the static sGlobals exist. Its cached wallpaper service is
        // then replaced by a proxy that records each method name and returns null.
        Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
        ReflectionHelpers.setField(globals, "mService", Proxy.newProxyInstance(IWallpaperManager.class.getClassLoader(),
                new Class<?>[]{IWallpaperManager.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        startEngine(Constant.SP_PLAY_MODE_LIST, "", 2, a);
        // A player error must lead the engine to call clearWallpaper on the wallpaper service.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(calls.contains("clearWallpaper"));
    }
}
