/*
 * Renders whatever screen the launcher leads to, for someone to look at; nothing is asserted. The
 * splash activity runs through four seconds of timers. If it started another activity, that
 * activity is built from the same Intent; otherwise the splash screen itself is drawn.
 */
package com.cylero.android.app.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cylero.android.app.viewer.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does (the host's part): the backend stand-in, then the launcher
 * SplashScreenActivity; after its timer, the screen it opens is started, printed and saved as
 * target/app-start.png. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        JobTestSupport.freshApp();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        JobTestSupport.runTimers(4);
        Intent next = JobTestSupport.nextStarted(splash);
        // The class name in the Intent's component is loaded and checked as an Activity subclass,
        // and the Intent is passed so its extras reach the new screen.
        Activity screen = next == null ? splash
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The condition is always true, so this idles the main looper once and returns.
        JobTestSupport.waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts:  " + JobTestSupport.texts(root));
        // The decor view is measured and laid out at the bitmap's 480 by 800 size before it is
        // drawn, so the picture fills the file.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path, resolved against the working directory of the test run.
        File out = new File("target/app-start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
