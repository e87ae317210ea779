/*
 * Runs the app's start once as a test. It starts the local BackendServer and points the
 * talvonex.backend property at it. It then launches the activity that the manifest marks as the
 * launcher, under Robolectric with native graphics on a 360x640dp xhdpi screen. After letting the
 * main looper run for two seconds, it draws the window into target/start-screen.png and prints the
 * server URL, the activity class and the visible texts. The finally block clears the property and
 * stops the server even when a step throws.
 */
package br.com.talvonex.talvonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import talvonex.backend.BackendServer;

/**
 * The start (README): the backend stand-in on 127.0.0.1, the manifest's launcher activity under
 * Robolectric, target/start-screen.png and the first screen's texts on standard output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("talvonex.backend", server.url());
        try {
            // The launcher class is read from the package manager, so the test follows the
            // manifest instead of naming a class.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            // the first answers (the app-version check) arrive on the main looper
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                // Answers come from OkHttp's threads and are posted to the looper at unknown
                // times, so the looper is idled repeatedly for 2 s in 20 ms steps; one idle could
                // run before they arrive.
                shadowOf(Looper.getMainLooper()).idle();
            }

            View decor = activity.getWindow().getDecorView();
            // Relies on the decor having been laid out by setup(); a width or height of 0 would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target", "start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Backend stand-in: " + server.url() + "\nFirst screen: " + activity.getClass().getName()
                    + "\nScreenshot: " + png.getAbsolutePath() + "\nTexts:");
            print(decor);
        } finally {
            System.clearProperty("talvonex.backend");
            server.stop();
        }
    }

    /** Each shown TextView's text, or its hint when empty. */
    private static void print(View view) {
        // isShown is false for a view that is gone or invisible, or whose parent is, so hidden
        // texts are not printed.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field, such as an unfilled EditText, prints its hint instead.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        // Walks depth-first in child order, so texts print in the order of the view hierarchy.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
