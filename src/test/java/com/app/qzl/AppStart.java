/*
 * Boots the app the way a launcher would and reports what it shows. The package manager's launch
 * intent for this package names the activity class, which Robolectric builds and takes through its
 * lifecycle with that intent. After settle() the test prints the Application class and the
 * server's base URL, walks the window's view tree printing every visible text, then draws the
 * decor view into a bitmap and writes it as a PNG. The NATIVE graphics mode is what lets the draw
 * call render real pixels.
 */
package com.app.qzl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): starts the app from its launcher
 * through the real Application against the API stand-in, prints the texts on screen and saves
 * a picture of it as target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends TestSupport {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name from the launch intent's component, so whichever activity
        // the manifest marks as launcher is started. asSubclass throws ClassCastException at once
        // if that class is not an Activity, and setup() runs the lifecycle up to resume and the
        // first layout.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        settle();
        System.out.println("Application: " + context.getClass().getName() + ", API at " + server.getBaseUrl());
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // Width and height come from the layout done during setup and settle. createBitmap rejects
        // a zero size, so the picture depends on the window having been measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must already exist
        // there or FileOutputStream throws.
        File file = new File("target/app-start.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE is skipped with its whole
     * subtree, so text under a GONE or INVISIBLE parent never prints. An empty TextView prints its
     * hint in parentheses, for example "(X)" for hint X, and "(null)" when it has no hint.
     */
    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
