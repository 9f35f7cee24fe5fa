package com.ixdetro.tool.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PStoreUtils {

    public static void launchAppDetail(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed when the context is not an activity, which cannot start one otherwise.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
