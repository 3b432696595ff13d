package org.calvelor.anyforecast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.calvelor.anyforecast.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import dataserver.DataServer;

/**
 * The app's start: the host's part of a phone. Starts the stand-in data server when none answers,
 * runs MainActivity past its splash and the first page's downloads, and writes the window as
 * target/screen.png. Run by: mvn -q test -Dtest=AppStart (needs x86-64 Linux or macOS).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        DataServer.startIfNotRunning(DataServer.DEFAULT_PORT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the splash, the map's settling and the downloads, with time for the background threads
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View window = controller.get().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File file = new File("target/screen.png");
        try (FileOutputStream output = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("screen: " + file.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
