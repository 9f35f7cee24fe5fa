/*
 * Sends messages to RemoteService through a Messenger on its binder, each with a Bundle holding
 * strData and booleanData. It checks what each code leaves behind: the provider list, the "play"
 * preferences, the loop level, the volume and the last broadcast. Everything runs in one test in
 * order, so later steps see the writes of earlier ones.
 */
package com.ixdetro.wpplugin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ixdetro.tool.plugin.PSetUtils;
import com.ixdetro.tool.plugin.PVideosUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service is bound with an empty Intent, and the returned binder is wrapped so messages
     * can be sent to it.
     */
    private final Messenger messenger = new Messenger(Robolectric.setupService(RemoteService.class).onBind(new Intent()));

    private void send(int what, String strData, boolean booleanData) throws Exception {
        Message message = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        bundle.putString("strData", strData);
        bundle.putBoolean("booleanData", booleanData);
        message.setData(bundle);
        messenger.send(message);
        // Messenger delivery goes through a Handler, so the idle runs the service's handling
        // before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void messagesFromTheCompanion() throws Exception {
        SharedPreferences play = app.getSharedPreferences("play", 0);
        // Code 402 takes a URL-encoded JSON array of paths. It must store both paths in order, set
        // sp_play_mode to 1 and start the live-wallpaper chooser.
        send(402, URLEncoder.encode("[\"/sdcard/a.mp4\",\"/sdcard/b.mp4\"]", "UTF-8"), false);
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4"), PVideosUtils.getData(app, null));
        assertEquals(1, play.getInt("sp_play_mode", -1));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(app).getNextStartedActivity().getAction());

        String video = folder.newFile("a.mp4").getPath();
        // Code 401 with the path of a file that exists sets sp_play_mode to 0 and saves that path.
        send(401, video, false);
        assertEquals(0, play.getInt("sp_play_mode", -1));
        assertEquals(video, play.getString("sp_play_file_path", null));

        // Each pair is a message code and the loop level it must leave stored, e.g. 502 leaves 2.
        int[][] levels = {{501, 0}, {502, 2}, {503, 1}};
        for (int[] level : levels) {
            send(level[0], null, false);
            assertEquals(level[1], PSetUtils.getLevel(app));
        }

        // Code 301 turns sound off and broadcasts parameter 102. Code 302 with booleanData true
        // then broadcasts 104 with key_next true.
        send(301, null, false);
        assertFalse(PSetUtils.isVolume(app));
        assertEquals(102, lastBroadcast().getIntExtra("broadcast_set_video_param", -1));
        send(302, null, true);
        assertEquals(104, lastBroadcast().getIntExtra("broadcast_set_video_param", -1));
        assertTrue(lastBroadcast().getBooleanExtra("key_next", false));
    }
}
