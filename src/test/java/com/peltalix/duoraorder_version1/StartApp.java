/*
 * Launches the app under Robolectric and follows its chain of activities. It starts from the
 * package's launch intent, builds each activity, lets network answers arrive, then moves on to the
 * activity that one started, until none is left. The last activity's decor view is printed as
 * visible texts and drawn into a PNG file. The server and api.host come from the WithServer setup,
 * which runs first.
 */
package com.peltalix.duoraorder_version1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app in its host, Robolectric (not a test; run by name, see the README): the stand-in
 * server, api.host pointing at it, then the manifest's launcher activity and every activity it
 * starts. Prints the visible texts of the screen it lands on and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends WithServer {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // An always-true condition makes idleUntil idle the main looper once and return. The
            // one-second sleep between the two idles gives Volley's own threads time to answer,
            // and the second idle delivers what they posted.
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            Thread.sleep(1000);
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            // This call also removes the intent it returns, so null means the last built activity
            // started nothing and the loop ends.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the stream throws.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== target/screen.png");
    }

    /**
     * Depth-first: returning at a view that is not VISIBLE skips its whole subtree, and empty
     * texts print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
