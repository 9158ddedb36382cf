/*
 * On click, empties the static function text and the input field, saves through the activity, and
 * refocuses the field. It also resets the static input mode to 0, resets the plot view and sets
 * the preset index to -1.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.callalor.functionplotter.MainActivity;
import com.callalor.functionplotter.advancedmaths.FunctionView;

public final class ClearClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final EditText editText;
    public final FunctionView functionView;

    public ClearClickListener(MainActivity activity, EditText editText, FunctionView functionView) {
        this.activity = activity;
        this.editText = editText;
        this.functionView = functionView;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.functionText = "";
        this.editText.setText("");
        this.activity.saveFunction();
        this.editText.requestFocusFromTouch();
        MainActivity.inputMode = 0;
        this.functionView.resetView();
        MainActivity.presetIndex = -1;
    }
}
