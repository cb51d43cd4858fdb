/*
 * A Robolectric test that walks the app from its launcher activity. It starts StoreServer on the
 * port of the app's store_server_url, then follows up to five screens. For each screen it waits up
 * to fifteen simulated seconds for the next started activity and saves a PNG. The finally block
 * stops the server even when a launch or screenshot throws.
 */
package com.bralerix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ikeyboard.theme.cute.galaxy.wings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import storeserver.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It starts the store server stand-in on the port of
 * the app's server setting, resolves the manifest's launcher, launches it, runs the looper through
 * the splash and prints each screen that comes up, with a screenshot under target/screens/. Run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Uri.getPort returns -1 when the URL names no explicit port.
        StoreServer server = StoreServer.start(Uri.parse(
                RuntimeEnvironment.getApplication().getString(R.string.store_server_url)).getPort());
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The loop ends after five screens or when a screen starts no further activity.
            for (int screen = 1; intent != null && screen <= 5; screen++) {
                Activity activity = launch(intent);
                // Cleared so the inner loop waits for the next activity this screen starts.
                intent = null;
                for (int second = 0; second < 15 && intent == null; second++) {
                    // idleFor moves the paused main looper's clock on one second and runs the
                    // delayed posts that fall due, such as splash timers. The real sleep gives
                    // background threads time to answer.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    Thread.sleep(100);
                    // getNextStartedActivity removes the recorded intent and returns it, or null
                    // while none has been started.
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                System.out.println("screen " + screen + ": " + activity.getClass().getName());
                System.out.println("  screenshot: " + screenshot(activity, screen));
            }
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; this resolves only the class and does no
        // intent matching.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static File screenshot(Activity activity, int screen) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; screen 2 showing class Foo gives
        // target/screens/screen2-Foo.png.
        File file = new File("target/screens/screen" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
