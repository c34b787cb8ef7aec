/*
 * Resolves the app's launcher activity from the package manager, instantiates that class by name
 * and drives it through Robolectric to resumed with window focus, then hands it to show. show
 * dumps the decor view tree through the recursive print, which labels ids through name, and
 * renders the window to a PNG. The main looper is drained before rendering so posted work has
 * taken effect.
 */
package com.Nornetia.Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's start, not a test: `mvn -q test -Dtest=Start` launches the launcher activity as the
 * home screen would, brings it to resumed with window focus, prints the screen and what reached
 * the engine, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test public void start() throws Exception
    {
        // Routes android.util.Log output to the console so app and engine logging appears next to
        // the screen dump.
        ShadowLog.stream = System.out;
        // The manifest must declare a launcher activity; without one the intent is null and
        // reading its component below throws NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible in order, so the window exists
        // before focus is given.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        // Focus comes after visible because window focus is only meaningful once the window is
        // attached; code that waits for focus runs here.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500); // lets the GL thread's queued engine calls run
        show(controller.get(), "target/start.png");
    }

    /** Prints the activity's view tree and draws its window into a PNG file. */
    public static void show(Activity activity, String png) throws Exception
    {
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getName() + ":");
        print(decor, "  ");
        // createBitmap rejects a zero width or height, so a decor that was never laid out yields a
        // 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality argument has no effect; try-with-resources closes the
        // file even if compress fails.
        try (FileOutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Depth-first walk that adds two spaces of indent per level; a line reads like "  TextView
     * #title \"Hi\" [0,0][100,50]", with " (hidden)" appended for non-visible views.
     */
    private static void print(View v, String indent)
    {
        Rect r = new Rect();
        // The rect is in window coordinates; the boolean result is not checked.
        v.getGlobalVisibleRect(r);
        String id = v.getId() == View.NO_ID ? "" : " #" + name(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Both INVISIBLE and GONE print as hidden.
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + r.toShortString() + shown);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /**
     * Ids without a resource entry, such as those made at runtime, make getResourceEntryName
     * throw, so the raw id is printed in hex instead, e.g. 42 becomes "2a".
     */
    private static String name(View v)
    {
        try { return v.getResources().getResourceEntryName(v.getId()); }
        catch (Exception e) { return Integer.toHexString(v.getId()); }
    }
}
