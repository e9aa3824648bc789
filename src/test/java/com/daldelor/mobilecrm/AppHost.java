/*
 * Robolectric test that starts SplashScreenFragmentContainerActivity through its lifecycle at
 * 360x640dp xhdpi with native graphics. It then runs the main looper, prints every visible
 * non-empty text and saves a PNG of the decor view. Reading StandIn.SERVER into the static field
 * initialises the StandIn class before the test method runs, and the server's url is printed.
 */
package com.daldelor.mobilecrm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelor.mobilecrm.ui.newmain.SplashScreenFragmentContainerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import crmserver.CrmServer;

/**
 * The app's host here: starts the stand-in server, lets Robolectric create CrmApplication and start the
 * launcher as a phone would, prints the texts on screen and writes target/screens/start.png.
 * Run: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    private static final CrmServer SERVER = StandIn.SERVER;

    @Test
    public void start() throws Exception {
        // setup() drives create, start, post-create, resume and visible, so the activity is laid
        // out before it is drawn.
        Activity launcher = Robolectric.buildActivity(SplashScreenFragmentContainerActivity.class).setup().get();
        // Runs the tasks queued on the main looper during startup, so their effects show before
        // the screen is read.
        ShadowLooper.idleMainLooper();
        System.out.println("Stand-in server: " + SERVER.url() + "\nOn screen:");
        printTexts(launcher.getWindow().getDecorView());
        View root = launcher.getWindow().getDecorView();
        // Needs a measured decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/start.png");
        // mkdirs creates target/screens, relative to the working directory, when it is absent.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk that skips an invisible or gone view together with everything inside it,
     * printing texts in child order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
