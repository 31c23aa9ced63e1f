/*
 * Runs the whole app in Robolectric with native graphics and is started by hand, not run as part
 * of the suite. System properties control the run: `launcher.username` and `launcher.password` set
 * the credentials, and `launcher.seconds` sets how long it runs. `Host` must be started before
 * anything is launched and ended last. Once the run time has passed, every shown window is read
 * twice: first as text on standard output, then drawn into one bitmap.
 */
package videochat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import videochat.activities.RootActivity;

/**
 * The README's start command (not a test): plays Android's launcher for the app. It gives the
 * device a camera, points the app at the local server, stores the credentials given (none: the
 * login dialog shows), launches RootActivity, lets the main looper run for the seconds given,
 * then prints the texts on the screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Host.start(1);
        // An empty or absent username stores nothing, so the app starts without credentials; the
        // password defaults to an empty string only when a username is given.
        final String username = System.getProperty("launcher.username", "");
        if (!username.isEmpty()) {
            Host.storeCredentials(username, System.getProperty("launcher.password", ""));
        }
        final RootActivity activity = Host.launch(RootActivity.class, null).get();
        // The run time is in seconds and defaults to 10, so the loop ends about 10000 ms after
        // this line.
        final long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launcher.seconds", 10);
        while (System.currentTimeMillis() < end) {
            // Each step gives the main looper 100 ms of its clock and then really sleeps 100 ms,
            // so work on other threads (network answers) has wall-clock time to post results that
            // the next step runs.
            Host.idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        final View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, and every other window is placed relative to it.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // every window in the order it was added: the activity, then its dialogs, centred
        for (final String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            final View window = WindowManagerGlobal.getInstance().getRootView(name);
            if (window.isShown()) {
                System.out.println("== window " + name);
                print(window);
                canvas.save();
                // Windows smaller than the activity are centred. For example, a 400×300 dialog on
                // a 480×800 screen is drawn at (40, 250).
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        final File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        Host.end();
    }

    /**
     * Walks the tree depth-first in child order and skips any hidden subtree. A `TextView`
     * (including its subclasses) is printed with its class name only when it has text.
     */
    static void print(final View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
