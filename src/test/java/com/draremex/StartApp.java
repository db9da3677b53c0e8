/*
 * A single Robolectric test that runs the app with native graphics, so the decor view really draws
 * into a bitmap, and with Conscrypt off. The test starts both local servers, launches through
 * AppHost, lets it run, and draws the top activity into a PNG. It shuts the host down before
 * stopping the servers.
 */
package com.draremex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.draremex.stubs.PromoConfigServer;
import com.draremex.stubs.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app as Android would, from its launcher activity, for
 * -Dstart.seconds of real time, printing each screen, toast and dialog, then writes a screenshot
 * of the last screen to target/screenshot.png. The stand-ins for the update server (serving
 * stubs/apps) and the promo-config server run meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {
    @Test
    public void start() throws Exception {
        UpdateServer updates = new UpdateServer(new File("stubs/apps"));
        PromoConfigServer promo = new PromoConfigServer();
        AppHost host = new AppHost().launch();
        // The system property start.seconds, 20 by default, so 20000 ms of real time.
        host.run(Long.getLong("start.seconds", 20) * 1000);
        Activity top = host.top();
        View root = top.getWindow().getDecorView();
        // At least 1 by 1, because createBitmap rejects a width or height of zero, as from a decor
        // view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder comes from the property start.dir, target by default.
        File png = new File(System.getProperty("start.dir", "target"), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot of " + top.getClass().getSimpleName() + ": " + png);
        host.shutdown();
        // The servers are stopped after the host's shutdown has waited for the app's threads to
        // end.
        updates.stop();
        promo.stop();
    }
}
