package com.quamelio.pengchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The README's start command (not a test: surefire's default run leaves it out). It starts the app in
 * Robolectric through its launcher intent with the backend stand-in running, lets the splash pass, prints the
 * activity that shows and saves a picture of it to target/screen.png. Robolectric does not play the system's
 * part, so this does: it starts each activity and service the app asks for, and delivers the connectivity
 * state that the system broadcasts (sticky) to whoever listens for it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The current network info goes in the extra, as the system's own broadcast carries it.
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                        app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo());
        // Sticky, so receivers that register later still get the current state.
        app.sendStickyBroadcast(connectivity);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // The run is bounded: 40 steps, each 100 ms of looper time plus 50 ms real.
        for (int step = 0; step < 40; step++) {
            // next is null when nothing new was started; the last shown activity stays.
            if (next != null) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            Intent service;
            // Every service started in the previous step is created and given one start command
            // (flags 0, startId 1).
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            // Advancing the looper clock lets delayed posts, such as the splash's, run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        // shown stays null if no activity was ever started, and this throws.
        System.out.println("Showing: " + shown.getClass().getName());
        View screen = shown.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }
}
