package com.mireza.foodthing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import studio.StatServer;

/**
 * The start (mvn -q test -Dtest=Start): opens the app as the launcher does, AppTest playing the
 * device's part, with the studio's stand-in server on this machine, and writes a picture of the
 * screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        int port = Uri.parse(activity.getString(R.string.stat_url)).getPort();
        HttpServer studio = StatServer.start(port, "More games from our studio", "market://search?q=pub:SampleStudio");
        try {
            background.runAll();
        } finally {
            studio.stop(0);
        }
        idle(100);

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
