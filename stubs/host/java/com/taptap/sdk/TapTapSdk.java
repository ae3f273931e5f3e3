// Stand-in for the TapTap SDK, which is not on the class path here: it opens a game's TapTap
// forum page in whatever app views web links.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class TapTapSdk {
    /**
     * Opens the forum of the game appId. The orientation, the further option (callers pass null)
     * and the locale only shape the real SDK's own forum screen, so the stand-in does not use them.
     */
    public static void openTapTapForum(Activity activity, String appId, int orientation, Object option,
                                       Locale locale) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taptap.com/app/" + appId + "/topic"));
        activity.startActivity(intent);
    }
}
