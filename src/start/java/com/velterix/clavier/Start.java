/*
 * Launches the activity through TestApp with Robolectric's native graphics. It then draws the
 * window's root view into a bitmap of the same size and saves that bitmap as a PNG under target.
 */
package com.velterix.clavier;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: runs MainActivity under Robolectric, its host here, prints the toolbar's title
 * and writes a picture of the window. Run by `mvn -q test -Dtest=Start`, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.start().get();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File picture = new File("target/clavier.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 has no effect; try-with-resources
            // closes the stream either way.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is made absolute first, so the printed location does not depend on the working
        // directory.
        System.out.println("Picture: " + picture);
    }
}
