/*
 * Test helper that drives the main screen as a user and the system would. It resets static state,
 * starts the activity and draws it, types into the editor, opens the options popup, sends touches
 * and reads app files. Tests call newProcess before start so that statics left by an earlier test
 * do not carry over.
 */
package com.callalor.functionplotter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.callalor.functionplotter.advancedmaths.FunctionView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Test helper: starts the main screen as Android does and uses it as a person would.
 */
final class Screen {

    /** Static state as a new process has it. */
    static void newProcess() {
        // These values stand for a fresh process: the default function text, no preset, first
        // start, empty function slots, blue at width 5, coordinates on and no background.
        MainActivity.inputMode = 0;
        MainActivity.functionText = "x + sin x";
        MainActivity.presetIndex = -1;
        MainActivity.firstStart = true;
        // Clearing both live and saved slots, so neither the main screen nor the list's detail
        // plot can bring back another test's curves.
        Arrays.fill(FunctionView.functions, null);
        Arrays.fill(FunctionView.savedFunctions, null);
        Arrays.fill(FunctionView.functionColors, Color.BLUE);
        Arrays.fill(FunctionView.savedColors, Color.BLUE);
        Arrays.fill(FunctionView.functionStrokeWidths, 5f);
        Arrays.fill(FunctionView.savedStrokeWidths, 5f);
        FunctionView.boundsSaved = false;
        FunctionView.functionListOpen = false;
        FunctionView.coordinatesVisible = true;
        FunctionView.backgroundImageVisible = false;
        FunctionView.backgroundBitmap = null;
        FunctionView.asymptoteLeftFound = false;
        FunctionView.asymptoteRightFound = false;
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drawn once, as on a real screen, before any test reads the plot's scale or bounds.
        draw(plot(controller.get()));
        return controller;
    }

    static FunctionView plot(Activity activity) {
        return activity.findViewById(R.id.functionView);
    }

    static EditText editor(Activity activity) {
        return activity.findViewById(R.id.functionInput);
    }

    /** Draws the view as the screen would, and returns what it drew. */
    static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size; a view of zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void type(Activity activity, String text) {
        EditText editor = editor(activity);
        editor.setText(text);
        // Enter down then up, as a keyboard press, is what makes the editor take the text.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Runs any work the key posted, such as a dialog or toast, before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the options popup menu with its button. */
    static PopupMenu menu(Activity activity) {
        activity.findViewById(R.id.optionsMenuButton).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Opens the options menu and picks an item. */
    static void pick(Activity activity, int itemId) {
        // Flags 0: the item runs as if chosen from the popup, then queued work is run.
        menu(activity).getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** One finger from (x0, y0) to (x1, y1), then lifted. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    static void touch(View view, int action, float x, float y) {
        // Down and event times 0, meta state 0; one pointer at (x, y).
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static String read(Activity activity, String file) throws IOException {
        // openFileInput throws FileNotFoundException if the file was never written.
        try (FileInputStream in = activity.openFileInput(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
