/*
 * Shows short toasts near the bottom of the screen through one singleton that reuses a single
 * Toast, so a new message replaces the visible text instead of queuing another toast. shortNormal
 * stores the caller's context weakly and posts the text in a message. The main-thread handler then
 * calls show, which creates the toast on first use and afterwards only updates its text.
 */
package com.ixdetro.wpplugin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * 方便toast连续切换，只需要记住显示的最后一个toast，然后
 * toast.setText即可
 */
public final class ToastUtil {

    /**
     * Reused for every later message, and touched only from show on the main thread.
     */
    private Toast mToast = null;
    private static final int SHOW_TOAST = 0;

    private WeakReference<Context> mContextRef;

    private ToastUtil(){ }

    /**
     * Bound to the main Looper, so show() always runs on the main thread, whichever thread calls
     * get() first.
     */
    private Handler toastHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case SHOW_TOAST:
                    // This key must match the one shortNormal stores the text under.
                    String toastStr = bundle.getString("str");
                    show(toastStr);
                    break;
            }
            return false;
        }
    });

    public static ToastUtil get() {
        return Holder.sInstance;
    }

    private static class Holder {
        /**
         * Created when get() first loads Holder, which the JVM does once, so all callers share
         * this instance.
         */
        private static ToastUtil sInstance = new ToastUtil();
    }

    @SuppressLint("ShowToast")
    private void show(String text) {
        Context context = (mContextRef == null) ? null : mContextRef.get();
        if (context == null) return;

        if (mToast == null) {
            // The toast keeps the application context from its first creation; later calls only
            // change its text.
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }

        // Placed 300 pixels above the bottom edge; this is reapplied on every show.
        mToast.setGravity(Gravity.BOTTOM, 0, 300);
        mToast.show();
    }

    public void shortNormal(Context context,String text) {
        // Overwritten by each call and read only when the message is handled. If the context has
        // been collected by then, show drops the message.
        mContextRef = new WeakReference<>(context);
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("str", text);
        message.setData(bundle);
        toastHandler.sendMessage(message);
    }
}
