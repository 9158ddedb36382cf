package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.callalor.functionplotter.MainActivity;
import com.callalor.functionplotter.advancedmaths.FunctionView;

import app.formula.ParseException;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles Enter in the function input: parses the text into the plot view, and on success stores
 * and saves it. On failure it shows the parse message in the shared error dialog and clears the
 * stored text.
 */
public final class EnterKeyListener implements View.OnKeyListener {

    public final FunctionView functionView;
    public final MainActivity activity;

    public EnterKeyListener(MainActivity act, FunctionView functionView) {
        this.activity = act;
        this.functionView = functionView;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every Enter event decrements inputMode before the test, and input is processed only once
        // it reaches 0 or below. After an error sets it to 2, the first Enter event only brings it
        // to 1, and the next one is processed.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && ((--MainActivity.inputMode) <= 0)) {
            final String userInput = ((EditText) v).getText().toString();
            AtomicReference<String> errorMsg = new AtomicReference<>("");
            try {
                functionView.setFunctionsAndReset(userInput);
            } catch (ParseException pe) {
                errorMsg.set(pe.message);
            }
            if (errorMsg.get() == "") {
                MainActivity.functionText = userInput;
                activity.saveFunction();
                MainActivity.inputMode = 0;
                MainActivity.presetIndex = 0;
            } else {
                MainActivity.errorDialogBuilder.setMessage(errorMsg.get());
                MainActivity.errorDialogBuilder.create().show();
                MainActivity.functionText = "";
                // Setting 2 here makes the next Enter event, which would bring it to 1, be
                // ignored.
                MainActivity.inputMode = 2;
                functionView.resetView();
            }
        }
        // Returning false lets the EditText still apply its default key handling.
        return false;
    }
}
