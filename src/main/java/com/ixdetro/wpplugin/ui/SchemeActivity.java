/*
 * Full-screen control screen for a video wallpaper, opened by a deep link or brought back to the
 * front. Each onStart reloads the loop mode and sound setting, shows the bottom control bar and
 * consumes the pending intent's URI, which can store a play mode in the "play" preferences and
 * start the wallpaper through WallpaperUtils. Taps on the screen go through a GestureDetector: a
 * confirmed single tap toggles the bar and a double tap opens the launcher. The buttons change the
 * loop mode, switch videos, or hand the current list to a companion package, with a dialog leading
 * to its store page if that package is missing.
 */
package com.ixdetro.wpplugin.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ixdetro.tool.plugin.PAppUtils;
import com.ixdetro.tool.plugin.PSetUtils;
import com.ixdetro.tool.plugin.PStoreUtils;
import com.ixdetro.tool.plugin.PVideosUtils;
import com.ixdetro.wpplugin.R;
import com.ixdetro.wpplugin.constant.Constant;
import com.ixdetro.wpplugin.utils.IntentWrapper;
import com.ixdetro.wpplugin.utils.LogUtils;
import com.ixdetro.wpplugin.utils.ToastUtil;
import com.ixdetro.wpplugin.utils.WallpaperUtils;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

public class SchemeActivity extends Activity implements View.OnClickListener {
    /**
     * Loop mode index, kept in the range 0 to 2 and mirrored into the button's image level and
     * PSetUtils.
     */
    private int level = 0;
    private View bottomView;
    private ImageView levelControl;
    private ImageView leftControl;
    private ImageView rightControl;
    private ImageView addControl;
    private CheckBox checkBoxVolume;
    private GestureDetector mGestureDetector;
    private WallpaperUtils wallpaperUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("SchemeActivity onCreate");
        setContentView(R.layout.activity_scheme);
        // Created before refreshUi and loadIntentData run in onStart, since both use it.
        wallpaperUtils = new WallpaperUtils(this);
        setUpView();
        initListener();
        // Checks only once per creation, so the install prompt does not reappear on each return to
        // the screen.
        checkApp();
    }

    private void checkApp() {
        if (!PAppUtils.checkApkExist(this, "com.novv.resshare")) {
            showDownloadDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("SchemeActivity onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e("SchemeActivity onNewIntent");
        // Replaces the stored intent so that the onStart that follows reads the new URI in
        // loadIntentData.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e("SchemeActivity onStart");
        // The label and show count of 1 let the guide library limit this overlay to a single
        // display.
        NewbieGuide.with(this).setLabel("Guide")
                .setShowCounts(1)
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.view_guide_simple))
                .show();
        refreshUi();
        // Reset to visible on every start, even if a single tap hid the bar before the screen was
        // left.
        bottomView.setVisibility(View.VISIBLE);
        loadIntentData();
    }

    private void setUpView() {
        bottomView = findViewById(R.id.ll_bottom);
        levelControl = findViewById(R.id.level_control);
        leftControl = findViewById(R.id.left_control);
        rightControl = findViewById(R.id.right_control);
        addControl = findViewById(R.id.add_control);
        checkBoxVolume = findViewById(R.id.checkbox_volume);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Clearing the intent here means a later onStart finds no URI and does not start the
            // wallpaper again.
            setIntent(null);
            IntentWrapper.onBackPressed(this);
            try {
                // Sends the task to the background without finishing the activity.
                moveTaskToBack(false);
            } catch (Exception e) {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Handles ixdetro://wpplugin/vwplist?result=... and ixdetro://wpplugin/vwp?filePath=...
    private void loadIntentData() {
        // The intent is cleared right after it is read, so each URI is handled by only one
        // onStart.
        Intent intent = getIntent();
        Uri data = intent == null ? null : intent.getData();
        setIntent(null);
        if (data == null) {
            return;
        }
        String scheme = data.getScheme();
        String host = data.getHost();
        String path = data.getPath();
        // Any other scheme or host is ignored without logging.
        if (!TextUtils.equals(Constant.PLUGIN_SCHEME, scheme) || !TextUtils.equals(Constant.PLUGIN_HOST, host)) {
            return;
        }
        LogUtils.e("SchemeActivity uri:" + data.toString());
        SharedPreferences preferences = getSharedPreferences("play", MODE_PRIVATE);
        if (TextUtils.equals(path, Constant.PLUGIN_VWP_LIST_PATH)) {
            String result = data.getQueryParameter("result");
            // The list mode is stored before the null check, so a URI with no "result" parameter
            // still switches to list mode but starts nothing.
            preferences.edit().putInt(Constant.SP_PLAY_MODE, Constant.SP_PLAY_MODE_LIST).apply();
            if (result == null)
                return;
            // getQueryParameter has already decoded the value once, so this decodes it a second
            // time; for example "%2520" becomes "%20" and then a space, and a literal "+" also
            // turns into a space.
            result = URLDecoder.decode(result);
            PVideosUtils.setData(this, result);
            wallpaperUtils.startWallPaper(PVideosUtils.getData(this, null));
        } else if (TextUtils.equals(path, Constant.PLUGIN_VWP_PATH)) {
            String filePath = data.getQueryParameter("filePath");
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // A missing file leaves both the stored path and the play mode unchanged.
                if (file.exists()) {
                    preferences.edit().putString(Constant.SP_PLAY_FILE_PATH, filePath).putInt(Constant.SP_PLAY_MODE, Constant.SP_PLAY_MODE_SINGLE).apply();
                    wallpaperUtils.startWallPaper(PVideosUtils.getData(this, null));
                }
            }
        }
    }

    private void initListener() {
        // The plain SimpleOnGestureListener only lets the detector work; the tap handling comes
        // from the double-tap listener below.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the detector rules out a double tap, so a double tap does not
                // also toggle the bar.
                bottomView.setVisibility(bottomView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Starting a HOME intent shows the launcher, where the wallpaper is visible behind
                // the icons.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        levelControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                level++;
                // The mode wraps around: from 2 the count goes to 3 and is reset to 0, so three
                // clicks return to the starting mode.
                if (level > 2)
                    level = 0;
                levelControl.setImageLevel(level);
                PSetUtils.setLevel(SchemeActivity.this, level);
                // Each value has its own toast, so the user learns which mode was just picked.
                if (level == 0)
                    showToast("随机循环");
                else if (level == 1)
                    showToast("单曲循环");
                else if (level == 2)
                    showToast("列表循环");
                MobclickAgent.onEvent(SchemeActivity.this, "loop_mode");
            }
        });
        leftControl.setOnClickListener(this);
        addControl.setOnClickListener(this);
        rightControl.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The level button has its own listener, so this method handles only previous, next and
        // add.
        int id = view.getId();
        if (id == R.id.left_control) {
            MobclickAgent.onEvent(this, "video_previous");
            // false moves back through the list and true moves forward.
            wallpaperUtils.changeWallpaper(false);
        } else if (id == R.id.right_control) {
            MobclickAgent.onEvent(this, "video_next");
            wallpaperUtils.changeWallpaper(true);
        } else if (id == R.id.add_control) {
            handleClickAdd();
        }
    }

    private void handleClickAdd() {
        MobclickAgent.onEvent(this, "add_videos");
        if (PAppUtils.checkApkExist(this, "com.novv.resshare")) {
            try {
                ComponentName componentName = new ComponentName("com.novv.resshare",
                        "com.novv.resshare.ui.activity.VideoPlayListActivity");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The current list is sent to the other app as the "data" string-list extra.
                ArrayList<String> data = PVideosUtils.getData(SchemeActivity.this, null);
                bundle.putStringArrayList("data", data);
                intent.putExtras(bundle);
                intent.setComponent(componentName);
                // This throws if the explicit component cannot be resolved, and the catch then
                // offers an update instead.
                startActivity(intent);
            } catch (Exception e) {
                // Installed version lacks the play list screen
                new CustomDialog(this).setOk("更新").setMessage("当前功能需要安装最新版“彩蛋视频壁纸”，是否安装？").setOnDialogButtonClick(new CustomDialog.OnDialogButtonClick() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOk() {
                        PStoreUtils.launchAppDetail(SchemeActivity.this, "com.novv.resshare");
                    }
                }).show();
            }
        } else {
            showDownloadDialog();
        }
    }

    private void showDownloadDialog() {
        new CustomDialog(this).setOk("安装").setMessage("使用当前功能需要您先安装“彩蛋视频壁纸”，是否安装").setOnDialogButtonClick(new CustomDialog.OnDialogButtonClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                PStoreUtils.launchAppDetail(SchemeActivity.this, "com.novv.resshare");
            }
        }).show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches that reach the activity go to the detector, whose return value is passed
        // back as this method's result.
        return mGestureDetector.onTouchEvent(event);
    }


    private void refreshUi() {
        // Restores the saved loop mode, so the level button shows the same image after a restart.
        level = PSetUtils.getLevel(this);
        levelControl.setImageLevel(level);
        // Called before the listener below is set, so on the first start restoring the stored
        // value does not trigger the toast, the analytics event or a write.
        checkBoxVolume.setChecked(PSetUtils.isVolume(this));
        // A new listener is attached on every onStart and replaces the earlier one.
        checkBoxVolume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    MobclickAgent.onEvent(SchemeActivity.this, "open_voice");
                    showToast("开启声音");
                } else {
                    MobclickAgent.onEvent(SchemeActivity.this, "close_voice");
                    showToast("关闭声音");
                }
                // The setting is saved and also passed to the running wallpaper, so the change is
                // heard at once.
                PSetUtils.setVolume(SchemeActivity.this, isChecked);
                wallpaperUtils.setVolume(isChecked);
            }
        });
    }

    private void showToast(String msg) {
        ToastUtil.get().shortNormal(this, msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session tracking for the analytics library must pair each onResume with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_CODE_SET) {
            // For this request code the activity shows the home screen whatever resultCode is.
            PAppUtils.launchHome(this);
        }
    }
}
