/*
 * Starts the stub server, points the app at it and launches the activity the manifest marks as
 * launcher. It then prints the server address and the screen's texts, and saves a PNG of the
 * screen. The qualifiers fix the window at 360×640 dp at xhdpi, so the image is 720×1280 pixels.
 */
package com.ixvoro.lvyeyuanwuliugenzong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start (README): the stub server, the app's line pointed at it, the manifest's launcher activity under
 * Robolectric; prints the texts on screen and writes target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger gives 0 when the port property is absent or not a number; later lines
        // read the port back from the server, never from this argument.
        StubServer server = StubServer.start(Integer.getInteger("port", 0));
        Context context = RuntimeEnvironment.getApplication();
        AppHarness.pointAt(context, server.getPort());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher component's class is loaded by name; asSubclass fails at once if it is not
        // an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs work posted to the main looper during setup, so the printed texts and the drawing
        // include it.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("stub server: http://127.0.0.1:" + server.getPort());
        System.out.println(AppHarness.texts(root));
        // The bitmap takes the decor view's laid-out size, and drawing it relies on the class's
        // native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the image goes under the working directory's target folder, which
        // must already exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
