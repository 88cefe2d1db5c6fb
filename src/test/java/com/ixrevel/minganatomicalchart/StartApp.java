/*
 * Runs the app's launcher screen once under Robolectric so it can be seen without a device. It
 * starts the shared local server, builds MainActivity and drains the main looper. It then prints
 * every visible non-empty text in view-tree order and writes a PNG of the decor view. The server
 * comes first because Support.server() sets NetUtil.SERVER_PROPERTY to its URL before any screen
 * is built.
 */
package com.ixrevel.minganatomicalchart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevel.minganatomicalchart.ui.activity.sub.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, launches the launcher activity in Robolectric, prints what the
 * screen shows and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + Support.server().getUrl());
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Runs the tasks waiting on the main looper, so work posted during setup has reached the
        // views before they are printed and drawn.
        shadowOf(home.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        System.out.println("== " + home.getClass().getSimpleName() + " ==");
        print(root);
        // The bitmap is sized from the decor view's laid-out bounds. The class's NATIVE graphics
        // mode is what makes draw() produce real pixels in it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Its target folder must already exist,
        // otherwise FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    /**
     * Walks the tree depth first. An INVISIBLE or GONE view hides its whole subtree, because the
     * method returns before reaching its children. A TextView with text is printed before its own
     * children, if it is also a ViewGroup.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
