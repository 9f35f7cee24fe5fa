/*
 * A manual runner that prints what the app did instead of asserting it. start builds
 * SchemeActivity from the -Dlink property and idles the main looper. If the activity asked for the
 * live-wallpaper chooser, start runs the engine by hand and returns RESULT_OK; report then prints
 * the state left behind. The player field is filled by the MediaPlayer create listener in
 * startEngine and read in report, so the engine line is printed only when startEngine ran first.
 */
package com.ixdetro.wpplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.tool.plugin.PSetUtils;
import com.ixdetro.tool.plugin.PVideosUtils;
import com.ixdetro.wpplugin.service.PVideoWallpaperService;
import com.ixdetro.wpplugin.ui.SchemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric: opens SchemeActivity with the link given as -Dlink=..., and acts as the
 * live-wallpaper picker and the system when the app asks for it. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * Holds the last MediaPlayer created while the engine runs; it stays null when no chooser was
     * requested.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];

    @Test
    public void start() throws Exception {
        String link = System.getProperty("link");
        // Without a link the activity receives an empty Intent that has no action and no data.
        Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class, intent).setup().get();
        // Idling runs the work the activity posted during setup before anything it started is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Only a chooser opened for a result leads to the engine run. Any other intent started for
        // a result is consumed here and skipped.
        if (picker != null && WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(picker.intent.getAction())) {
            print("picker opened for result " + picker.requestCode + ": " + picker.intent + " "
                    + picker.intent.getExtras());
            // The engine starts before the result is delivered, so the activity's RESULT_OK
            // handling finds playback already set up.
            startEngine();
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        report(activity);
    }

    /** What the system does for the live wallpaper chosen in the picker. */
    private void startEngine() {
        // Every source reports a 10000 ms duration and a preparation delay of 0, so preparing
        // finishes inside a looper idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        // The engine receives onCreate, then surface creation, then becomes visible; the idle that
        // follows runs the playback work those calls posted.
        WallpaperService.Engine engine = Robolectric.setupService(PVideoWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report(Activity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        // Each intent is inserted at the front, so the printed order is the reverse of the order
        // the shadow hands them out.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        for (Intent next : started) {
            print("activity started: " + next);
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            print("broadcast: " + broadcast.getAction() + " " + broadcast.getExtras());
        }
        if (!shadowOf(app).getShownToasts().isEmpty()) {
            print("toasts: " + shadowOf(app).getShownToasts().size() + ", the last: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still on screen is reported, by reading the text of its tv_message view.
        if (dialog != null && dialog.isShowing()) {
            print("dialog: " + ((TextView) dialog.findViewById(R.id.tv_message)).getText());
        }
        // Prints the "play" preferences next to the provider-backed volume, loop level and list,
        // so one run shows both stores.
        print("prefs play: " + app.getSharedPreferences("play", 0).getAll());
        print("volume: " + PSetUtils.isVolume(app) + ", loop level: " + PSetUtils.getLevel(app));
        print("stored list: " + PVideosUtils.getData(app, null));
        if (player[0] != null) {
            // The path the engine set is read by reflection from the dataSource field of the
            // shadow's data source.
            Object source = ReflectionHelpers.getField(shadowOf(player[0]).getDataSource(), "dataSource");
            print("engine plays: " + source + " (" + shadowOf(player[0]).getState() + ")");
        }
        View decor = activity.getWindow().getDecorView();
        // The decor view needs a non-zero size from setup(), because createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("screen: " + png.getAbsolutePath());
    }

    private static void print(String line) {
        System.out.println("[launch] " + line);
    }
}
