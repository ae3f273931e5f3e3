package example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ly.sdk.LYSDK;
import com.peldevik.sdk.login.LoginActivity;
import com.peldevik.sdk.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.server.AccountServer;

/**
 * Starts GameActivity under Robolectric against the account-server stand-in: the login screen it
 * opens is saved as target/example/login-screen.png, then a player logs in on it. The host prints
 * each result it receives ("LYSDK ...").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRunner {
    @Test
    public void run() throws Exception {
        AccountServer.start().addAccount("player_1", "secret1");
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Robolectric records started activities instead of launching them, so the login screen is
        // built from this intent by hand.
        Intent opened = shadowOf(game.get()).getNextStartedActivity();
        game.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        // Runs work the login screen posted to the main looper, so the picture shows its settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        File picture = new File("target/example/login-screen.png");
        save(login.getWindow().getDecorView(), picture);
        System.out.println("The login screen is saved as " + picture);

        ((EditText) login.findViewById(ResUtil.getId(login, "slyx_login_username_et"))).setText("player_1");
        ((EditText) login.findViewById(ResUtil.getId(login, "slyx_login_password_et"))).setText("secret1");
        login.findViewById(ResUtil.getId(login, "slyx_mlogin_common_lbt")).performClick();
        // Polls for up to 10 seconds: sleeping lets other threads progress, and idling runs what
        // they posted to the main looper; the loop ends once the login screen finishes.
        for (long end = System.currentTimeMillis() + 10000; !login.isFinishing()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        game.resume();
        System.out.println("The host received: " + LYSDK.getInstance().getResults());
    }

    private static void save(View view, File file) throws Exception {
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
