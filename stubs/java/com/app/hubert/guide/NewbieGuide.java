/*
 * Small replacement for the NewbieGuide library, which no registry serves: shows each page's layout over
 * the activity's content, one at a time, a tap closing it; a label is shown at most showCounts times,
 * counted in SharedPreferences.
 */
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {

    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label;
    private int showCounts = 1;

    private NewbieGuide(Activity activity) {
        this.activity = activity;
    }

    public static NewbieGuide with(Activity activity) {
        return new NewbieGuide(activity);
    }

    public NewbieGuide setLabel(String label) {
        this.label = label;
        return this;
    }

    public NewbieGuide setShowCounts(int showCounts) {
        this.showCounts = showCounts;
        return this;
    }

    public NewbieGuide addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int shown = prefs.getInt(label, 0);
        if (pages.isEmpty() || shown >= showCounts) {
            return;
        }
        prefs.edit().putInt(label, shown + 1).apply();
        showPage((ViewGroup) activity.findViewById(android.R.id.content), 0);
    }

    private void showPage(final ViewGroup content, final int index) {
        if (index >= pages.size()) {
            return;
        }
        // Each page is only its inflated layout laid over the content view, unlike the library,
        // which draws pages in its own guide layout with a shaded background and highlighted
        // views.
        final View page = LayoutInflater.from(activity).inflate(pages.get(index).getLayoutRes(), content, false);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(page);
                showPage(content, index + 1);
            }
        });
        content.addView(page);
    }
}
