package com.callalor.functionplotter.advancedmaths;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.callalor.functionplotter.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.formula.FormulaParser;
import app.formula.ParseException;
import app.formula.ZoomListener;

/**
 * Draws the axes, grid and up to MAX_FUNCTIONS curves, and pans on touch. Function slots, colors,
 * widths, the saved viewport and most flags are static and shared by every instance. Bounds and
 * scales belong to each instance.
 */
public class FunctionView extends View {

    //-------------------------------------------------
    // Constants
    //-------------------------------------------------

    // Maximum allowed number of functions
    private static final int MAX_FUNCTIONS = 10;

    // 40 degrees, in radians
    private final static double APPROX_40_DEGREES = 0.6981317007977318;

    // Maximum allowed value of abs of function evaluated at any one point on screen
    private final static double FUNCTION_SANITY_LIMIT = 1E6;

    // Angle between x-axis and a line steep enough to be treated as an asymptote
    private final static double MINIMUM_ASYMPTOTE_ANGLE = 1.5446163880149817;

    // Slope for APPROX_40_DEGREES
    public final static double MAXIMUM_CONNECTABLE_GRADIENT =
            Math.tan(APPROX_40_DEGREES);

    // Angle between x-axis and an almost vertical line
    private final static double VERTICAL_ASYMPTOTE_ANGLE = 1.562069680534925;

    // Slope for MINIMUM_ASYMPTOTE_ANGLE
    public final static double MINIMUM_ASYMPTOTE_SLOPE =
            Math.tan(MINIMUM_ASYMPTOTE_ANGLE);

    // Slope for VERTICAL_ASYMPTOTE_ANGLE
    public final static double VERTICAL_ASYMPTOTE_SLOPE =
            Math.tan(VERTICAL_ASYMPTOTE_ANGLE);

    // Minimum allowed distance between two tick marks, in units of character width of the text font
    private final static float MINIMUM_TICK_GAP_MULTIPLE = 4;

    // Tick steps used when a tick step below 1 is needed
    public static final double[] fineTickSteps = {
            1, 0.5, 0.25, 0.2, 0.1, 0.05, 0.025, 0.02, 0.01, 0.005, 0 };
    // Tick steps used when a tick step above 1 is needed
    public static final double[] coarseTickSteps = {
            1, 2.5, 5, 10, 25, 50, 100, 250, 500, 1000, 2500, 5000, 10000, 25000, 50000, 100000 };

    //-------------------------------------------------
    // Function details
    //-------------------------------------------------

    // Current number of function slots in use (valid, invalid and empty)
    public int functionCount = 0;
    public int savedFunctionCount = 0;

    // Actual array of function instances
    public static final FormulaParser functions[] =
            {null, null, null, null, null, null, null, null, null, null};

    // Function colors: those parked while the function list is open, then the current ones
    public static final int savedColors[] =
            {Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE,
                    Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE};
    /**
     * Written per slot by parseFunctions and not reset by clearFunctionSlots.
     */
    public static final int functionColors[] =
            {Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE,
                    Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE};

    // Function stroke widths: parked, then current
    public static final float savedStrokeWidths[] =
            {5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F};
    public static final float functionStrokeWidths[] =
            {5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F};

    // Pixels per user unit
    // To convert pixel -> user: divide by the appropriate scale and add the
    // corresponding min
    public double xScale = 0.1;
    public double yScale = 0.1;

    public int tickMode = 0; // Set when computing tick scale, used to format tick string
    public int decimalLevel = -1; // Set when computing tick scale, used to format tick string
    public double xTickStep = 1; // Set when computing tick scale, used to draw gridlines
    public double yTickStep = 1; // Set when computing tick scale, used to draw gridlines
    public double sampleStep = 1; // Step to be used for evaluating function to find curve points
    public final double sampleDivisor = 1000.0; // Number of steps to use when sampling the whole x range

    // Width of "D" in the text paint
    public final float charWidth;

    // Absolute minimum spacing for any two gridlines (in pixels)
    public final double minTickSpacing;

    // User min and max values for x, y coordinates
    public double xMax;
    public double xMin;
    public double yMax;
    public double yMin;

    //-------------------------------------------------
    // Saved function details
    //-------------------------------------------------

    // Saved functions
    public static final FormulaParser savedFunctions[] =
            {null, null, null, null, null, null, null, null, null, null};
    public static boolean savedAsymptoteRightFound;

    // Saved viewport
    public static double savedXMin, savedXMax, savedYMin, savedYMax;
    public static boolean boundsSaved = false; // Flag to indicate whether viewport saved

    //-------------------------------------------------
    // General parameters (viewport/grid)
    //-------------------------------------------------

    // Last touch position, used to pan and to place the readout
    public float lastTouchX;
    public float lastTouchY;

    // Set while the function list is open: forces gridlines and coordinates to be drawn and hides
    // the background image
    public static boolean functionListOpen = false;

    public static boolean savedAsymptoteLeftFound;

    // Gridlines and coordinates visible when true
    public static boolean coordinatesVisible = true;

    // Background image visible when true
    public static boolean backgroundImageVisible = false;
    public static Bitmap backgroundBitmap = null;

    // Set once a vertical asymptote has been found at the start or end of a no-support zone
    public static boolean asymptoteRightFound = false;
    public static boolean asymptoteLeftFound = false;

    //-------------------------------------------------
    // Function drawing parameters
    //-------------------------------------------------

    public double prevX, prevY; // Most recent connected sample
    public double slope, curvature; // Used to determine next segment's angle
    public double sampleX; // x value used to evaluate function
    public boolean wasNaN, wasInfinite; // Kind of gap found while searching for a valid sample
    public AtomicBoolean searchingValid; // Switch between searching for next valid x sample and connecting previous lines

    /** Paint for drawing background */
    public final Paint backgroundPaint;

    /** Paint for drawing gridlines */
    public final Paint gridPaint;

    /** Paint for drawing coordinate axes */
    public final Paint axisPaint;

    /** Paint for drawing curves */
    public final Paint curvePaint;

    /** Paint for drawing text */
    public final Paint textPaint;

    // Used for touch handling
    public final ScaleGestureDetector scaleDetector;
    public int activePointerId;

    public float lastFocusX;
    public float lastFocusY;
    public float scaleFactor;

    // Currently visible height and width (excluding padding) of the view's surface
    public double viewHeight, viewWidth;

    // Paint used to provide background for curve evaluation readout
    public final Paint highlightPaint;
    // Show the value of the nearest function at the last touched x-coordinate
    public boolean showReadout;
    // Touches pan, zoom and show the readout only when true
    public boolean interactive = true;
    // Set when the coarsest or the finest tick step was reached; further panning of xMin in the
    // matching direction is then refused
    public boolean zoomOutLimited, zoomInLimited;

    /**
     * Either the onDraw argument or the exportPng bitmap canvas; drawFunctions draws here.
     */
    public Canvas canvas; // Used to draw in onDraw() and pass to other methods
    public boolean firstLayout;

    //********************************************************************************
    //********************************************************************************
    //********************************************************************************

    public FunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Used for touch handling
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener(this));
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        lastFocusX = -1;
        lastFocusY = -1;
        scaleFactor = 1;

        // Note: these (padding, width, height) are updated again in onSizeChanged() and onDraw()
        final int LeftPadding = getPaddingLeft();
        final int TopPadding = getPaddingTop();
        final int RightPadding = getPaddingRight();
        final int BottomPadding = getPaddingBottom();
        viewWidth = getWidth() - LeftPadding - RightPadding;
        viewHeight = getHeight() - TopPadding - BottomPadding;

        // Text paint, character width and min gap
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.create("sans", Typeface.NORMAL));
        textPaint.setTextSize(30);
        charWidth = textPaint.measureText("D");
        // Four widths of "D" at text size 30, e.g. 80 px if "D" measures 20 px.
        minTickSpacing = charWidth * MINIMUM_TICK_GAP_MULTIPLE;

        // Axis paint
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStrokeWidth(3f);
        axisPaint.setColor(Color.BLACK);

        // Grid paint
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.LTGRAY);

        // Curve paint. Stroke assigned by user
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Background paint
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);

        // Readout highlight paint
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.YELLOW);

        // Set readout off by default
        showReadout = false;

        // Reset zoom locks
        zoomOutLimited = false;
        zoomInLimited = false;

        // Ensure we complete first-time initialization
        // The boolean is set false in onDraw() after first call
        firstLayout=true;
    }

    /**
     * Utility method to copy a content URI to a local file.
     *
     * @param context The context.
     * @param sourceUri The content URI.
     * @return The local file.
     */
    public static File copyUriToFile(Context context, Uri sourceUri) throws IOException {

        // Create output filePath
        String destinationDir = context.getFilesDir().getPath();

        // Get the given file's name
        Cursor cursor = context.getContentResolver().query(
                sourceUri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String nameString = cursor.getString(nameIndex);
        cursor.close();
        // getName drops any directory parts. A missing display name gives a file named "null".
        String outFilePath = destinationDir+File.separatorChar+new File(String.valueOf(nameString)).getName();

        // Set up destination file and copy from source to destination
        File file = new File(outFilePath);
        try (InputStream in = context.getContentResolver().openInputStream(sourceUri)) {
            String canonicalDir = new File(destinationDir).getCanonicalPath();
            // Rejects names whose canonical path does not lie inside the files directory, such as
            // "..".
            if (!file.getCanonicalPath().startsWith(canonicalDir + File.separator)) {
                throw new IOException("Invalid file name: " + nameString);
            }
            try (OutputStream out = new FileOutputStream(file)) {

                byte buf[] = new byte[4096];

                int br;
                // read returns -1 at the end of the stream, which ends the copy.
                while ((br = in.read(buf)) > 0)
                    out.write(buf, 0, br);

                out.flush();
            }
            catch (Exception e) {
                Log.e("Save File", e.getMessage());
                e.printStackTrace();
                throw e;
            }
        }
        catch (Exception e) {
            Log.e("Save File", e.getMessage());
            e.printStackTrace();
            throw e;
        }
        return file;
    }

    /**
     * Translate a case-insensitive color string into color value.
     * Uses a partial web-palette.
     * @param colorStr The color name to parse.
     * @return The value of the given color string if translatable,
     * else blue
     */
    public static int parseColor(String colorStr) {
        // If in neither list, form valid HTML color string, use try-catch
        colorStr = colorStr.toUpperCase(Locale.ROOT); // First, use case-insensitive string
        if (colorStr.compareTo("BLACK")   ==0) return Color.BLACK;
        if (colorStr.compareTo("BLUE")    ==0) return Color.BLUE;
        if (colorStr.compareTo("CYAN")    ==0) return Color.CYAN;
        if (colorStr.compareTo("DKGRAY")  ==0) return Color.DKGRAY;
        if (colorStr.compareTo("GRAY")    ==0) return Color.GRAY;
        if (colorStr.compareTo("GREEN")   ==0) return Color.GREEN;
        if (colorStr.compareTo("LTGRAY")  ==0) return Color.LTGRAY;
        if (colorStr.compareTo("MAGENTA") ==0) return Color.MAGENTA;
        if (colorStr.compareTo("RED")     ==0) return Color.RED;
        if (colorStr.compareTo("WHITE")   ==0) return Color.WHITE;
        if (colorStr.compareTo("YELLOW")  ==0) return Color.YELLOW;
        try {
            return Color.parseColor(colorStr);
        }
        catch (Exception notHtmlColor) { // HTML color not found, blue
            return Color.BLUE;
        }
    }

    /**
     * Translate a numerical stroke width string into a float value.
     * @param widthStr The value of the stroke width to parse
     * @return the value of the float clamped to [1, 500] if recognized, else default
     * value of 5.0F.
     */
    public static float parseStrokeWidth(String widthStr) {
        float strokeWidth;

        try {
            strokeWidth=Float.valueOf(widthStr);
            // Ensure valid range
            if (strokeWidth>500) {
                strokeWidth = 500;
            }
            if (strokeWidth<1) {
                strokeWidth = 1;
            }
        }
        catch(Exception strokeParseException) { // Not a number. Default
            strokeWidth = 5;
        }
        return strokeWidth;
    }

    /**
     * Remove all functions, reset the viewport and redraw.
     */
    public final void resetView() {
        clearFunctionSlots();
        showReadout = false;
        asymptoteRightFound = false;
        asymptoteLeftFound = false;
        functionListOpen = false;

        resetBounds();

        invalidate(); // Redraw
    }

    /**
     * Evaluate each valid user-defined expression and draw the resulting curve on the current
     * canvas, using each function's color and line width.
     */
    public final void drawFunctions() {

        // A parse failure in any slot also stops here, so nothing is drawn rather than a partial
        // set.
        if (!hasValidFunctions()) {
            return;
        }

        // A new flag is made on each call and nulled at the end, so it holds no state between
        // draws.
        searchingValid = new AtomicBoolean();

        for (int fn = 0; fn < functionCount; fn++) {
            if (functions[fn]==null) { // Skip empty slots
                continue;
            }
            // Each function starts in search mode with no gap remembered, so the end of one curve
            // is never joined to the next.
            searchingValid.set(true); // Reset each time a new function is drawn
            wasNaN = false;
            wasInfinite = false;
            prevX = xMin;
            prevY = 0;
            curvePaint.setColor(functionColors[fn]);
            curvePaint.setStrokeWidth(functionStrokeWidths[fn]);
            samples:
            for (sampleX = xMin; sampleX <= xMax; sampleX += sampleStep) {
                if (searchingValid.get()) { // If we are still searching for a valid sample

                    double yMid, xMid, yVal, xVal;

                    prevX = sampleX; // Set the previous x-value to current x input
                    slope = Double.NaN; // Reset slope each time we look for a connectable segment
                    curvature = Double.NaN; // Reset curvature each time we look for a connectable segment
                    try {
                        // A ParseException at one x skips only that sample; the search goes on at
                        // the next x.
                        prevY = functions[fn].evaluateAt(sampleX);
                    }
                    catch (ParseException e) {
                        continue samples; // Move on to next sample
                    }
                    // Magnitudes of a million or more count as infinite, so a function like 1/x is
                    // split near 0 instead of being drawn as one tall spike.
                    if (Double.isInfinite(prevY) || Math.abs(prevY) >= FUNCTION_SANITY_LIMIT) { // Encountering infinite asymptote
                        searchingValid.set(true); // Keep calculating sample points as we pass asymptotes
                        wasInfinite = true;
                    } else if (Double.isNaN(prevY)) {   // No support for evaluated function at this point
                        wasNaN = true;
                        searchingValid.set(true); // Keep calculating sample points as we skip over zones of no support
                    } else { // Function has value at this point
                        searchingValid.set(false);
                        if (wasNaN) { // We skipped over a zone of no support
                            // Reduce the step: half of the sample step, at most 0.1
                            double subStep = (sampleStep > 0.1) ? 0.1 : sampleStep / 2;
                            double firstDiff = Double.NaN; // y difference over the first segment found
                            xVal = prevX; // Apply substeps going backwards until the start of the "no-support zone"
                            yVal = prevY;
                            // Walks back from the first valid sample toward the no-support zone,
                            // at most 100 times. A NaN halves the step without moving, so the walk
                            // closes in on the edge geometrically. Each valid point is joined to
                            // the previous one.
                            for (int i = 0; i < 100; i++) {
                                xMid = xVal - subStep;
                                try {
                                    yMid = functions[fn].evaluateAt(xMid); // Attempt to get a value going backward
                                } catch (ParseException e) {
                                    continue samples; // Move on to next sample
                                }
                                if (Double.isNaN(yMid)) { // No support going backward
                                    subStep /= 2;
                                } else {
                                    canvas.drawLine(toScreenX(xVal), toScreenY(yVal), toScreenX(xMid), toScreenY(yMid), curvePaint);
                                    // Both values come from the backward walk. slope is rise over
                                    // run of the first segment. curvature is the change of slope
                                    // per unit x over the second segment.
                                    if (Double.isNaN(slope)) {   // Slope of the first segment
                                        firstDiff = yVal - yMid;
                                        slope = firstDiff / (xVal - xMid);
                                    }
                                    else if (Double.isNaN(curvature)) { // Curvature from the second segment
                                        double xDiff = xVal - xMid;
                                        curvature = (slope - (yVal - yMid) / xDiff) / xDiff;
                                    }
                                    yVal = yMid;
                                    xVal = xMid;
                                }
                            }
                            // Draw vertical asymptotes when applicable
                            if (!Double.isNaN(firstDiff)) {
                                // asymptoteRightFound is cleared once its line is drawn, so every
                                // steep gap edge is searched for its own asymptote.
                                if (!asymptoteRightFound) {
                                    // MINIMUM_ASYMPTOTE_SLOPE is the tangent of about 88.5
                                    // degrees, roughly 38. Gentler edges get no vertical line.
                                    if (Math.abs(slope) > MINIMUM_ASYMPTOTE_SLOPE) { // Must find asymptote
                                        // A point further back counts as evidence of an asymptote
                                        // if it lies past yLimit, which is one first-segment rise
                                        // beyond the last point reached, in the direction the
                                        // curve was heading.
                                        double yLimit = yVal - firstDiff;
                                        double xMarker = xVal;
                                        for (int i = 0; i < 100; i++) {
                                            xMarker -= subStep;
                                            try {
                                                yMid = functions[fn].evaluateAt(xMarker); // Attempt to get a value going backward
                                            } catch (ParseException e) {
                                                continue samples; // Move on to next sample
                                            }
                                            if (Double.isNaN(yMid)) { // No support going backward
                                                subStep /= 2;
                                            } else if ((slope > 0 && yMid < yLimit) || (slope < 0 && yMid > yLimit)) { // Found asymptote
                                                asymptoteRightFound = true;
                                                break;
                                            }
                                        }
                                        if (asymptoteRightFound) {
                                            asymptoteRightFound = false;
                                            // A rising edge gets a vertical line down to yMin and
                                            // a falling edge one up to yMax, both at the last x
                                            // reached.
                                            if (slope > 0) {
                                                canvas.drawLine(toScreenX(xVal), toScreenY(yMin), toScreenX(xVal), toScreenY(yVal), curvePaint);
                                            }
                                            else if (slope < 0) {
                                                canvas.drawLine(toScreenX(xVal), toScreenY(yMax), toScreenX(xVal), toScreenY(yVal), curvePaint);
                                            }
                                        }
                                    }
                                } else if (slope > 0) {
                                    canvas.drawLine(toScreenX(xVal), toScreenY(yMin), toScreenX(xVal), toScreenY(yVal), curvePaint);
                                } else if (slope < 0) {
                                    canvas.drawLine(toScreenX(xVal), toScreenY(yMax), toScreenX(xVal), toScreenY(yVal), curvePaint);
                                }
                            }
                        } else if (wasInfinite) { // We skipped over an asymptote
                            double subStep = (sampleStep > 0.1) ? 0.1 : sampleStep / 2;
                            xVal = prevX; // Apply substeps going backwards until the start of the vertical gap
                            yVal = prevY;
                            for (int i = 0; i < 100; i++) {
                                xMid = xVal - subStep;
                                try {
                                    yMid = functions[fn].evaluateAt(xMid); // Attempt to get a value going backward
                                } catch (ParseException e) {
                                    continue samples; // Move on to next sample
                                }
                                if (Double.isInfinite(yMid) || Math.abs(yMid) >= FUNCTION_SANITY_LIMIT) { // No usable value going backward
                                    subStep /= 2;
                                } else {
                                    canvas.drawLine(toScreenX(xVal), toScreenY(yVal), toScreenX(xMid), toScreenY(yMid), curvePaint);
                                    if (Double.isNaN(slope)) {   // Slope of the first segment
                                        slope = (yVal - yMid) / (xVal - xMid);
                                    }
                                    else if (Double.isNaN(curvature)) { // Curvature from the second segment
                                        double xDiff = xVal - xMid;
                                        curvature = (slope - (yVal - yMid) / xDiff) / xDiff;
                                    }
                                    xVal = xMid;
                                    yVal = yMid;
                                }
                            }
                        }
                        // Regardless
                        wasInfinite = false;
                        wasNaN = false;
                    }
                }
                else { // Connect this segment to previous.
                    double yVal;
                    try {
                        yVal = functions[fn].evaluateAt(sampleX);
                    } catch (ParseException e) {
                        continue samples; // Move on to next sample
                    }
                    // Reaching a no-support zone closes the current piece. The walk below extends
                    // the curve forward from the last joined point toward the zone edge, halving
                    // the step on NaN.
                    if (Double.isNaN(yVal)) { // Found no support
                        searchingValid.set(true); // Force new search for a valid x sample

                        double subStep = (sampleStep > 0.1) ? 0.1 : sampleStep / 2;
                        double xVal = prevX; // Apply substeps going forward until the start of the "no-support zone"
                        double yEdge = prevY;
                        double firstStep = Double.NaN; // y change over the first segment found
                        for (int i = 0; i < 100; i++) {
                            double xMarker = xVal + subStep;
                            double yMidR;
                            try {
                                yMidR = functions[fn].evaluateAt(xMarker); // Attempt to get a value going forward
                            } catch (ParseException e) {
                                continue samples; // Move on to next sample
                            }
                            if (Double.isNaN(yMidR)) { // No support going forward
                                subStep /= 2;
                            } else {
                                canvas.drawLine(toScreenX(xVal), toScreenY(yEdge), toScreenX(xMarker), toScreenY(yMidR), curvePaint);
                                if (Double.isNaN(firstStep)) {
                                    firstStep = yMidR - yEdge;
                                }

                                yEdge = yMidR;
                                xVal = xMarker;
                            }
                        }
                        // Draw vertical asymptotes when applicable
                        if (!asymptoteLeftFound) {
                            if (Math.abs(slope) > MINIMUM_ASYMPTOTE_SLOPE) { // Must find asymptote
                                double yLimit = yEdge + firstStep;
                                double xMarker = xVal;
                                for (int i = 0; i < 100; i++) {
                                    xMarker += subStep;
                                    double yMidR;
                                    try {
                                        yMidR = functions[fn].evaluateAt(xMarker); // Attempt to get a value going forward
                                    } catch (ParseException e) {
                                        continue samples; // Move on to next sample
                                    }
                                    if (Double.isNaN(yMidR)) { // No support going forward
                                        subStep /= 2;
                                    } else if ((slope > 0 && yMidR > yLimit) || (slope < 0 && yMidR < yLimit)) { // Found asymptote
                                        asymptoteLeftFound = true;
                                        break;
                                    }
                                }
                                if (asymptoteLeftFound) {
                                    asymptoteLeftFound = false;
                                    if (slope > 0) {
                                        canvas.drawLine(toScreenX(xVal), toScreenY(yMax), toScreenX(xVal), toScreenY(yEdge), curvePaint);
                                    }
                                    else if (slope < 0) {
                                        canvas.drawLine(toScreenX(xVal), toScreenY(yMin), toScreenX(xVal), toScreenY(yEdge), curvePaint);
                                    }
                                }
                            }
                        } else if (slope > 0) {
                            canvas.drawLine(toScreenX(xVal), toScreenY(yMax), toScreenX(xVal), toScreenY(yEdge), curvePaint);
                        } else if (slope < 0) {
                            canvas.drawLine(toScreenX(xVal), toScreenY(yMin), toScreenX(xVal), toScreenY(yEdge), curvePaint);
                        }

                        // slope is cleared so the next piece measures its own. curvature is
                        // cleared when the search branch accepts a sample.
                        slope = Double.NaN;
                    } else if (Double.isInfinite(yVal) || Math.abs(yVal) >= FUNCTION_SANITY_LIMIT) { // Found vertical asymptote
                        // Reduce the step: half of the sample step, at most 0.1
                        double subStep = (sampleStep > 0.1) ? 0.1 : sampleStep / 2;
                        double xVal = prevX; // Apply substeps going forward until the start of the vertical gap
                        double yEdge = prevY;
                        double firstStep = Double.NaN; // y change over the first segment found
                        for (int i = 0; i < 100; i++) {
                            double xMarker = xVal + subStep;
                            double yMidR;
                            try {
                                yMidR = functions[fn].evaluateAt(xMarker); // Attempt to get a value going forward
                            } catch (ParseException e) {
                                continue samples; // Move on to next sample
                            }
                            if (Double.isInfinite(yMidR) || Math.abs(yMidR) >= FUNCTION_SANITY_LIMIT) {
                                subStep /= 2;
                            } else {
                                canvas.drawLine(toScreenX(xVal), toScreenY(yEdge), toScreenX(xMarker), toScreenY(yMidR), curvePaint);
                                if (Double.isNaN(firstStep)) {
                                    firstStep = yMidR - yEdge;
                                }

                                yEdge = yMidR;
                                xVal = xMarker;
                            }
                        }
                        // Auto-draw the asymptote
                        if (firstStep > 0) {
                            canvas.drawLine (toScreenX(xVal), toScreenY(yMax), toScreenX(xVal), toScreenY(yEdge), curvePaint);
                        }
                        else if (firstStep < 0) {
                            canvas.drawLine (toScreenX(xVal), toScreenY(yMin), toScreenX(xVal), toScreenY(yEdge), curvePaint);
                        }

                        searchingValid.set(true);
                        wasInfinite = true;
                        wasNaN = false;
                    } else { // y-value at this sample isn't NaN (no support) or Infinite (asymptote)
                        // The first segment only fixes slope. Segments steeper than about 38 are
                        // not drawn, so a jump between two finite samples is not bridged.
                        if (Double.isNaN(slope)) { // First segment after a valid sample
                            slope = (yVal - prevY) / sampleStep;
                            if (Math.abs(slope) < MINIMUM_ASYMPTOTE_SLOPE) {
                                canvas.drawLine(toScreenX(prevX), toScreenY(prevY), toScreenX(sampleX), toScreenY(yVal), curvePaint);
                            }
                            prevX = sampleX;
                            prevY = yVal;
                            curvature = Double.NaN;
                        } else {
                            double newSlope = (yVal - prevY) / sampleStep;
                            // The second segment fixes curvature as change of slope per unit x.
                            // Example: slopes 1 and then 1.02 with a step of 0.01 give a curvature
                            // of 2.
                            if (Double.isNaN(curvature)) { // Second segment: curvature becomes known
                                curvature = (newSlope - slope) / sampleStep;
                                slope = newSlope;
                                if (Math.abs(newSlope) < MINIMUM_ASYMPTOTE_SLOPE) {
                                    canvas.drawLine(toScreenX(prevX), toScreenY(prevY), toScreenX(sampleX), toScreenY(yVal), curvePaint);
                                }
                                prevX = sampleX;
                                prevY = yVal;
                            } else {
                                double newCurvature = (newSlope - slope) / sampleStep;
                                // VERTICAL_ASYMPTOTE_SLOPE is the tangent of about 89.5 degrees,
                                // roughly 115. A larger change of slope per unit x counts as a
                                // break in the curve.
                                if (Math.abs(newCurvature) > VERTICAL_ASYMPTOTE_SLOPE) { // Sudden change of slope
                                    // A break after a gentle slope (under tan 40 degrees, about
                                    // 0.84) closes the piece without drawing this segment. The
                                    // search resumes at the next sample.
                                    if (Math.abs(slope) < MAXIMUM_CONNECTABLE_GRADIENT) {
                                        searchingValid.set(true);
                                    } else if (Math.signum(newSlope) * Math.signum(slope) < 0) { // Slope changed sign: probable asymptote
                                        // The probe step is 0.001 when sampleStep is 0.01, and a
                                        // tenth of sampleStep below that.
                                        double step = (sampleStep >= 0.01) ? 0.001 : sampleStep / 10;
                                        double xStart = prevX;
                                        double yStart = prevY;
                                        double stepSlope = slope;
                                        double xNext = xStart;
                                        double yNext = yStart;
                                        // Find a small step past the previous sample that keeps the previous slope's sign
                                        for (int i = 0; i < 100; i++) {
                                            xNext = xStart + step;
                                            try {
                                                yNext = functions[fn].evaluateAt(xNext);
                                            } catch (ParseException e) {
                                                continue samples; // Move on to next sample
                                            }
                                            stepSlope = (yNext - yStart) / step;
                                            if (Math.signum(stepSlope) * Math.signum(slope) > 0) {
                                                break;
                                            }
                                            step /= 2;
                                        }
                                        slope = stepSlope;
                                        canvas.drawLine(toScreenX(xStart), toScreenY(yStart), toScreenX(xNext), toScreenY(yNext), curvePaint);
                                        // Follow the curve forward until it leaves the screen or turns back
                                        boolean leftScreen = false;
                                        // At most 10 probe steps are drawn forward. The trace
                                        // stops early if the curve turns back, or passes yMax
                                        // while rising or yMin while falling.
                                        for (int i = 0; i < 10; i++) {
                                            double xAhead = xNext + step;
                                            double yAhead;
                                            try {
                                                yAhead = functions[fn].evaluateAt(xAhead);
                                            } catch (ParseException e) {
                                                continue samples; // Move on to next sample
                                            }
                                            double aheadSlope = (yAhead - yNext) / step;
                                            if (Math.signum(aheadSlope) * Math.signum(slope) < 0) {
                                                break;
                                            }
                                            canvas.drawLine(toScreenX(xNext), toScreenY(yNext), toScreenX(xAhead), toScreenY(yAhead), curvePaint);
                                            slope = aheadSlope;
                                            yNext = yAhead;
                                            xNext = xAhead;
                                            if ((yAhead > yMax && aheadSlope > 0) || (yAhead < yMin && aheadSlope < 0)) {
                                                leftScreen = true;
                                                break;
                                            }
                                        }
                                        // If the forward trace stayed on screen but is steep, a
                                        // vertical line takes it to the edge. Otherwise the piece
                                        // is closed by returning to search.
                                        if (!leftScreen) {
                                            if (Math.abs(slope) > MINIMUM_ASYMPTOTE_SLOPE) { // Extend to the screen edge
                                                if (Math.signum(slope) > 0 && yNext < yMax) {
                                                    canvas.drawLine(toScreenX(xNext), toScreenY(yNext), toScreenX(xNext), toScreenY(yMax), curvePaint);
                                                }
                                                if (Math.signum(slope) < 0 && yNext > yMin) {
                                                    canvas.drawLine(toScreenX(xNext), toScreenY(yNext), toScreenX(xNext), toScreenY(yMin), curvePaint);
                                                }
                                            } else {
                                                searchingValid.set(true);
                                            }
                                        }
                                        // The other side of the asymptote is traced back from the
                                        // current sample only when the forward side was completed.
                                        if (!searchingValid.get()) {
                                            // Follow the curve backward from the current sample
                                            double xEnd = sampleX;
                                            double yEnd = yVal;
                                            try {
                                                // A backward difference over 1e-5 gives the slope
                                                // just left of the current sample, which sets the
                                                // starting direction of the backward trace.
                                                newSlope = (yVal - functions[fn].evaluateAt(xEnd - 1e-5)) / 1e-5;
                                            } catch (ParseException e) {
                                                continue samples; // Move on to next sample
                                            }
                                            boolean leftScreenBackward = false;
                                            // Same limits as the forward trace: 10 steps, stopping
                                            // when the direction flips or the curve passes the top
                                            // or bottom edge.
                                            for (int i = 0; i < 10; i++) {
                                                double xBehind = xEnd - step;
                                                double yBehind;
                                                try {
                                                    yBehind = functions[fn].evaluateAt(xBehind);
                                                } catch (ParseException e) {
                                                    continue samples; // Move on to next sample
                                                }
                                                double behindSlope = (yEnd - yBehind) / step;
                                                if (Math.signum(behindSlope) * Math.signum(newSlope) < 0) {
                                                    break;
                                                }
                                                canvas.drawLine(toScreenX(xBehind), toScreenY(yBehind), toScreenX(xEnd), toScreenY(yEnd), curvePaint);
                                                yEnd = yBehind;
                                                newSlope = behindSlope;
                                                if ((yBehind > yMax && behindSlope < 0) || (yBehind < yMin && behindSlope > 0)) {
                                                    leftScreenBackward = true;
                                                    break;
                                                }
                                                xEnd = xBehind;
                                            }
                                            if (!leftScreenBackward && Math.abs(newSlope) > MINIMUM_ASYMPTOTE_SLOPE) { // Extend to the screen edge
                                                if (Math.signum(newSlope) < 0 && yEnd < yMax) {
                                                    canvas.drawLine(toScreenX(xEnd), toScreenY(yMax), toScreenX(xEnd), toScreenY(yEnd), curvePaint);
                                                }
                                                if (Math.signum(newSlope) > 0 && yEnd > yMin) {
                                                    canvas.drawLine(toScreenX(xEnd), toScreenY(yMin), toScreenX(xEnd), toScreenY(yEnd), curvePaint);
                                                }
                                            }
                                        }
                                    } else {
                                        // For a steep break without a sign change, the new segment
                                        // slope is compared with the mean of the previous slope
                                        // and a backward difference over 1e-6 at sampleX.
                                        double xBack = sampleX - 1e-6;
                                        double yBack;
                                        try {
                                            yBack = functions[fn].evaluateAt(xBack);
                                        } catch (ParseException e) {
                                            continue samples; // Move on to next sample
                                        }
                                        // Don't connect extremely discrepant slopes
                                        if (Math.abs(newSlope / ((slope + (yVal - yBack) / 1e-6) / 2)) < 1.2) {
                                            canvas.drawLine(toScreenX(prevX), toScreenY(prevY), toScreenX(sampleX), toScreenY(yVal), curvePaint);
                                        }
                                    }
                                } else {
                                    canvas.drawLine(toScreenX(prevX), toScreenY(prevY), toScreenX(sampleX), toScreenY(yVal), curvePaint);
                                }
                                // The current sample always becomes the joined point, even when no
                                // line was drawn, so the next segment starts from here.
                                prevX = sampleX;
                                prevY = yVal;
                                slope = newSlope;
                                curvature = newCurvature;
                            }
                        }
                    }
                }
            }
        }
        searchingValid = null; // No longer needed
    }

    /**
     * Set viewport boundaries to user-input values and redraw.
     *
     * @param xMin The min value for x axis.
     * @param xMax The max value for x axis.
     * @param yMin The min value for y axis.
     * @param yMax The max value for y axis.
     */
    public final void setViewport(double xMin, double xMax, double yMin, double yMax) {
        zoomOutLimited = false; // Get rid of zoom lock
        zoomInLimited = false;

        setBounds(xMin, xMax, yMin, yMax);

        boundsSaved = false; // Saved viewport no longer applies

        invalidate(); // Redraw
    }

    /**
     * Set the function slots to reflect given string and colors to reflect optional parameters.
     *
     * @param funcStr Function string to parse and set functions to.
     */
    public final void parseFunctions(String funcStr) throws ParseException {
        String funcSubStr;
        int indexFrom, indexTo;

        // Only the function slots and the count are cleared. Colors and widths keep earlier values
        // until a slot overwrites them.
        clearFunctionSlots(); // Start from zero
        if (funcStr.isEmpty()) { // Leave slots zeroed
            return;
        }
        else {
            indexFrom=0; // Start from beginning
            for (int i = 0; i < MAX_FUNCTIONS; i++) { // For each function slot
                String parsed;
                indexTo = funcStr.indexOf(';', indexFrom);
                if (indexTo == -1) { // Last (or only) slot
                    // An expression without ':' gets blue and 5, as in the middle segments.
                    parsed = funcStr.substring(indexFrom);
                    int colonLoc = parsed.indexOf(':', 0);
                    if (colonLoc == -1) { // No color slot
                        funcSubStr = parsed;
                    } else { // Has color and maybe width
                        funcSubStr = parsed.substring(0, colonLoc);
                    }
                    // An empty last segment, as after a trailing ';', is not counted, whereas an
                    // empty middle segment is.
                    if (!funcSubStr.isEmpty()) { // Slot filled
                        functions[i] = new FormulaParser(funcSubStr);
                        functions[i].parse();
                        // State 1 is the only state accepted as parsed.
                        if (functions[i].state == 1) {
                            functionCount++;
                            functionColors[i] = Color.BLUE;
                            functionStrokeWidths[i] = 5;
                            // If colon found, check for color and maybe width
                            if (colonLoc != -1) { // Includes color and maybe width
                                parsed = parsed.substring(colonLoc + 1);
                                if ((colonLoc = parsed.indexOf(',', 0)) == -1) { // No width
                                    functionColors[i] = parseColor(parsed);
                                    functionStrokeWidths[i] = 5;
                                } else {    // Check for color and width
                                    functionColors[i] = parseColor(parsed.substring(0, colonLoc));
                                    functionStrokeWidths[i] = parseStrokeWidth(parsed.substring(colonLoc + 1));
                                }
                            }
                        }
                        else { // Failed parsing, bail out
                            clearFunctionSlots();
                            return;
                        }
                    }
                    break; // We're done
                } else {
                    parsed = funcStr.substring(indexFrom, indexTo);
                    int colonLoc = parsed.indexOf(':', 0);
                    if (colonLoc == -1) { // No color slot
                        funcSubStr = parsed;
                    } else { // Has color and maybe width
                        funcSubStr = parsed.substring(0, colonLoc);
                    }
                    if (!funcSubStr.isEmpty()) { // Slot filled
                        functions[i] = new FormulaParser(funcSubStr);
                        functions[i].parse();
                        if (functions[i].state == 1) {
                            functionCount++;
                            // If colon found, check for color and maybe width
                            if (colonLoc == -1) { // No color slot. Set default colors
                                functionColors[i] = Color.BLUE;
                                functionStrokeWidths[i] = 5;
                            } else { // Includes color and maybe width
                                parsed = parsed.substring(colonLoc + 1);
                                if ((colonLoc = parsed.indexOf(',', 0)) == -1) { // No width
                                    functionColors[i] = parseColor(parsed);
                                    functionStrokeWidths[i] = 5;
                                } else {    // Check for color and width
                                    functionColors[i] = parseColor(parsed.substring(0, colonLoc));
                                    functionStrokeWidths[i] = parseStrokeWidth(parsed.substring(colonLoc + 1));
                                }
                            }
                        }
                        else { // Failed parsing, bail out
                            clearFunctionSlots();
                            return;
                        }
                    } else { // Empty slot still counts
                        functionCount++;
                    }
                }
                indexFrom = indexTo + 1; // Set up next search
            }
        }
    }

    /**
     * Set the viewport to either the saved viewport or, if it is not set,
     * the default.
     */
    public final void resetBounds() {
        zoomOutLimited = false; // Get rid of zoom lock
        zoomInLimited = false;
        // A saved viewport is used once. boundsSaved is then cleared, so the following reset falls
        // back to -5..5.
        if (boundsSaved) { // Set to saved viewport
            setBounds (savedXMin, savedXMax, savedYMin, savedYMax);
            boundsSaved = false;
        }
        else { // Set to default viewport
            setBounds(-5, 5, -5, 5);
        }
    }

    /**
     * Determine tick steps for both x and y axes, and compute pixel-to-user
     * scales from the dimensions of the view's surface.
     */
    public final void updateScales() {
        double ratio;

        int i;

        // An empty range (xMax equal to xMin) makes this infinite.
        xScale = viewWidth / Math.abs(xMax - xMin);
        yScale = viewHeight / Math.abs(yMax - yMin);

        // Use the smaller scale for both axes and widen the other range accordingly
        if (xScale < yScale) {
            ratio = yScale / xScale;
            yScale = xScale;
            // The bounds are widened about their centre. A range of 1..3 with ratio 2 becomes
            // 0..4.
            double mid = (yMin + yMax) / 2;
            yMin = mid + (yMin - mid) * ratio;
            yMax = mid + (yMax - mid) * ratio;
        }
        else {
            ratio = xScale / yScale;
            xScale = yScale;
            double mid = (xMin + xMax) / 2;
            xMin = mid + (xMin - mid) * ratio;
            xMax = mid + (xMax - mid) * ratio;
        }

        // Calculate an appropriate x tick step, based on minimum allowable spacing
        ratio = minTickSpacing / xScale;

        i=0;

        // Steps above 1 come from coarseTickSteps. decimalLevel keeps the chosen index, and
        // tickMode -1 marks this mode for formatTick and the readout.
        if (ratio>1) { // x tick step is larger than 1
            tickMode = -1; // For later formatting
            xTickStep = coarseTickSteps[0];
            decimalLevel =0;
            for (i=0; i< 10; i++) {
                // Picks the entry just below the first one larger than ratio: a ratio of 3 gives
                // 2.5 (index 1), and 60 gives 50 (index 5).
                if (ratio<coarseTickSteps[i+1]) {
                    xTickStep = coarseTickSteps[i];
                    decimalLevel = i;
                    zoomOutLimited = false; // Free the x-axis zoom if it was set
                    break;
                }
            }
            // Stopped at the last usable step
            if (i==9) {
                zoomOutLimited = true;
            }
        }
        else { // x tick step is 1 or smaller
            decimalLevel = -1;
            tickMode = 0; // For later formatting
            xTickStep = fineTickSteps[0];
            // ratio is rounded up to a thousandth, e.g. 0.2501 becomes 0.251. It is therefore
            // never 0, and the trailing 0 entry always ends the search.
            ratio = Math.ceil(ratio*1000)/1000;
            for (i=0; i< fineTickSteps.length-1; i++) {
                // Picks the smallest listed step not below ratio: 0.3 gives 0.5 (tickMode 1), and
                // 0.006 gives 0.01 (tickMode 8).
                if (ratio > fineTickSteps[i+1]) {
                    xTickStep = fineTickSteps[i];
                    tickMode = i;
                    zoomInLimited = false; // Free the zoom lock if it was set
                    break;
                }
            }
            // Stopped at the last usable step
            if (i==9) {
                zoomInLimited = true;
            }
        }

        // A range of 10 gives 0.01 and a range of 2 gives 0.002. Because of the cap, ranges wider
        // than 10 take more than 1000 samples.
        sampleStep = Math.abs(xMax-xMin) / sampleDivisor;

        if (sampleStep > 0.01) { // Limit the sampling step
            sampleStep = 0.01;
        }

        // Same for y-step
        ratio = minTickSpacing / yScale;
        if (ratio>1) { // y tick step is larger than 1
            yTickStep = coarseTickSteps[0];
            for (i=0; i< 10; i++) {
                if (ratio < coarseTickSteps[i+1]) {
                    yTickStep = coarseTickSteps[i];
                    break;
                }
            }
        }
        else { // y tick step is 1 or smaller
            yTickStep = fineTickSteps[0];
            ratio = Math.ceil(ratio*1000)/1000;
            for (i=0; i< fineTickSteps.length-1; i++) {
                if (ratio > fineTickSteps[i+1]) {
                    yTickStep = fineTickSteps[i];
                    break;
                }
            }
        }

    }

    /**
     * Set the current viewport.  Updates xMin, xMax, yMin and yMax to
     * reflect given values, then calls updateScales() to update grid/coordinate values.
     *
     * @param lowerX The min value for x axis.
     * @param upperX The max value for x axis.
     * @param lowerY The min value for y axis.
     * @param upperY The max value for y axis.
     */
    public final void setBounds(double lowerX, double upperX, double lowerY, double upperY) {

        // The locks compare only lowerX with the current xMin. A refused call leaves the bounds
        // and scales unchanged.
        if (zoomInLimited) { // Prevent panning after last resolvable zoom
            if (lowerX > xMin) { // Panning rightwards
                return;
            }
        }
        if (zoomOutLimited) { // Prevent panning after last resolvable zoom
            if (lowerX < xMin) { // Panning leftwards
                return;
            }
        }

        xMin = lowerX;
        xMax = upperX;
        yMin = lowerY;
        yMax = upperY;

        // updateScales may widen the new bounds to keep both axes at one scale, so the stored
        // bounds can differ from the arguments.
        updateScales();
    }

    /**
     * Parse the functions, reset the viewport and redraw.
     *
     * @param funcStr The function string to parse for display.
     */
    public final void setFunctionsAndReset(String funcStr) throws ParseException {
        parseFunctions(funcStr);
        functionListOpen = false;
        asymptoteRightFound = false; // Reset the asymptote flags
        asymptoteLeftFound = false;
        showReadout = false;
        resetBounds();
        invalidate(); // Redraw
    }

    /**
     * Parse the functions, set and save the given viewport and redraw.
     *
     * @param funcStr The function string to parse.
     * @param lowerX The min value for x axis.
     * @param upperX The max value for x axis.
     * @param lowerY The min value for y axis.
     * @param upperY The max value for y axis.
     */
    public final void setFunctionsWithBounds(String funcStr, double lowerX, double upperX, double lowerY, double upperY) throws ParseException {
        parseFunctions(funcStr);
        functionListOpen = false;
        asymptoteRightFound = false; // Reset the asymptote flags
        asymptoteLeftFound = false;
        showReadout = false;

        zoomOutLimited = false; // Get rid of zoom lock
        zoomInLimited = false;

        // Bounds are assigned directly rather than through setBounds, so the locks and
        // updateScales are not applied here. They are marked saved, and firstLayout makes the
        // next onDraw apply them through resetBounds and setBounds.
        savedXMin = lowerX;
        xMin = lowerX;
        savedXMax = upperX;
        xMax = upperX;
        savedYMin = lowerY;
        yMin = lowerY;
        savedYMax = upperY;
        yMax = upperY;
        boundsSaved = true; // Viewport has been saved as user input
        firstLayout = true;

        // Redraw
        invalidate();
    }

    /**
     * Convert x user coordinate into screen pixel
     *
     * @param x Value to be converted
     * @return Screen x equivalent of each x-coordinate
     */
    public final float toScreenX(double x) {
        // xMin maps to pixel 0. With xMin -5 and xScale 100, x = 0 maps to 500.
        return (float)((x-xMin) * xScale);
    }

    /**
     * Convert y user coordinate into screen pixel
     *
     * @param y Value to be converted
     * @return Screen y equivalent of each y-coordinate on y axis
     */
    public final float toScreenY(double y) {
        // The product is truncated to int before flipping, so y pixels are whole numbers while x
        // pixels keep fractions. yMin maps to viewHeight and yMax to about 0.
        return (float)(viewHeight-(int)((y-yMin) * yScale));
    }

    /**
     * Quick boolean method to determine if we have
     * successfully parsed all functions
     *
     * @return true if functionCount >= 1 and no function failed parsing,
     * else false
     */
    public final boolean hasValidFunctions() {
        if (functionCount==0) {
            return false;
        }
        // Null slots are skipped. State 0 is the only failure state checked.
        for (int i=0; i<functionCount; i++) {
            if (functions[i]==null) {
                continue;
            }
            if (functions[i].state == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws background, grid, coordinates, curves and the readout.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        int xInt, yInt; // Pixel positions of the current tick
        int xPixel, yPixel;  // Pixel positions of the y-axis and of the x-axis

        final int leftPadding = getPaddingLeft();
        final int topPadding = getPaddingTop();
        final int rightPadding = getPaddingRight();
        final int bottomPadding = getPaddingBottom();

        double tickUserPos;
        float textX, textY;

        // Reset (correct) the view surface width and height
        super.onDraw(canvas);
        // Padding is taken off the size, but drawing still starts at pixel 0.
        viewWidth = getWidth() - leftPadding - rightPadding;
        viewHeight = getHeight() - topPadding - bottomPadding;

        this.canvas = canvas;

        // Bounds are first set here rather than in the constructor because updateScales divides by
        // the view size, which is known only after layout.
        if (firstLayout) {
            resetBounds();
            firstLayout = false; // Don't reset bounds again unless from menu option
        }

        // Set background color
        canvas.drawRect(0, 0, (float) viewWidth, (float) viewHeight, backgroundPaint);

        // Draw background image
        if (!functionListOpen && backgroundImageVisible && backgroundBitmap != null) {
            Rect canvasBounds = new Rect();
            canvas.getClipBounds(canvasBounds);
            canvas.drawBitmap(backgroundBitmap, null, canvasBounds, null);
        }

        if (coordinatesVisible || functionListOpen) {

            final Rect textTestBounds = new Rect(); // Rect used to measure text

            boolean yAxisDrawn, yLabelsRight, xAxisDrawn, xLabelsAbove;

            // Position of the y-axis (or the screen edge nearest to it)
            if (xMax * xMin < 0) {
                // Example: with xMin -5 and xScale 100, the y-axis is at pixel 500.
                xPixel = (int) (-xMin * xScale);
                yAxisDrawn = true;
                yLabelsRight = false;
            }
            else if (xMin >= 0) {
                xPixel = 0;
                yAxisDrawn = false;
                yLabelsRight = true;
            }
            else {
                xPixel = (int) viewWidth;
                yAxisDrawn = false;
                yLabelsRight = false;
            }

            // Position of the x-axis (or the screen edge nearest to it)
            if (yMin * yMax < 0) {
                // yMax times yScale is the pixel distance from the top to y = 0, e.g. 500 for yMax
                // 5 at 100 px per unit.
                yPixel = (int) (yMax * yScale);
                xAxisDrawn = true;
                xLabelsAbove = false;
            }
            else if (!(yMin < 0)) {
                yPixel = (int) viewHeight;
                xAxisDrawn = false;
                xLabelsAbove = true;
            }
            else {
                yPixel = 0;
                xAxisDrawn = false;
                xLabelsAbove = false;
            }

            // Draw two axes
            if (yAxisDrawn) {
                canvas.drawLine(xPixel, 0, xPixel, (int) viewHeight, axisPaint);
            }
            if (xAxisDrawn) {
                canvas.drawLine(0, yPixel, (int) viewWidth, yPixel, axisPaint);
            }

            // Determine maximum width of x labels (first assume xTickStep)
            String strVal = formatTick(xTickStep);
            textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

            // If the label would go out of view, draw it above the axis
            if (yPixel + charWidth + textTestBounds.height() > viewHeight) {
                xLabelsAbove = true;
            }

            // The widest of the step, xMin and xMax labels serves as the label width for the
            // overlap test.
            double tickWidth = textTestBounds.width();

            strVal = formatTick(xMin);
            textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

            if (textTestBounds.width() > tickWidth) { // Recompute maximum tick width
                tickWidth = textTestBounds.width();
            }

            strVal = formatTick(xMax);
            textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

            if (textTestBounds.width() > tickWidth) { // Recompute maximum tick width
                tickWidth = textTestBounds.width();
            }

            // Label only every second tick when labels would overlap
            boolean halfLabels = tickWidth > xScale * xTickStep * 1.3 || decimalLevel >= 9;

            // Draw x ticks and gridlines
            int numSkipped;

            // Ticks step outward from zero so they fall on multiples of xTickStep. Zero itself
            // gets no gridline or label.
            if (xMin * xMax < 0) { // Both x bounds have opposite signs. "Draw away from zero"

                // Starting from (left of) zero, draw to left-hand side of screen
                numSkipped = 0;
                tickUserPos = -xTickStep;
                while (tickUserPos >= xMin) {
                    xInt = (int) ((tickUserPos - xMin) * xScale);

                    // Draw gridlines
                    canvas.drawLine(xInt, 0, xInt, (int) viewHeight, gridPaint);

                    // Draw tick in axis if applicable
                    if (xAxisDrawn) {
                        canvas.drawLine(xInt, yPixel, xInt, yPixel + 5, axisPaint);
                    }

                    if (!halfLabels || (++numSkipped % 2) != 1) {
                        strVal = formatTick(tickUserPos);
                        textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

                        if (xLabelsAbove) {
                            textY = yPixel - charWidth;
                        }
                        else {
                            textY = yPixel + charWidth + textTestBounds.height();
                        }
                        // Centres the label on its tick.
                        canvas.drawText(strVal, xInt - textTestBounds.width() / 2, textY, textPaint);
                    }
                    tickUserPos -= xTickStep;
                }

                // Starting from (right of) zero, draw to right-hand side of screen
                numSkipped = 0;
                for (tickUserPos = xTickStep; tickUserPos <= xMax; tickUserPos += xTickStep) {
                    xInt = (int) ((tickUserPos - xMin) * xScale);

                    // Draw gridlines
                    canvas.drawLine(xInt, 0, xInt, (int) viewHeight, gridPaint);

                    // Draw tick in axis if applicable
                    if (xAxisDrawn) {
                        canvas.drawLine(xInt, yPixel, xInt, yPixel + 5, axisPaint);
                    }

                    if (!halfLabels || (++numSkipped % 2) != 1) {
                        strVal = formatTick(tickUserPos);
                        textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

                        if (xLabelsAbove) {
                            textY = yPixel - charWidth;
                        }
                        else {
                            textY = yPixel + charWidth + textTestBounds.height();
                        }
                        canvas.drawText(strVal, xInt - textTestBounds.width() / 2, textY, textPaint);
                    }
                }
            }
            else if (xMin >= 0) { // x values all positive or zero ("draw rightward")
                // Get to first tick within view
                for (tickUserPos = xTickStep; tickUserPos < xMin; tickUserPos += xTickStep) { }

                numSkipped = 0;
                for (; tickUserPos <= xMax; tickUserPos += xTickStep) {
                    xInt = (int) ((tickUserPos - xMin) * xScale);

                    // Draw gridlines
                    canvas.drawLine(xInt, 0, xInt, (int) viewHeight, gridPaint);

                    // Draw tick in axis if applicable
                    if (xAxisDrawn) {
                        canvas.drawLine(xInt, yPixel, xInt, yPixel + 5, axisPaint);
                    }

                    if (!halfLabels || (++numSkipped % 2) != 1) {
                        strVal = formatTick(tickUserPos);
                        textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

                        if (xLabelsAbove) {
                            textY = yPixel - charWidth;
                        }
                        else {
                            textY = yPixel + charWidth + textTestBounds.height();
                        }
                        canvas.drawText(strVal, xInt - textTestBounds.width() / 2, textY, textPaint);
                    }
                }
            }
            else { // x values all negative or zero ("draw leftward")
                // Get to first tick within view
                for (tickUserPos = -xTickStep; tickUserPos > xMax; tickUserPos -= xTickStep) { }

                numSkipped = 0;
                while (tickUserPos >= xMin) {
                    xInt = (int) ((tickUserPos - xMin) * xScale);

                    // Draw gridlines
                    canvas.drawLine(xInt, 0, xInt, (int) viewHeight, gridPaint);

                    // Draw tick in axis if applicable
                    if (xAxisDrawn) {
                        canvas.drawLine(xInt, yPixel, xInt, yPixel + 5, axisPaint);
                    }

                    if (!halfLabels || (++numSkipped % 2) != 1) {
                        strVal = formatTick(tickUserPos);
                        textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

                        if (xLabelsAbove) {
                            textY = yPixel - charWidth;
                        }
                        else {
                            textY = yPixel + charWidth + textTestBounds.height();
                        }
                        canvas.drawText(strVal, xInt - textTestBounds.width() / 2, textY, textPaint);
                    }
                    tickUserPos -= xTickStep;
                }
            }

            // If y labels would go off the left edge, draw them right of the axis
            if (!yLabelsRight) {
                strVal = formatTick(yMax);
                textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);
                // Labels move right of the axis when the yMax, yMin or yTickStep label would cross
                // the left edge.
                if (xPixel - charWidth * 3 / 2 - textTestBounds.width() < 0) {
                    yLabelsRight = true;
                }
                else {
                    strVal = formatTick(yMin);
                    textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);
                    if (xPixel - charWidth * 3 / 2 - textTestBounds.width() < 0) {
                        yLabelsRight = true;
                    }
                    else {
                        strVal = formatTick(yTickStep);
                        textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);
                        if (xPixel - charWidth * 3 / 2 - textTestBounds.width() < 0) {
                            yLabelsRight = true;
                        }
                    }
                }
            }

            // Draw y ticks and gridlines
            if (yMin * yMax < 0) {
                // Starting from (just below) zero, draw to bottom of screen
                tickUserPos = -yTickStep;
                while (tickUserPos >= yMin) {
                    yInt = (int) (viewHeight - (tickUserPos - yMin) * yScale);

                    // Draw gridlines
                    canvas.drawLine(0, yInt, (int) viewWidth, yInt, gridPaint);

                    // Draw tick in axis if applicable
                    if (yAxisDrawn) {
                        canvas.drawLine(xPixel, yInt, xPixel - 5, yInt, axisPaint);
                    }

                    strVal = formatTick(tickUserPos);
                    textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

                    if (yLabelsRight) {
                        textX = xPixel + charWidth;
                    }
                    else {
                        textX = xPixel - charWidth * 3 / 2 - textTestBounds.width();
                    }
                    // A baseline half a text height below the gridline centres the label on it.
                    canvas.drawText(strVal, textX, textTestBounds.height() / 2 + yInt, textPaint);

                    tickUserPos -= yTickStep;
                }

                // Starting from (just above) zero, draw to top of screen
                for (tickUserPos = yTickStep; tickUserPos <= yMax; tickUserPos += yTickStep) {
                    yInt = (int) (viewHeight - (tickUserPos - yMin) * yScale);

                    // Draw gridlines
                    canvas.drawLine(0, yInt, (int) viewWidth, yInt, gridPaint);

                    // Draw tick in axis if applicable
                    if (yAxisDrawn) {
                        canvas.drawLine(xPixel, yInt, xPixel - 5, yInt, axisPaint);
                    }

                    strVal = formatTick(tickUserPos);
                    textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

                    if (yLabelsRight) {
                        textX = xPixel + charWidth;
                    }
                    else {
                        textX = xPixel - charWidth * 3 / 2 - textTestBounds.width();
                    }
                    canvas.drawText(strVal, textX, textTestBounds.height() / 2 + yInt, textPaint);
                }
            }
            // Draw along negative (downward) direction
            else if (yMin < 0) {
                // Get to first y tick within view
                for (tickUserPos = -yTickStep; tickUserPos > yMax; tickUserPos -= yTickStep) { }

                while (tickUserPos >= yMin) {
                    yInt = (int) (viewHeight - (tickUserPos - yMin) * yScale);

                    // Draw gridlines
                    canvas.drawLine(0, yInt, (int) viewWidth, yInt, gridPaint);

                    // Draw tick in axis if applicable
                    if (yAxisDrawn) {
                        canvas.drawLine(xPixel, yInt, xPixel - 5, yInt, axisPaint);
                    }

                    strVal = formatTick(tickUserPos);
                    textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

                    if (yLabelsRight) {
                        textX = xPixel + charWidth;
                    }
                    else {
                        textX = xPixel - charWidth * 3 / 2 - textTestBounds.width();
                    }
                    canvas.drawText(strVal, textX, textTestBounds.height() / 2 + yInt, textPaint);

                    tickUserPos -= yTickStep;
                }
            }
            // Draw along positive (upward) direction
            else {
                // Get to first y tick within view
                for (tickUserPos = yTickStep; tickUserPos < yMin; tickUserPos += yTickStep) { }

                for (; tickUserPos <= yMax; tickUserPos += yTickStep) {
                    yInt = (int) (viewHeight - (tickUserPos - yMin) * yScale);

                    // Draw gridlines
                    canvas.drawLine(0, yInt, (int) viewWidth, yInt, gridPaint);

                    // Draw tick in axis if applicable
                    if (yAxisDrawn) {
                        canvas.drawLine(xPixel, yInt, xPixel - 5, yInt, axisPaint);
                    }

                    strVal = formatTick(tickUserPos);
                    textPaint.getTextBounds(strVal, 0, strVal.length(), textTestBounds);

                    if (yLabelsRight) {
                        textX = xPixel + charWidth;
                    }
                    else {
                        textX = xPixel - charWidth * 3 / 2 - textTestBounds.width();
                    }
                    canvas.drawText(strVal, textX, textTestBounds.height() / 2 + yInt, textPaint);
                }
            }
        }

        // Draw function curves
        drawFunctions();


        // Draw readout
        if (showReadout && hasValidFunctions()) {
            double readX; // Touched x rounded to the tick resolution
            double intPart;
            // Inverse of toScreenX and toScreenY, applied to the last touch position.
            double canvasX = xMin + (lastTouchX / xScale); // Touched user coordinates
            double canvasY = yMax - (lastTouchY / yScale);

            String formattedStr;

            // Readout precision follows the tick mode. Coarse steps round down to whole numbers.
            // Otherwise it shows tenths for steps 1 and 0.5 (tickMode 0-1), hundredths for 0.25 to
            // 0.05 (2-5), and thousandths below that.
            if (tickMode == -1) { // X tick is 1 or larger

                if (xTickStep >= 10) {
                    readX = Math.floor(canvasX);
                    if (decimalLevel > 11) {
                        readX = Math.floor(readX / 1000) * 1000;
                    } else if (decimalLevel > 8) {
                        readX = Math.floor(readX / 100) * 100;
                    } else if (decimalLevel > 5) {
                        readX = Math.floor(readX / 10) * 10;
                    }
                    formattedStr = String.format("%1.0f", readX);
                }
                else { // Show tenths
                    // Digits are cut toward zero, not rounded. For -2.37: intPart is 2, (int)23.7
                    // - 20 is 3, giving 2.3 and then -2.3.
                    intPart = Math.floor(Math.abs(canvasX));
                    readX = ((int) (Math.abs(canvasX) * 10) - (int) intPart * 10) / 10.0 + intPart;
                    if (canvasX < 0) {
                        readX = -readX;
                    }
                    formattedStr = String.format("%.1f", readX);
                }
            }
            else if (tickMode <=1) { // Show tenths
                intPart = Math.floor(Math.abs(canvasX));
                readX = ((int) (Math.abs(canvasX) * 10) - (int) intPart * 10) / 10.0 + intPart;
                if (canvasX < 0) {
                    readX = -readX;
                }
                formattedStr = String.format("%.1f", readX);
            }
            else if (tickMode <=5) { // Show hundredths
                intPart = Math.floor(Math.abs(canvasX));
                readX = ((int) (Math.abs(canvasX) * 100) - (int) intPart * 100) / 100.0 + intPart;
                if (canvasX < 0) {
                    readX = -readX;
                }
                formattedStr = String.format("%.2f", readX);
            }
            else { // Show thousandths
                intPart = Math.floor(Math.abs(canvasX));
                readX = ((int) (Math.abs(canvasX) * 1000) - (int) intPart * 1000) / 1000.0 + intPart;
                if (canvasX < 0) {
                    readX = -readX;
                }
                formattedStr = String.format("%.3f", readX);
            }

            // Find the function value nearest to the touched point
            double minY = Double.MAX_VALUE, readY = Double.MAX_VALUE;
            // Every function is evaluated at the rounded readX, and the one closest to the touched
            // y wins. A parse error at that x skips the readout entirely.
            for (int i=0; i<functionCount; i++) {
                if (functions[i] == null) {
                    continue;
                }
                double currentY;
                try {
                    currentY = functions[i].evaluateAt(readX);
                } catch (ParseException e) {
                    return;
                }
                double distance = Math.abs(currentY - canvasY);
                if (distance < minY) {
                    readY = currentY;
                    minY = distance;
                }
            }

            // Must be close enough to a function value to display the readout
            if (minY < yTickStep * 1.5) {
                String strVal = "(" + formattedStr + ", " + String.format("%.3f", readY) + ")";
                Rect textRect = new Rect();
                textPaint.getTextBounds(strVal, 0, strVal.length(), textRect);
                float screenX = toScreenX(readX);
                float screenY = toScreenY(readY);
                float boxRight = screenX + 20;

                // The box goes right of the marker if it fits the width, otherwise left. It goes
                // below the marker if 20 px fit above the bottom, otherwise above.
                if (textRect.width() + boxRight < viewWidth) { // Readout to the right of the marker
                    float boxBottom = 20 + screenY;
                    if (boxBottom <= viewHeight) {
                        float readoutTextY = screenY + 15;
                        canvas.drawRect(screenX + 10, readoutTextY - textRect.height(), boxRight + textRect.width(), boxBottom, highlightPaint);
                        canvas.drawText(strVal, 15 + screenX, readoutTextY, textPaint);
                    } else {
                        float readoutTextY = screenY - 5;
                        canvas.drawRect(screenX + 10, readoutTextY - textRect.height(), textRect.width() + boxRight, screenY, highlightPaint);
                        canvas.drawText(strVal, 15 + screenX, readoutTextY, textPaint);
                    }
                }
                else { // Readout to the left of the marker
                    float boxBottom = screenY + 20;
                    float readoutTextY;
                    if (boxBottom <= viewHeight) {
                        readoutTextY = screenY + 15;
                    } else {
                        readoutTextY = screenY - 5;
                        boxBottom = screenY;
                    }
                    canvas.drawRect(screenX - 20 - textRect.width(), readoutTextY - textRect.height(), screenX - 10, boxBottom, highlightPaint);
                    canvas.drawText(strVal, screenX - 15 - textRect.width(), readoutTextY, textPaint);
                }
                // Draw a little "x" and a circle at the point
                canvas.drawLine (screenX - 5, screenY - 5, screenX + 5, screenY + 5, axisPaint);
                canvas.drawLine (screenX + 5, screenY - 5, screenX - 5, screenY + 5, axisPaint);
                canvas.drawCircle (screenX, screenY, 5, axisPaint);
            }

        }

    }


    /**
     * Empty all function slots.
     */
    public final void clearFunctionSlots() {
        // Colors and widths are left as they are; only the slots and count are cleared.
        for (int i=0; i<MAX_FUNCTIONS; i++) {
            functions[i]=null;
        }
        functionCount=0;
    }

    /**
     * Save graph as .png
     *
     * @param outUri Uri of exported .png
     * @return path of the local copy of the file at outUri
     * @throws IOException if export .png open/write/close errors
     */
    public final String exportPng(Uri outUri) throws IOException {

        Context context= MainActivity.instance.getApplicationContext();

        // Saving image as a PNG file
        Bitmap savebitmap;

        // The local copy is taken from outUri before the PNG is written to it.
        File f = copyUriToFile(context, outUri);
        String filePath = f.getPath();

        // Create new bitmap and draw on it instead of the screen
        savebitmap = Bitmap.createBitmap(
                (int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_4444);
        // drawFunctions draws on this field, so it must point at the bitmap before plotting.
        canvas = new Canvas(savebitmap);

        updateScales();

        // Set background color
        canvas.drawRect(0, 0, (float) viewWidth, (float) viewHeight, backgroundPaint);

        // Draw background image
        if (backgroundImageVisible && backgroundBitmap != null) {
            Rect canvasBounds = new Rect();
            canvas.getClipBounds(canvasBounds);
            canvas.drawBitmap(backgroundBitmap, null, canvasBounds, null);
        }

        // Plot functions to off-screen canvas
        drawFunctions();

        // Compress and save; the stream is closed even when writing fails
        try (OutputStream fOut = context.getContentResolver().openOutputStream(outUri)) {
            savebitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);

            fOut.flush();
        }

        // Recomputes scales for the on-screen view after drawing off screen.
        updateScales();

        return filePath;
    }

    /**
     * Format a tick value and remove trailing zeroes from it.
     *
     * @param value The value to format
     */
    public final String formatTick (double value){

        String formattedStr;

        // Very coarse ticks use scientific notation
        if (tickMode == -1 && decimalLevel >= 10) {
            // Gives one decimal of mantissa, e.g. 25000 as "2.5E4".
            DecimalFormat df = new DecimalFormat("0.0E0");
            formattedStr = df.format(value);
        }
        else {

            double digitVal = Math.abs(value) - Math.floor(Math.abs(value));

            // Negligible decimals
            if (digitVal <= 0.001) {
                formattedStr = String.format("%1.0f", value);
            }

            else {
                double thousandths = 1000 * digitVal;

                // Each test checks whether the fraction is whole at that many decimals, and picks
                // the fewest decimals that hold it.
                if (thousandths - Math.floor(thousandths) == 0) { // No decimals beyond third digit
                    double hundredths = 100 * digitVal;

                    if (hundredths - Math.floor(hundredths) == 0) { // No decimals beyond second digit
                        double tenths = digitVal * 10;
                        if (tenths - Math.floor(tenths) == 0) { // Only single digit
                            formattedStr = String.format("%.1f", value);
                        } else {
                            formattedStr = String.format("%.2f", value);
                        }
                    }

                    else {
                        formattedStr = String.format("%.3f", value);
                    }
                }

                else {
                    formattedStr = String.format("%.3f", value);
                }
            }
        }

        // Shave off any trailing zeros
        if (formattedStr.contains(".") && !formattedStr.contains("E")) {
            int numChars = formattedStr.length();
            char lastDigit = formattedStr.charAt(numChars - 1);
            while (lastDigit=='0') {
                formattedStr = formattedStr.substring(0, numChars - 1);
                numChars--;
                lastDigit = formattedStr.charAt(numChars - 1);
            }
        }
        return (formattedStr);
    }

    /**
     * Keep the view dimensions (excluding padding) up to date
     */
    @Override
    public final void onSizeChanged (int w, int h, int oldw, int oldh){
        final int leftPadding = getPaddingLeft();
        final int topPadding = getPaddingTop();
        final int rightPadding = getPaddingRight();
        final int bottomPadding = getPaddingBottom();

        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth() - leftPadding - rightPadding;
        viewHeight = getHeight() - topPadding - bottomPadding;
    }

    /**
     * Handle touches: pan the view and show the readout when the finger is lifted
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (!interactive) return false;

        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastFocusX = ev.getX();
                lastFocusY = ev.getY();
                lastTouchX = lastFocusX; // Equivalent to lastFocus values in this case
                lastTouchY = lastFocusY;
                activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!scaleDetector.isInProgress()) {
                    // Dragging 100 px right at 100 px per unit moves both x bounds 1 unit left.
                    // The y change is added because screen y grows downward.
                    double xChange = (x - lastTouchX) / xScale;
                    double yChange = (y - lastTouchY) / yScale;
                    xMin -= xChange;
                    xMax -= xChange;
                    yMin += yChange;
                    yMax += yChange;
                    // Bounds are changed directly rather than through setBounds, so the zoom locks
                    // do not apply while dragging.
                    updateScales();
                    showReadout = false;
                    invalidate();
                }

                // Updated even during a scale gesture, so panning resumes afterwards without a
                // jump.
                lastTouchX = x;
                lastTouchY = y;

                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                showReadout = true;
                invalidate();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastFocusX = -1;
                    lastFocusY = -1;
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger went down: move the focus to the midpoint
                if (ev.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) != activePointerId) {
                    // Reads the position of pointer index 1 for the new finger.
                    float x = ev.getX(1);
                    float y = ev.getY(1);

                    lastFocusX = (lastFocusX + x)/2;
                    lastFocusY = (lastFocusY + y)/2;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Show or hide the background image
     *
     * @param visible Set bkgd image display visible if true, hidden otherwise
     */
    public void setBkgndimgVisible(boolean visible) {
        backgroundImageVisible = visible;
        invalidate();
    }

    /**
     * Show or hide the coordinate axes.
     *
     * @param visible Set coordinate axes visible if true, hidden otherwise
     */
    public void setCoorVisible(boolean visible) {
        coordinatesVisible = visible;
        invalidate();
    }

}
