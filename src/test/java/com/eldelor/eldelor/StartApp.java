/*
 * main runs this class through JUnitCore, so start() gets the Robolectric runner's application,
 * resources and main looper, and the exit code reports that run's outcome. start() takes the
 * backend's port from the app's own server_url, advances the main looper in simulated time while
 * the backend answers on its own thread, then reads and draws the window's view tree. printTexts
 * walks that tree depth first, in child order.
 */
package com.eldelor.eldelor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldelor.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The README's start, not a test: plays the host's part. It starts the backend stand-in, launches
 * EldelorActivity under Robolectric, lets it load, prints the texts of the visible screen and
 * writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // Exit status 1 on any failure lets a shell or build step see a failed start.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // The port comes from the URL the app itself uses, so the app's requests reach this
        // server.
        BackendServer backend = BackendServer.start(Uri.parse(url).getPort());
        // setup() takes the activity through create, start, resume and visible, so its window and
        // view tree exist before the loop below.
        EldelorActivity activity = Robolectric.buildActivity(EldelorActivity.class).setup().get();
        // Forty rounds of 100 ms advance the main looper's clock by 4 simulated seconds and run
        // its due tasks; each real 20 ms sleep gives the server's thread time to answer.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The decor view is the window's root, so texts and picture cover the whole window, not
        // just the activity's content view.
        View screen = activity.getWindow().getDecorView();
        System.out.println("The visible screen's texts:");
        printTexts(screen);

        // Native graphics mode, set on the class, is what makes draw() put real pixels into this
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target", "start-screen.png");
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + picture.getAbsolutePath());
        backend.stop();
    }

    /**
     * isShown() is false when this view or any ancestor is not visible, so a hidden subtree is
     * skipped whole; buttons and edit fields are TextViews and print too.
     */
    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
