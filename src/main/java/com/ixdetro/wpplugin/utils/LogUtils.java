/*
 * Static logging front end over android.util.Log. It drops every message while a shared switch is
 * off, and otherwise writes under a shared default tag or a per-call tag. init and Builder.create
 * both overwrite the two static fields, and each i/d/w/e call reads them when it runs, so new
 * settings affect later calls only. A null message is not logged; it is reported as an error line
 * instead.
 */
package com.ixdetro.wpplugin.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    /**
     * When false, nothing is written at all, not even the null-message error, because the && stops
     * before checkMsgNotNull is called.
     */
    private static boolean logSwitch = true;
    /**
     * Default tag for one-argument calls, and for any call whose custom tag is null or empty.
     */
    private static String sTag = "logger";

    public static void init(boolean logSwitch, @NonNull String tag) {
        LogUtils.logSwitch = logSwitch;
        LogUtils.sTag = tag;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    /**
     * Returns whether msg may be logged. A null msg writes an error under the default tag instead,
     * so callers reach msg.toString() only with a non-null msg.
     */
    private static boolean checkMsgNotNull(@Nullable Object msg) {
        if (msg == null) {
            Log.e(sTag, "log msg is null");
            return false;
        }
        return true;
    }

    /**
     * Same check, but the error line uses the caller's tag. It falls back to sTag when that tag is
     * null or empty.
     */
    private static boolean checkMsgNotNull(@Nullable String tag, @Nullable Object msg) {
        if (msg == null) {
            Log.e(getTag(tag), "log msg is null");
            return false;
        }
        return true;
    }

    /**
     * 取tag值，为空时使用默认tag
     */
    private static String getTag(@Nullable String customTag) {
        return TextUtils.isEmpty(customTag) ? sTag : customTag;
    }

    public static void i(@Nullable Object msg) {
        if (logSwitch && checkMsgNotNull(msg)) {
            Log.i(sTag, msg.toString());
        }
    }

    public static void i(@Nullable String tag, @Nullable Object msg) {
        // Example: i(null, x) and i("", x) both log under sTag, because getTag treats null and
        // empty alike.
        if (logSwitch && checkMsgNotNull(tag, msg)) {
            Log.i(getTag(tag), msg.toString());
        }
    }

    public static void d(@Nullable Object msg) {
        if (logSwitch && checkMsgNotNull(msg)) {
            Log.d(sTag, msg.toString());
        }
    }

    public static void d(@Nullable String tag, @Nullable Object msg) {
        if (logSwitch && checkMsgNotNull(tag, msg)) {
            Log.d(getTag(tag), msg.toString());
        }
    }

    public static void w(@Nullable Object msg) {
        if (logSwitch && checkMsgNotNull(msg)) {
            Log.w(sTag, msg.toString());
        }
    }

    public static void w(@Nullable String tag, @Nullable Object msg) {
        if (logSwitch && checkMsgNotNull(tag, msg)) {
            Log.w(getTag(tag), msg.toString());
        }
    }

    public static void e(@Nullable Object msg) {
        if (logSwitch && checkMsgNotNull(msg)) {
            Log.e(sTag, msg.toString());
        }
    }

    public static void e(@Nullable String tag, @Nullable Object msg) {
        if (logSwitch && checkMsgNotNull(tag, msg)) {
            Log.e(getTag(tag), msg.toString());
        }
    }



    /**
     * Alternative to init. Values are collected here and copied into the static fields only by
     * create(). Unset values take this builder's defaults, not the current static ones:
     * getBuilder().create() sets the switch to true and the tag to "TAG".
     */
    public static class Builder {
        private boolean logSwitch = true;
        private String tag = "TAG";

        public Builder setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Builder setTag(@Nullable String tag) {
            this.tag = tag;
            return this;
        }

        public void create() {
            LogUtils.logSwitch = this.logSwitch;
            LogUtils.sTag = this.tag;
        }
    }
}
