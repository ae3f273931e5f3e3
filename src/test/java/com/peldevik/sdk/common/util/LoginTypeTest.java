/*
 * Starts an AccountServer, asks LoginType to send a verification code to a phone number, and then
 * drives the main looper's clock to check the countdown messages the handler receives. Each
 * message is recorded as "what:obj", so the list shows both the message id and the seconds left.
 */
package com.peldevik.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTypeTest {

    @Test
    public void sendVcodeCountsDownOnceASecond() throws Exception {
        AccountServer server = AccountServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> seen = new ArrayList<String>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                seen.add(msg.what + ":" + msg.obj);
            }
        };
        // The last argument, 7, becomes the what of every countdown message.
        new LoginType().sendVcode(activity, "someone", "13600000001", LoginType.Kind.MOBILE_AUTHENTUCATION, handler, 7);
        // Polls in real time, for up to 10 s, until a message with what 7 is queued, since the
        // code request does not finish on the test thread.
        for (long end = System.currentTimeMillis() + 10000; !handler.hasMessages(7) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertTrue(server.lastCode("13600000001") != null);

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Idling runs only messages already due; the first tick is a second away, so nothing
        // arrives yet.
        looper.idle();
        assertTrue(seen.isEmpty());
        // One second of looper time delivers the first tick, 59 seconds left.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals("[7:59]", seen.toString());
        // After 59 more seconds, 60 ticks have arrived, counting 59 down to 0, one per second.
        looper.idleFor(Duration.ofSeconds(59));
        assertEquals(60, seen.size());
        assertEquals("7:0", seen.get(59));
    }
}
