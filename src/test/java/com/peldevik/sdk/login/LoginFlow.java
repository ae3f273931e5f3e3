/*
 * Base for the login screen tests. Before each test it starts an AccountServer and a bare Activity
 * that plays the game, and open() builds the LoginActivity from the intent the game started. The
 * helpers act on whichever view is last in slyx_base_content, so after a push they reach the new
 * view. The callback counts calls and keeps the last code and result, which the subclass's tests
 * assert.
 */
package com.peldevik.sdk.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevik.sdk.ILoginCallback;
import com.peldevik.sdk.LoginResult;
import com.peldevik.sdk.R;
import com.peldevik.sdk.common.util.RealNameReporter;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.AccountServer;

/** A game activity that opens the login screen, and taps on it against the server stand-in. */
abstract class LoginFlow {
    AccountServer server;
    Activity game;
    LoginActivity login;
    /**
     * code starts at 99, so a test can tell "never called" apart from a real code such as 0 or -1.
     */
    int calls, code = 99;
    LoginResult result;
    final ILoginCallback callback = (c, description, r) -> {
        calls++;
        code = c;
        result = r;
    };

    @Before
    public void startGame() throws Exception {
        server = AccountServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the static RealNameReporter.lastSent back to -1 so that one test's value does not
        // carry over.
        Field lastSent = RealNameReporter.class.getDeclaredField("lastSent");
        lastSent.setAccessible(true);
        lastSent.setLong(null, -1);
    }

    /** Builds the LoginActivity the game started. */
    void open() {
        // Throws if the game has not started an activity, since there would be no intent to build
        // from.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    View top() {
        ViewGroup frame = login.findViewById(R.id.slyx_base_content);
        // Views are pushed onto the end of the frame, so its last child is the one on screen.
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    <T extends View> T v(int id) {
        return top().findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    /** Taps id on the top view, past its 2 s click guard. */
    void tap(int id) throws Exception {
        // getDeclaredFields looks only at the top view's own class, so a lastClickTime field
        // declared in a superclass is left as it is.
        for (Field f : top().getClass().getDeclaredFields()) {
            if (f.getName().equals("lastClickTime")) {
                f.setAccessible(true);
                f.setLong(top(), 0);
            }
        }
        v(id).performClick();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until done holds (some 10 s at most; the clock here is Robolectric's). */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean held = false;
        // Each of up to 1000 rounds sleeps 10 ms of real time and then runs whatever is due on the
        // main looper. held keeps the last check, so assertTrue fails only if the condition never
        // held.
        for (int i = 0; i < 1000 && !(held = done.getAsBoolean()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(held);
    }
}
