package com.pelrotor.apptowtruck;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import towservice.TowService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host here. Robolectric plays the device: it launches MainActivity, sends
 * the sticky CONNECTIVITY_ACTION broadcast a device sends (MainActivity.onStart waits for it to run
 * init()), then this writes a picture of the screen to target/start.png and prints its texts.
 * The stand-in web service (stubs/server) runs in this JVM, and Vars.webServicesUrl points at it
 * once MainActivity.onCreate has set the built-in address. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static TowService server;


    /** Launches MainActivity as the device does and lets the main looper run. */
    public static ActivityController<MainActivity> launch() throws Exception {
        if (server == null) {
            server = new TowService();
            server.start();
        }
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).create();
        pointAtServer();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ctl.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return ctl;
    }


    /** Settings.init sets the built-in address; the language at its end stays. */
    public static void pointAtServer() {
        Vars.webServicesUrl = server.url(Vars.webServicesUrl.substring(Vars.webServicesUrl.lastIndexOf('/') + 1));
    }


    @Test
    public void start() throws Exception {
        MainActivity act = launch().get();
        int driver = server.addDriver("Ion Popescu", "driver@example.com", "secret1", "0722000111");
        server.addTowTruck(driver, "B-101-TOW", "Iveco", "Daily", "3.5 t platform");
        TowService.Request r = new TowService.Request();
        r.clientName = "Maria Ionescu";
        r.clientPhone = "0733000222";
        r.plate = "B-22-CAR";
        r.maker = "Dacia";
        r.model = "Logan";
        r.year = "2015";
        r.carLat = 44.44;
        r.carLng = 26.11;
        r.carAddress = "Bd. Unirii 1";
        r.destLat = 44.45;
        r.destLng = 26.08;
        r.destAddress = "Str. Service 5";
        r.photos = 2;
        server.addRequest(r);
        System.out.println("Log in as driver@example.com, password secret1");
        View root = act.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png.getAbsolutePath());
        printTexts(root);
    }


    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  | " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
