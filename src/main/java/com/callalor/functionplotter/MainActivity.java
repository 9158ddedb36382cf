package com.callalor.functionplotter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.callalor.functionplotter.advancedmaths.FunctionView;

import app.common.ActionClickListener;
import app.compat.BaseActivity;
import app.formula.ParseException;
import app.ui.AboutDialogFragment;
import app.ui.ClearClickListener;
import app.ui.EnterKeyListener;
import app.ui.ImageResultCallback;
import app.ui.InstructionsDialogFragment;
import app.ui.ReEditClickListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Main screen with the function editor and plot. It restores the stored function, background image
 * and bounds, and opens the function list and the document pickers. Much of its state is public
 * and static, so it outlives any single instance.
 */
public class MainActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    public final ActivityResultLauncher<Intent> saveFileLauncher;
    public final ActivityResultLauncher<Intent> openFileLauncher;

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, and
     * initialising the final fields in the constructor ensures that. The two launchers differ only
     * in the integer passed to ImageResultCallback.
     */
    public MainActivity() {
        saveFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ImageResultCallback(this, 0));
        openFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ImageResultCallback(this, 1));
    }

    // Input mode
    public static byte inputMode;

    // The function definition as a text string
    public static String functionText = "x + sin x";

    // Starting function selection
    public static int presetIndex = -1;

    // Static reference to MainActivity
    public static MainActivity instance;

    // Error message dialog builder
    public static AlertDialog.Builder errorDialogBuilder;

    // First start flag
    public static boolean firstStart = true;

    /**
     * presetIndex and functionText are static and survive recreation of the activity within one
     * process. So the stored function file is read only while presetIndex is still -1, and later
     * creations reuse the static values.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Lets save an instance to the activity
	instance = this;
	// Call the layout
	setContentView(R.layout.activity_main);

	// Create an error message dialog box
	errorDialogBuilder = new AlertDialog.Builder(this);
	errorDialogBuilder.setTitle("Function typing error").setCancelable(true).setNegativeButton("Ok",
		new ReEditClickListener(this));

	// Get references to the GUI elements
	EditText functionEdit;

	functionEdit = findViewById(R.id.functionInput);
	FunctionView functionView;
	functionView = findViewById(R.id.functionView);

	// presetIndex is -1 on the first start. It becomes 0 once a stored
	// function has been loaded.
	if (presetIndex == -1) {
	    // Load the function from the stored file
	    FileInputStream fStream = null;
	    try {
		fStream = openFileInput("StoredFunction.txt");
		InputStreamReader fStreamReader = new InputStreamReader(fStream);
		BufferedReader buffReader = new BufferedReader(fStreamReader);

		// Only the first line is read back, and saveFunction writes the text without a line
		// terminator. An empty file yields null, so functionText keeps its current value.
		String storedfunctionText = buffReader.readLine();
		if (storedfunctionText != null)
		    functionText = storedfunctionText;
	    } catch (FileNotFoundException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    } finally {
		if (fStream != null) {
		    try {
			fStream.close();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
	    }
	    // If there is no function text, reset the view, otherwise set
	    // presetIndex to 0
	    if (functionText == "") {
		functionView.resetView();
	    } else {
		presetIndex = 0;
	    }
	}

	// Check if there is a stored background image and use it
	functionView = findViewById(R.id.functionView);
	FileInputStream fStream = null;

	try {
	    fStream = openFileInput("StoredBackground.png");
	    FunctionView.backgroundBitmap = BitmapFactory.decodeStream(fStream);
	    functionView.setBkgndimgVisible(true);
	} catch (FileNotFoundException e) {
	    // A missing file leaves no bitmap. The visibility set here is overridden by the
	    // SHOW_BACKGROUNDIMG preference further down.
	    FunctionView.backgroundBitmap = null;
	    functionView.setBkgndimgVisible(true);
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    if (fStream != null) {
		try {
		    fStream.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}

	// If presetIndex = 0 => take function and bounds values from saved
	// function or stored preferences
	if (presetIndex == 0) {
	    functionEdit.setText(functionText);
	    try {
		functionView.setFunctionsAndReset(functionText);
	    } catch (ParseException e) {
	    }
	} else {
	    // Initialize bounds and function string content and display
	    loadPreset: {
	    double lXmin, lXmax, lYmin, lYmax;
	    // These nine bound sets are repeated twice in onMenuItemClick, for loading an example and
	    // for reset, and all three tables must match. The order here is xmin, xmax, ymin, ymax,
	    // while setViewport takes left, right, bottom, top.
	    switch (presetIndex) {

	    case 1:
		lXmin = -1.5;
		lXmax = 1.5;
		lYmin = -1.5;
		lYmax = 1.5;
		functionText = getResources().getString(R.string.exampleFunction1);
		break;

	    case 2:
		lXmin = -1.5;
		lXmax = 1.5;
		lYmin = -1.5;
		lYmax = 2.0;
		functionText = getResources().getString(R.string.exampleFunction2);
		break;

	    case 3:
		lXmin = -1.0;
		lXmax = 10.0;
		lYmin = -5.0;
		lYmax = 10.0;
		functionText = getResources().getString(R.string.exampleFunction3);
		break;

	    case 4:
		lXmin = -30.0;
		lXmax = 30.0;
		lYmin = -30.0;
		lYmax = 30.0;
		functionText = getResources().getString(R.string.exampleFunction4);
		break;

	    case 5:
		lXmin = -1.2;
		lXmax = 1.2;
		lYmin = -0.5;
		lYmax = 1.5;
		functionText = getResources().getString(R.string.exampleFunction5);
		break;

	    case 6:
		lXmin = -15.0;
		lXmax = 15.0;
		lYmin = -25.0;
		lYmax = 5.0;
		functionText = getResources().getString(R.string.exampleFunction6);
		break;

	    case 7:
		lXmin = -5.0;
		lXmax = 5.0;
		lYmin = -3.0;
		lYmax = 15.0;
		functionText = getResources().getString(R.string.exampleFunction7);
		break;

	    case 8:
		lXmin = -3.0;
		lXmax = 15.0;
		lYmin = -1.0;
		lYmax = 9.0;
		functionText = getResources().getString(R.string.exampleFunction8);
		break;

	    case 9:
		lXmin = -1.8;
		lXmax = 1.8;
		lYmin = -1.1;
		lYmax = 1.1;
		functionText = getResources().getString(R.string.exampleFunction9);
		break;

	    default:
		functionView.resetBounds();
		functionView.invalidate();
		// The labelled break skips setFunctionsWithBounds, whose bound variables are unassigned on
		// this path. The editor text and inputMode below are still set.
		break loadPreset;
	    }
	    try {
		functionView.setFunctionsWithBounds(functionText, lXmin, lXmax, lYmin, lYmax);
	    } catch (ParseException e) {
	    }
	    }
	    functionEdit.setText(functionText);
	    inputMode = 0;
	}
	// Load and apply the preferences
	SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.tabelmaguid.functionplotter", MODE_PRIVATE);
	// The same preferences file name is used in onCreate, onMenuItemClick, onStart and onStop, and
	// all of them must agree.
	functionView.setCoorVisible(prefs.getBoolean("SHOW_COORDINATES", true));

	// The background image is stored as a file
	functionView.setBkgndimgVisible(prefs.getBoolean("SHOW_BACKGROUNDIMG", false));

	// View-based OnKeyListener for the RETURN/Enter key of the input key
	// pad to compute the function. This listener is added to the
	// functionEdit entry.
	functionEdit.setOnKeyListener(new EnterKeyListener(this, functionView));

	// Attach onClick listeners to buttons
	ImageButton clearFunctionEdit = findViewById(R.id.clearFunctionEditButton);
	clearFunctionEdit.setOnClickListener(new ClearClickListener(this, functionEdit, functionView));

	// Listener for the options button view to display and
	// populate the pop-up menu
	ImageButton optionsButton = findViewById(R.id.optionsMenuButton);
	optionsButton.setOnClickListener(new ActionClickListener(this));
    }

    // Menu bar button responses
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
	EditText functionEdit = findViewById(R.id.functionInput);
	FunctionView functionView = findViewById(R.id.functionView);
	int itemId = item.getItemId();
	double left, right, top, bottom;

	// Take action based on the selected menu item
	switch (itemId) {
	case R.id.action_example_1:
	    // Load and display first example
	    functionText = getResources().getString(R.string.exampleFunction1);
	    functionEdit.setText(functionText);
	    inputMode = 0;
	    try {
		functionView.setFunctionsAndReset(functionText);
	    } catch (ParseException e) {
	    }
	    // The preset number recorded here selects the bounds that action_reset restores, and it
	    // stops onStop from saving bounds.
	    presetIndex = 1;
	    left = -1.5;
	    right = 1.5;
	    bottom = -1.5;
	    top = 1.5;
	    break;

	case R.id.action_example_2:
	    // Load and display second example
	    functionText = getResources().getString(R.string.exampleFunction2);
	    functionEdit.setText(functionText);
	    inputMode = 0;
	    try {
		functionView.setFunctionsAndReset(functionText);
	    } catch (ParseException e) {
	    }
	    presetIndex = 2;
	    left = -1.5;
	    right = 1.5;
	    bottom = -1.5;
	    top = 2.0;
	    break;

	case R.id.action_example_3:
	    // Load and display third example
	    functionText = getResources().getString(R.string.exampleFunction3);
	    functionEdit.setText(functionText);
	    inputMode = 0;
	    try {
		functionView.setFunctionsAndReset(functionText);
	    } catch (ParseException e) {
	    }
	    presetIndex = 3;
	    left = -1.0;
	    right = 10.0;
	    bottom = -5.0;
	    top = 10.0;
	    break;

	case R.id.action_example_4:
	    // Load and display fourth example
	    functionText = getResources().getString(R.string.exampleFunction4);
	    functionEdit.setText(functionText);
	    inputMode = 0;
	    try {
		functionView.setFunctionsAndReset(functionText);
	    } catch (ParseException e) {
	    }
	    presetIndex = 4;
	    left = -30.0;
	    right = 30.0;
	    bottom = -30.0;
	    top = 30.0;
	    break;

	case R.id.action_example_5:
	    // Load and display 5th example
	    functionText = getResources().getString(R.string.exampleFunction5);
	    functionEdit.setText(functionText);
	    inputMode = 0;
	    try {
		functionView.setFunctionsAndReset(functionText);
	    } catch (ParseException e) {
	    }
	    presetIndex = 5;
	    left = -1.2;
	    right = 1.2;
	    bottom = -0.5;
	    top = 1.5;
	    break;

	case R.id.action_example_6:
	    // Load and display 6th example
	    functionText = getResources().getString(R.string.exampleFunction6);
	    functionEdit.setText(functionText);
	    inputMode = 0;
	    try {
		functionView.setFunctionsAndReset(functionText);
	    } catch (ParseException e) {
	    }
	    presetIndex = 6;
	    left = -15.0;
	    right = 15.0;
	    bottom = -25.0;
	    top = 5.0;
	    break;

	case R.id.action_example_7:
	    // Load and display 7th example
	    functionText = getResources().getString(R.string.exampleFunction7);
	    functionEdit.setText(functionText);
	    inputMode = 0;
	    try {
		functionView.setFunctionsAndReset(functionText);
	    } catch (ParseException e) {
	    }
	    presetIndex = 7;
	    left = -5.0;
	    right = 5.0;
	    bottom = -3.0;
	    top = 15.0;
	    break;

	case R.id.action_example_8:
	    // Load and display 8th example
	    functionText = getResources().getString(R.string.exampleFunction8);
	    functionEdit.setText(functionText);
	    inputMode = 0;
	    try {
		functionView.setFunctionsAndReset(functionText);
	    } catch (ParseException e) {
	    }
	    presetIndex = 8;
	    left = -3.0;
	    right = 15.0;
	    bottom = -1.0;
	    top = 9.0;
	    break;

	case R.id.action_example_9:
	    // Load and display 9th example
	    functionText = getResources().getString(R.string.exampleFunction9);
	    functionEdit.setText(functionText);
	    inputMode = 0;
	    try {
		functionView.setFunctionsAndReset(functionText);
	    } catch (ParseException e) {
	    }
	    presetIndex = 9;
	    left = -1.8;
	    right = 1.8;
	    bottom = -1.1;
	    top = 1.1;
	    break;

	case R.id.action_about:
	    // Show about dialogue box
	    AboutDialogFragment aboutFragment = new AboutDialogFragment();
	    aboutFragment.show(getSupportFragmentManager(), "description dialog");
	    return true;

	case R.id.action_instructions:
	    // Show instructions
	    InstructionsDialogFragment instructionsFragment = new InstructionsDialogFragment();
	    instructionsFragment.show(getSupportFragmentManager(), "instructions dialog");
	    return true;

	case R.id.action_functionlist:

	    // Save the functions and display parameters and set the flag that
	    // restores them when returning to this activity.
	    for (int i = 0; i < 10; i++) {
		// Each slot's function, colour and stroke width is parked in the saved arrays,
		// and onRestart copies them back. The two loops must move the same fields in opposite
		// directions, and both assume at least 10 slots.
		FunctionView.savedFunctions[i] = FunctionView.functions[i];
		FunctionView.savedColors[i] = FunctionView.functionColors[i];
		FunctionView.savedStrokeWidths[i] = FunctionView.functionStrokeWidths[i];
		// While the list activity is open, every slot is drawn in blue with stroke width 5.
		FunctionView.functionColors[i] = Color.BLUE;
		FunctionView.functionStrokeWidths[i] = 5.0f;
	    }
	    functionView.savedFunctionCount = functionView.functionCount;
	    // onRestart restores the parked values only while functionListOpen is true, and clears it
	    // once that is done.
	    FunctionView.functionListOpen = true;
	    // savedAsymptoteLeftFound and savedAsymptoteRightFound hold the two asymptote flags
	    // meanwhile; onRestart copies them back the other way.
	    FunctionView.savedAsymptoteLeftFound = FunctionView.asymptoteLeftFound;
	    FunctionView.savedAsymptoteRightFound = FunctionView.asymptoteRightFound;
	    // Launch the functionListActivity
	    Intent intent = new Intent(this, functionListActivity.class);
	    startActivity(intent);
	    return true;

	case R.id.action_reset:
	    // Reset viewing area
	    switch (presetIndex) {
	    case 1:
		left = -1.5;
		right = 1.5;
		bottom = -1.5;
		top = 1.5;
		break;
	    case 2:
		left = -1.5;
		right = 1.5;
		bottom = -1.5;
		top = 2.0;
		break;
	    case 3:
		left = -1.0;
		right = 10.0;
		bottom = -5.0;
		top = 10.0;
		break;
	    case 4:
		left = -30.0;
		right = 30.0;
		bottom = -30.0;
		top = 30.0;
		break;
	    case 5:
		left = -1.2;
		right = 1.2;
		bottom = -0.5;
		top = 1.5;
		break;
	    case 6:
		left = -15.0;
		right = 15.0;
		bottom = -25.0;
		top = 5.0;
		break;
	    case 7:
		left = -5.0;
		right = 5.0;
		bottom = -3.0;
		top = 15.0;
		break;
	    case 8:
		left = -3.0;
		right = 15.0;
		bottom = -1.0;
		top = 9.0;
		break;
	    case 9:
		left = -1.8;
		right = 1.8;
		bottom = -1.1;
		top = 1.1;
		break;
	    default:
		// With no example loaded (presetIndex 0 or -1), reset falls back to resetBounds. Returning
		// early avoids setViewport with unassigned bounds.
		functionView.resetBounds();
		functionView.invalidate();
		return true;
	    }
	    functionView.setViewport(left, right, bottom, top);
	    return true;

	case R.id.action_coordinates:
	    // Toggle display of coordinates
	    functionView.setCoorVisible(!item.isChecked());
	    // The check mark is read back from the view's static flag after the call, so it shows the
	    // state the view ended up in.
	    item.setChecked(FunctionView.coordinatesVisible);
	    // And save it to the shared preferences
	    SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.tabelmaguid.functionplotter", MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = prefs.edit();
	    prefsEditor.putBoolean("SHOW_COORDINATES", FunctionView.coordinatesVisible);
	    // commit writes synchronously, so the value is stored before the handler returns.
	    prefsEditor.commit();
	    return true;

	case R.id.action_backgroundimage:
	    // Toggle background image view
	    functionView.setBkgndimgVisible(!item.isChecked());
	    item.setChecked(FunctionView.backgroundImageVisible);
	    // And save it to the shared preferences
	    prefs = getApplicationContext().getSharedPreferences("com.tabelmaguid.functionplotter", MODE_PRIVATE);
	    prefsEditor = prefs.edit();
	    prefsEditor.putBoolean("SHOW_BACKGROUNDIMG", FunctionView.backgroundImageVisible);
	    prefsEditor.commit();
	    return true;

	case R.id.action_backgroundimage_select:
	    // Load a new background image
	    Intent takefileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
	    takefileIntent.setType("image/*");
	    Intent intentChooser = Intent.createChooser(takefileIntent, "Choose a file");
	    openFileLauncher.launch(intentChooser);
	    return true;

	case R.id.action_backgroundimage_remove:
	    // Remove background image
	    functionView.setBkgndimgVisible(false);
	    // Visibility is switched off, the bitmap dropped, then visibility switched back on,
	    // leaving the flag set with no bitmap.
	    FunctionView.backgroundBitmap = null;
	    functionView.setBkgndimgVisible(true);
	    // And update the stored file
	    saveBackgroundImage();
	    return true;

	case R.id.action_background_save:
	    // Save a PNG file
	    Intent savefileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
	    savefileIntent.setType("image/png");
	    savefileIntent.addCategory(Intent.CATEGORY_OPENABLE);
	    // The suggested name is the current time in milliseconds plus ".png", so repeated saves
	    // propose distinct names. The user can still change it in the picker.
	    String pngFilename = System.currentTimeMillis() + ".png";
	    savefileIntent.putExtra(Intent.EXTRA_TITLE, pngFilename);
	    intentChooser = Intent.createChooser(savefileIntent, "Save a PNG file");
	    saveFileLauncher.launch(intentChooser);
	    return true;

	default:
	    return false;
	}
	// If a function gets loaded set new bounds and display the function
	functionView.setViewport(left, right, bottom, top);
	// Only the nine example cases reach this line, and all of them assign the four bounds. It runs
	// after setFunctionsAndReset, so the example bounds take precedence.
	return true;
    }

    // Update the view based on list of functions changes if we return to the
    // main activity from the list of functions activity
    @Override
    public final void onRestart() {
	super.onRestart();

	FunctionView functionView = findViewById(R.id.functionView);
	// Only the function list menu action sets this, so an ordinary restart leaves the current
	// functions untouched.
	if (FunctionView.functionListOpen) {
	    for (int i = 0; i < 10; i++) {
		FunctionView.functionColors[i] = FunctionView.savedColors[i];
		FunctionView.functionStrokeWidths[i] = FunctionView.savedStrokeWidths[i];
		FunctionView.functions[i] = FunctionView.savedFunctions[i];
	    }
	    functionView.functionCount = functionView.savedFunctionCount;
	    FunctionView.asymptoteLeftFound = FunctionView.savedAsymptoteLeftFound;
	    FunctionView.asymptoteRightFound = FunctionView.savedAsymptoteRightFound;
	    functionView.invalidate();
	    FunctionView.functionListOpen = false;
	}
    }

    // Recall bounds that should be the same in all use cases on start
    @Override
    public final void onStart() {

	// firstStart is static, so stored bounds are applied once per process, not on every start.
	// This runs before super.onStart.
	if (firstStart) {
	    // get shared preferences
	    SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.tabelmaguid.functionplotter", MODE_PRIVATE);

	    // With nothing stored, both axes default to -5..5; Double.valueOf accepts the leading plus
	    // sign. Strings written by onStop, such as "-2.5", read back unchanged.
	    String sXmin = prefs.getString("MIN_X", "-5");
	    String sXmax = prefs.getString("MAX_X", "+5");
	    String sYmin = prefs.getString("MIN_Y", "-5");
	    String sYmax = prefs.getString("MAX_Y", "+5");

	    FunctionView functionView = findViewById(R.id.functionView);

	    double xmin = Double.valueOf(sXmin);
	    double xmax = Double.valueOf(sXmax);
	    double ymin = Double.valueOf(sYmin);
	    double ymax = Double.valueOf(sYmax);
	    functionView.zoomOutLimited = false;
	    functionView.zoomInLimited = false;
	    FunctionView.savedXMin = xmin;
	    functionView.xMin = xmin;
	    FunctionView.savedXMax = xmax;
	    functionView.xMax = xmax;
	    FunctionView.savedYMin = ymin;
	    functionView.yMin = ymin;
	    FunctionView.savedYMax = ymax;
	    functionView.yMax = ymax;
	    FunctionView.boundsSaved = true;
	    firstStart = false;
	}
	super.onStart();
    }

    // Store the bounds on stop
    @Override
    public final void onStop() {
	// Save display parameters if presetIndex = 0 only
	if (presetIndex == 0) {
	    // Bounds are saved only for a function restored from the stored file (presetIndex 0).
	    // After an example (1 to 9) is chosen, the previously stored bounds are kept.
	    FunctionView functionView = findViewById(R.id.functionView);
	    SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.tabelmaguid.functionplotter", MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = prefs.edit();
	    prefsEditor.putString("MIN_X", Double.toString(functionView.xMin));
	    prefsEditor.putString("MAX_X", Double.toString(functionView.xMax));
	    prefsEditor.putString("MIN_Y", Double.toString(functionView.yMin));
	    prefsEditor.putString("MAX_Y", Double.toString(functionView.yMax));
	    prefsEditor.commit();
	}
	super.onStop();
    }

    // Store the background image to a file
    public final void saveBackgroundImage() {
	// Save the background image if it exists
	FileOutputStream fStream = null;
	try {
	    // MODE_PRIVATE truncates the file, so with no bitmap an empty file is left behind.
	    // BitmapFactory.decodeStream returns null for it on the next onCreate.
	    fStream = openFileOutput("StoredBackground.png", MODE_PRIVATE);
	    // PNG is lossless, so the quality value 90 has no effect.
	    if (FunctionView.backgroundBitmap != null)
		FunctionView.backgroundBitmap
			.compress(android.graphics.Bitmap.CompressFormat.PNG, 90, fStream);
	    fStream.flush();
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    if (fStream != null) {
		try {
		    fStream.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    // Save the main function to a file. If the function text is empty, the
    // stored file is emptied.
    public final void saveFunction() {
	FunctionView functionView = findViewById(R.id.functionView);
	FileOutputStream fStream = null;

	// Nothing is written unless the view holds a valid function, so the stored text stays as it
	// was.
	if (functionView.hasValidFunctions()) {
	    try {
		fStream = openFileOutput("StoredFunction.txt", MODE_PRIVATE);
		// Save function only
		if (functionText == "") {
		    FileWriter fwriter = new FileWriter(fStream.getFD());
		    fwriter.write("");
		    fwriter.flush();
		    fwriter.close();
		} else {
		    // getBytes uses the platform default charset, and the InputStreamReader in onCreate
		    // reads with that same default.
		    fStream.write(functionText.getBytes());
		}
	    } catch (FileNotFoundException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    } finally {
		if (fStream != null) {
		    try {
			fStream.close();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
	    }
	}
    }
}
