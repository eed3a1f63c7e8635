/*
 * Starts the app's launcher activity under Robolectric with native graphics, lets queued
 * main-thread work run, then prints every visible non-empty text in the window and draws it to a
 * PNG. It then sends one back press and repeats the printing and drawing on the same decor view.
 * It runs as a JUnit test only so that it gets a Robolectric environment, and it asserts nothing.
 */
package cn.synevik.nce2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. Launches the launcher activity as the launcher would, prints the
 * texts the first screen shows (then those with the menu open) and saves target/start.png (and target/start-menu.png with the menu open).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher intent is resolved through the package manager instead of naming a class,
        // so whichever activity the manifest marks as MAIN/LAUNCHER starts. setPackage keeps the
        // lookup inside this app.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // The resolved component is set on the intent, so the started activity's intent names its
        // own class, as it would when started from a launcher.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class is loaded by the resolved name. The unchecked cast holds because
        // resolveActivity returns activities.
        @SuppressWarnings("unchecked") Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, post-create, resume and visible, so it
        // is drawn and resumed before anything is read.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + info.activityInfo.name);
        printTexts(root);
        save(root, "target/start.png");
        // A complete press is sent as down then up, because a handler that acts on the up event
        // would miss a lone down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        printTexts(root);
        save(root, "target/start-menu.png");
    }

    /**
     * Runs queued main-looper work 30 times with a real 100 ms sleep after each pass, about 3
     * seconds in all. Work that background threads post after an earlier pass still gets run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, because none of its children
        // are shown either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View root, String path) throws Exception {
        // The bitmap takes the decor view's laid-out size. If that size is 0 in either direction,
        // createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create missing folders, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
