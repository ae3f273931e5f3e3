/*
 * Saves SharedPreferences edits through one strategy chosen at class load: apply on API level 9
 * (Gingerbread) and above, commit below it.
 */
package com.bytedance.common.utility.prefs;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

public class EditorCompat {

    interface EditorSaver {
        void save(SharedPreferences.Editor editor);
    }

    static class ApplyEditor implements EditorSaver {
        ApplyEditor() {
            super();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void save(SharedPreferences.Editor editor) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, returning no result.
            editor.apply();
        }
    }

    static class CommitEditor implements EditorSaver {
        CommitEditor() {
            super();
        }

        @Override
        public void save(SharedPreferences.Editor editor) {
            // commit writes synchronously, and its boolean result is not passed on.
            editor.commit();
        }
    }

    static EditorSaver impl;

    static {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            EditorCompat.impl = new ApplyEditor();
        }
        else {
            EditorCompat.impl = new CommitEditor();
        }
    }

    public EditorCompat() {
        super();
    }

    public static void save(SharedPreferences.Editor editor) {
        // A null editor is ignored.
        if(editor != null) {
            EditorCompat.impl.save(editor);
        }
    }
}
