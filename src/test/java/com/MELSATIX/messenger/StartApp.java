/*
 * Runs the app once on a simulated phone and reports what it shows. The user's grants come from
 * the "granted" system property, and five apps are installed. The app is started through
 * AppDevice.launch. The visible window, or a showing dialog on top of it, is printed as text and
 * drawn into a PNG file. Native graphics mode makes that drawing produce real pixels.
 */
package com.MELSATIX.messenger;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not run by the test command (README says how): the phone's part under Robolectric.
 * A few messengers are installed; -Dgranted=usage,overlay says which permissions the user has
 * given (none by default). It launches the app, runs the splash it asks for, prints what the
 * screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Empty by default, so both grants are off; the values are matched by substring, so
        // "usage,overlay" turns on both.
        String granted = System.getProperty("granted", "");
        AppDevice.grant(granted.contains("usage"), granted.contains("overlay"));
        AppDevice.install("com.whatsapp", "WhatsApp");
        AppDevice.install("org.telegram.messenger", "Telegram");
        AppDevice.install("org.thoughtcrime.securesms", "Signal");
        AppDevice.install("com.viber.voip", "Viber");
        // Notes is installed as an app that is no messenger.
        AppDevice.install("com.example.notes", "Notes");

        ActivityController<Activity> controller = AppDevice.launch();
        Activity screen = controller.get();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        View window = screen.getWindow().getDecorView();
        // A showing dialog has its own window, so its decor view is printed and drawn instead of
        // the activity's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            window = dialog.getWindow().getDecorView();
            System.out.println("-- dialog --");
        }
        print(window, "");
        File png = new File("target/screen.png");
        // The bitmap takes the window's laid-out size, which must be above zero in both
        // directions.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with text are printed; the indent is passed on unchanged, so every line
        // gets the same indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
