/*
 * Robolectric tests of what the main screen shows on its first start. Before each test, static
 * state is reset as in a new process. One test writes a function file and string bounds to
 * preferences before the activity is built, and checks the editor, curve, colour and bounds that
 * come back. The other starts with nothing stored and checks that the default function is drawn on
 * -5..5 with axes.
 */
package com.callalor.functionplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.callalor.functionplotter.advancedmaths.FunctionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void newProcess() {
        Screen.newProcess();
    }

    @Test
    public void storedFunctionAndBoundsComeBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; the file name and text match what the activity writes after
        // Enter.
        try (FileOutputStream out = app.openFileOutput("StoredFunction.txt", 0)) {
            out.write("x^2:red".getBytes());
        }
        // Bounds are stored as strings; commit writes them at once, before the activity reads
        // them.
        app.getSharedPreferences("com.tabelmaguid.functionplotter", 0).edit()
                .putString("MIN_X", "-2").putString("MAX_X", "2")
                .putString("MIN_Y", "-1").putString("MAX_Y", "3").commit();

        MainActivity activity = Screen.start().get();
        FunctionView plot = Screen.plot(activity);

        assertEquals("x^2:red", Screen.editor(activity).getText().toString());
        assertEquals(1, plot.functionCount);
        assertEquals(9.0, FunctionView.functions[0].evaluateAt(3), 0);
        assertEquals(Color.RED, FunctionView.functionColors[0]);
        // The taller axis is widened about its centre to keep one scale, so x keeps its stored bounds
        assertEquals(-2.0, plot.xMin, 0);
        assertEquals(2.0, plot.xMax, 0);
        // The stored y range -1..3 has centre 1, which stays as the range grows.
        assertEquals(1.0, (plot.yMin + plot.yMax) / 2, 1e-9);
        assertTrue(plot.yMin < -1 && plot.yMax > 3);
    }

    @Test
    public void withNothingStoredTheDefaultIsPlottedOnMinusFiveToFive() throws Exception {
        MainActivity activity = Screen.start().get();
        FunctionView plot = Screen.plot(activity);

        assertEquals("x + sin x", Screen.editor(activity).getText().toString());
        assertEquals(1, plot.functionCount);
        // x + sin x at pi/2 is pi/2 + 1.
        assertEquals(Math.PI / 2 + 1, FunctionView.functions[0].evaluateAt(Math.PI / 2), 1e-12);
        assertEquals(-5.0, plot.xMin, 0);
        assertEquals(5.0, plot.xMax, 0);

        // Axes, grid and the blue curve are drawn
        Bitmap shown = Screen.draw(plot);
        // Row 2 of the column at x = 0 lies on the y axis.
        assertEquals(Color.BLACK, shown.getPixel((int) plot.toScreenX(0), 2));
        int curve = shown.getPixel((int) plot.toScreenX(1), (int) plot.toScreenY(1 + Math.sin(1)));
        // Checked by channel rather than exact colour, since the sampled pixel need not be exactly
        // Color.BLUE.
        assertTrue(Color.blue(curve) > 200 && Color.red(curve) < 100);
    }
}
