/*
 * Runs the app end to end under Robolectric from a plain main method. main sets the properties
 * Robolectric and the process need, then runs this class through JUnit in the same JVM. The single
 * test starts the device servers and points the app's discovery and setup addresses at loopback.
 * It can also sign in, then launches the launcher activity and follows each screen it opens.
 * Finally it renders the last screen into target/screen.png. The exit code is 0 when the test
 * passed and 1 otherwise.
 */
package mobile.alfred.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.devices.Devices;

/**
 * The README's start command: runs the app from its launcher under Robolectric, with the stand-ins
 * up on this machine, prints each screen it opens and writes a picture of the one it lands on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Only fills in the local Maven repository when the caller passed none, so an explicit
        // -Dmaven.repo.local still wins.
        if (System.getProperty("maven.repo.local") == null) {
            System.setProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository");
        }
        // The directory is created before it becomes java.io.tmpdir, so code that later writes
        // temp files finds it there.
        new File("target/tmp").mkdirs();
        System.setProperty("java.io.tmpdir", new File("target/tmp").getAbsolutePath());
        // runClasses attaches no text listener, so failures are printed by hand below.
        Result result = JUnitCore.runClasses(Start.class);
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures());
        }
        // System.exit ends the process even if threads such as the device servers are still
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("device stand-ins: " + Devices.startAll().ports());
        // Set after the devices are up and before the app launches, so anything reading these
        // properties during launch sees loopback values.
        System.setProperty("alfred.ssdp.host", "127.0.0.1");
        System.setProperty("alfred.lan.broadcast", "127.0.0.1");
        System.setProperty("alfred.kettle.setup.host", "127.0.0.1");
        System.setProperty("alfred.kettle.setup.port", "2323");
        System.setProperty("alfred.kettle.subnet", "127.0.0");
        System.out.println("backend stand-in: " + AppRun.backend().getRootUrl());
        // Boolean.getBoolean is true only when the property is the text "true" (any case), e.g.
        // -Dstart.signedIn=true; anything else launches signed out.
        if (Boolean.getBoolean("start.signedIn")) {
            AppRun.signIn();
            System.out.println("signed in as " + AppRun.EMAIL);
        }
        Activity screen = AppRun.launch();
        System.out.println("screen: " + screen.getClass().getName());
        android.content.Intent next;
        // Each round waits up to 5000 ms for a started activity. The loop stops on none, or on an
        // intent with no component (an implicit one), which AppRun.start cannot open as a screen.
        while ((next = AppRun.nextScreen(screen, 5000)) != null && next.getComponent() != null) {
            screen = AppRun.start(next);
            System.out.println("screen: " + screen.getClass().getName());
        }
        System.out.println("landed on: " + screen.getClass().getName() + " (" + screen.getTitle() + ")");
        // The decor view is measured and laid out exactly at the bitmap's 1080×1920 size, so draw
        // renders at that size rather than whatever size it had before.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
