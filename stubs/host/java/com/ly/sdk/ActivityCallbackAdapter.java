// Stand-in for the game's super-SDK host program (com.ly.sdk), which can't be had: the
// lifecycle callback a plug-in registers with the host; each call does nothing unless overridden.
package com.ly.sdk;

import android.content.Intent;

public class ActivityCallbackAdapter {
    public void onPause() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
