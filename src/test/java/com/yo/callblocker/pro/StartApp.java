/*
 * Starts the app the way a launcher would and records what it shows on screen, both as text and as
 * an image. It asks the package manager which activity answers MAIN with LAUNCHER in this package,
 * builds that activity through create, start and resume, and prints the text of every visible
 * TextView. It then moves the main looper clock forward three seconds so delayed work, such as a
 * dialog, can appear. Finally it draws the window, lays any showing dialog over its centre, and
 * writes the result as a PNG.
 */
package com.yo.callblocker.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest, under the manifest's
 * Application, then prints what the screen shows and saves a screenshot to target/start.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    /**
     * Native graphics mode is what makes View.draw produce real pixels; the qualifiers give a
     * 411x731 dp screen at xhdpi (2x), so the window is about 822x1462 px.
     */
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Takes the first match only; if no activity in the package answers the launcher intent,
        // get(0) throws IndexOutOfBoundsException.
        String name = found.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen:");
        // Printed before the clock moves, so this shows the first screen and not what comes up
        // after the delay.
        print(activity.getWindow().getDecorView(), "  ");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = activity.getWindow().getDecorView();
        Bitmap shot = draw(root, root.getWidth(), root.getHeight());
        // A dialog is drawn only if it is still showing after the delay; it is placed at the
        // centre, for example at an offset of (822 - 600) / 2 = 111 px across when the box is 600
        // px wide.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            View dialogView = dialog.getWindow().getDecorView();
            print(dialogView, "  ");
            Bitmap box = draw(dialogView, dialogView.getWidth(), dialogView.getHeight());
            new Canvas(shot).drawBitmap(box, (shot.getWidth() - box.getWidth()) / 2f,
                    (shot.getHeight() - box.getHeight()) / 2f, null);
        }
        // The path is relative to the working directory, so a target folder must already exist
        // there or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static Bitmap draw(View view, int width, int height) {
        // Width and height are raised to at least 1 because Bitmap.createBitmap rejects a zero
        // size, which a view not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Dark grey fills first, so any area the view leaves transparent shows as grey in the
        // screenshot.
        canvas.drawColor(Color.DKGRAY);
        view.draw(canvas);
        return bitmap;
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // Children get the same indent as their parent, so the output is a flat list in
        // depth-first order and not a tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
