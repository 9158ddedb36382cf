/*
 * Builds the main activity as Android does and optionally enters the function given in the system
 * property. It then renders the whole decor view into an ARGB bitmap and writes it as a PNG. It
 * asserts nothing.
 */
package com.callalor.functionplotter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the main screen as Android does, types -Dfunction (if given) and presses Enter, then
 * writes the window as shown to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String function = System.getProperty("function");
        // With the property unset or empty, the activity keeps whatever function it starts with.
        if (function != null && !function.isEmpty()) {
            EditText input = activity.findViewById(R.id.functionInput);
            input.setText(function);
            // Down then up, as one press of Enter on a keyboard.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the window has not been laid out to a non-zero size.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The target directory must exist under the working directory, or opening the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
