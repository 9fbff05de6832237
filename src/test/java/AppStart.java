/*
 * Finds the launcher through the package manager, drives it through create, start and resume, and
 * then walks the visible view tree, printing every non-empty text. If a dialog is still showing
 * afterwards, its window is also printed and becomes the picture in place of the activity's
 * window.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): launches the app the way Android does, under Robolectric, which is
 * its host here. It starts the manifest's MAIN/LAUNCHER activity, prints what the screen shows and
 * saves it as target/start-screen.png. Surefire's default run leaves it out (its name is no *Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Without a launcher entry, the run prints a note and returns without failing.
        if (launch == null) {
            System.out.println("START: the manifest has no MAIN/LAUNCHER activity in the build yet");
            return;
        }
        // The class is loaded by name from the intent's component and cast to Activity, which
        // throws if it is not one.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("START: activity " + activity.getClass().getName() + ", title \"" + activity.getTitle() + "\"");
        printTexts(activity.getWindow().getDecorView(), "screen");
        View shown = activity.getWindow().getDecorView();
        // Only the most recent dialog is checked, and a dismissed one leaves the activity as the
        // picture.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            printTexts(dialog.getWindow().getDecorView(), "dialog");
            shown = dialog.getWindow().getDecorView();
        }
        File png = new File("target/start-screen.png");
        // A window that was never laid out reports 0, so it is drawn at 480 by 800 instead.
        int width = shown.getWidth() > 0 ? shown.getWidth() : 480, height = shown.getHeight() > 0 ? shown.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress fails, and the target directory
        // must already exist.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: picture saved as " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String where) {
        // Invisible and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("START: " + where + " text: " + ((TextView) view).getText());
        }
        // Children are visited in index order, so texts print depth first in tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), where);
            }
        }
    }
}
