package ru.belvelia.francaisandfood;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import ru.belvelia.francaisandfood.ui.activities.MainActivity;

/**
 * The app's start on this machine (not a test of the suite): starts the API server stand-in,
 * launches the app from SplashActivity, waits for the lessons list of MainActivity, prints what
 * the screen shows and saves it to target/screenshot.png. Run: mvn -q test-compile exec:java
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppHarness {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing())
                System.out.println("Dialog: " + shownTexts(dialog.getWindow().getDecorView()));
        }
        System.out.println("Screen:");
        View screen = main.getWindow().getDecorView();
        for (String text : shownTexts(screen))
            System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
