package com.ixdetro.wpplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.tool.plugin.PSetUtils;
import com.ixdetro.tool.plugin.PVideosUtils;
import com.ixdetro.wpplugin.R;
import com.ixdetro.wpplugin.service.PVideoWallpaperService;
import com.ixdetro.wpplugin.utils.ToastUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    /**
     * Package name of the companion app that the add control either opens or asks the user to
     * install.
     */
    private static final String COMPANION = "com.novv.resshare";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences play = app.getSharedPreferences("play", Context.MODE_PRIVATE);

    private SchemeActivity start(String link) {
        // A null link gives an empty Intent, which is how the control, tap and guide tests start
        // the activity.
        Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    private static boolean isHome(Intent intent) {
        // Matches the intent PAppUtils.launchHome builds: ACTION_MAIN with CATEGORY_HOME.
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME);
    }

    private static TextView dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog has been dismissed, so callers only read views from a
        // visible dialog.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    @Test
    public void vwpLinkSetsOneVideoAndOpensThePicker() throws Exception {
        String video = folder.newFile("a.mp4").getPath();
        // A vwp link with an existing filePath sets mode 0 and saves the path. It then opens the
        // chooser for a result with request code 666, naming PVideoWallpaperService as the
        // component.
        SchemeActivity activity = start("ixdetro://wpplugin/vwp?filePath=" + video);
        assertEquals(0, play.getInt("sp_play_mode", -1));
        assertEquals(video, play.getString("sp_play_file_path", null));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(666, picker.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
        // NEW_TASK must be absent, because an activity started for a result in a new task makes
        // the platform cancel the result at once.
        assertEquals(0, picker.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(new ComponentName(app, PVideoWallpaperService.class),
                picker.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // RESULT_OK from the chooser must send the user to the home screen.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertTrue(isHome(shadowOf(activity).getNextStartedActivity()));
        // Clearing the queue means later reads see only what the second start does.
        shadowOf(app).clearNextStartedActivities();

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PVideoWallpaperService.class);
        // Once the wallpaper service is listed as running, the same link skips the chooser and
        // broadcasts parameter 101 instead.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        activity = start("ixdetro://wpplugin/vwp?filePath=" + video);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(101, lastBroadcast().getIntExtra("broadcast_set_video_param", -1));

        play.edit().clear().apply();
        // After the preferences are cleared, a link to a file that was never created writes no
        // preferences and opens no chooser.
        activity = start("ixdetro://wpplugin/vwp?filePath=" + new File(folder.getRoot(), "none.mp4"));
        assertTrue(play.getAll().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void vwplistLinkStoresTheListAndOpensThePicker() throws Exception {
        String list = "[\"/sdcard/a.mp4\",\"/sdcard/b.mp4\"]";
        // A vwplist link carries a URL-encoded JSON array in result. It sets mode 1, stores the
        // list and passes it to the chooser under key_list.
        SchemeActivity activity = start("ixdetro://wpplugin/vwplist?result=" + URLEncoder.encode(list, "UTF-8"));
        assertEquals(1, play.getInt("sp_play_mode", -1));
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4"), PVideosUtils.getData(app, null));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4"), picker.getStringArrayListExtra("key_list"));

        play.edit().clear().apply();
        // The preferences were cleared just before, so mode 1 here comes from this start even
        // though no result is given. No chooser follows.
        activity = start("ixdetro://wpplugin/vwplist");
        assertEquals(1, play.getInt("sp_play_mode", -1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void controlBarCyclesLoopSetsSoundAndChangesVideo() {
        SchemeActivity activity = start(null);
        ImageView level = activity.findViewById(R.id.level_control);
        // Indexed by (level + 2) % 3, so level 1 maps to index 0, level 2 to index 1 and level 0
        // to index 2.
        String[] toasts = {"单曲循环", "列表循环", "随机循环"};
        // From the default level 0, clicks step the level 0 to 1, then 2, then back to 0, and the
        // icon's drawable level follows the stored value.
        for (int expected : new int[]{1, 2, 0}) {
            level.performClick();
            idle();
            assertEquals(expected, PSetUtils.getLevel(app));
            assertEquals(expected, level.getDrawable().getLevel());
            assertEquals(toasts[(expected + 2) % 3], ShadowToast.getTextOfLatestToast());
        }
        // Sound starts on by default, so this click stores off and broadcasts 102. The left
        // control then broadcasts 104 with key_next false, and the right control sends key_next
        // true.
        activity.findViewById(R.id.checkbox_volume).performClick();
        assertFalse(PSetUtils.isVolume(app));
        assertEquals(102, lastBroadcast().getIntExtra("broadcast_set_video_param", -1));
        activity.findViewById(R.id.left_control).performClick();
        assertEquals(104, lastBroadcast().getIntExtra("broadcast_set_video_param", -1));
        assertFalse(lastBroadcast().getBooleanExtra("key_next", true));
        activity.findViewById(R.id.right_control).performClick();
        assertTrue(lastBroadcast().getBooleanExtra("key_next", false));

        // A fresh activity must pick up the stored level 2 and the volume left off by the checkbox
        // click.
        PSetUtils.setLevel(app, 2);
        activity = start(null);
        assertEquals(2, ((ImageView) activity.findViewById(R.id.level_control)).getDrawable().getLevel());
        assertFalse(((android.widget.CheckBox) activity.findViewById(R.id.checkbox_volume)).isChecked());
    }

    @Test
    public void aToastAskedForOnAWorkerThreadShowsOnTheMainThread() throws Exception {
        // A new ToastUtil is built by reflection and called on a worker thread, and get() waits
        // for that call. The toast appears only after the main looper idles, so the request is
        // handed to the main thread.
        Constructor<ToastUtil> firstGet = ToastUtil.class.getDeclaredConstructor();
        firstGet.setAccessible(true);
        Executors.newSingleThreadExecutor().submit(() -> {
            firstGet.newInstance().shortNormal(app, "空列表");
            return null;
        }).get();
        idle();
        assertEquals("空列表", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addVideosAsksToInstallOrOpensTheCompanion() {
        SchemeActivity activity = start(null);
        // Without the companion package the activity shows an install prompt at start-up. Cancel
        // closes it, and the add control brings the prompt back.
        assertEquals("使用当前功能需要您先安装“彩蛋视频壁纸”，是否安装", dialogView(R.id.tv_message).getText().toString());
        dialogView(R.id.btn_cancel).performClick();
        activity.findViewById(R.id.add_control).performClick();
        // OK opens the store page for the companion package, and no second activity is started.
        dialogView(R.id.btn_ok).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + COMPANION), store.getData());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo companion = new PackageInfo();
        companion.packageName = COMPANION;
        // Once the companion is installed and a list is stored, the add control opens its
        // play-list activity with the stored paths under "data".
        shadowOf(app.getPackageManager()).installPackage(companion);
        PVideosUtils.setData(app, "[\"/sdcard/a.mp4\"]");
        activity.findViewById(R.id.add_control).performClick();
        Intent playList = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(COMPANION, "com.novv.resshare.ui.activity.VideoPlayListActivity"), playList.getComponent());
        assertEquals(Collections.singletonList("/sdcard/a.mp4"), playList.getStringArrayListExtra("data"));

        // With activity checking on, starting an activity that no app declares throws
        // ActivityNotFoundException. The add control then shows a different prompt asking the user
        // to install the latest version.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.add_control).performClick();
        assertEquals("当前功能需要安装最新版“彩蛋视频壁纸”，是否安装？", dialogView(R.id.tv_message).getText().toString());
    }

    private void tap(Activity activity) {
        // A down and an up event 10 ms apart at (10, 10) make one tap.
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void tapsAndBackKey() {
        SchemeActivity activity = start(null);
        View bar = activity.findViewById(R.id.ll_bottom);
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            tap(activity);
            // Waiting past the double-tap timeout confirms a single tap: the first hides the
            // bottom bar and the second shows it again.
            shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
            assertEquals(visibility, bar.getVisibility());
        }
        tap(activity);
        // Two taps 50 ms apart fall within the double-tap timeout and send the user home.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        tap(activity);
        assertTrue(isHome(shadowOf(activity).getNextStartedActivity()));

        // The back key both launches the home screen and moves the task to the back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(isHome(shadowOf(activity).getNextStartedActivity()));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void guideShowsOnTheFirstStartOnly() {
        ViewGroup content = start(null).findViewById(android.R.id.content);
        // The first start adds a second child to the content view. The second start in the same
        // test sees the state the first one stored and shows only one child.
        assertEquals(2, content.getChildCount());
        content = start(null).findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }
}
