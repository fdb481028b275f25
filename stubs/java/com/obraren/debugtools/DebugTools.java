package com.obraren.debugtools;

import android.app.AlertDialog;
import android.app.Application;

import com.obraren.debugtools.model.DebugModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the debug tools library (com.obraren.debugtools, not served): show() opens the
 * debug home, a list of the appended entries over the entries' activity; a click runs the entry.
 */
public class DebugTools {

    private final List<DebugModel> mHomeModels = new ArrayList<>();

    private DebugTools() {
    }

    public static DebugTools with(Application application) {
        return new DebugTools();
    }

    public DebugTools appendHomeDebugModel(DebugModel model) {
        mHomeModels.add(model);
        return this;
    }

    public void show() {
        if (mHomeModels.isEmpty()) {
            return;
        }
        String[] titles = new String[mHomeModels.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = mHomeModels.get(i).getTitle();
        }
        new AlertDialog.Builder(mHomeModels.get(0).getActivity())
                .setTitle("Debug")
                .setItems(titles, (dialog, which) -> mHomeModels.get(which).run())
                .show();
    }
}
