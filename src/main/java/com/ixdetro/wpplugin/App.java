/*
 * Sets up the app process: logging is configured once the base context is attached, then onCreate
 * starts UMConfigure initialisation on a separate thread and starts RemoteService unless PAppUtils
 * reports that it is already running.
 */
package com.ixdetro.wpplugin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.tool.plugin.PAppUtils;
import com.ixdetro.wpplugin.service.RemoteService;
import com.ixdetro.wpplugin.utils.LogUtils;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("Application onCreate");
        // UMConfigure.init runs off the main thread, so onCreate returns without waiting for it;
        // nothing here waits for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UMConfigure.init(getApplicationContext(), null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
            }
        }).start();
        boolean serviceRunning = PAppUtils.isServiceRunning(this, RemoteService.class.getName());
        // The running check means a RemoteService that is already up gets no second start request
        // each time the process starts.
        if (!serviceRunning){
            Intent intent=new Intent();
            intent.setComponent(new ComponentName(this, RemoteService.class));
            startService(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This is configured here because attachBaseContext runs before onCreate, so the builder's
        // settings are in place for every later LogUtils call.
        LogUtils.getBuilder()
                .setLogSwitch(false)
                .setTag("logger")
                .create();
        LogUtils.e("attachBaseContext");
    }
}
