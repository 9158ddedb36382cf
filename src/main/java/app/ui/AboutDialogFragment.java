package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;

import app.compat.BaseDialogFragment;

import com.callalor.functionplotter.R;

public class AboutDialogFragment extends BaseDialogFragment {

	/**
	 * Builds the about dialog from R.layout.dialog_about, with a fixed title and a single positive
	 * button handled by OkButtonListener.
	 */
	@Override
	public final Dialog onCreateDialog() {

		// The builder takes the host activity, so the dialog follows that activity's theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
		// Get the layout inflater
		LayoutInflater inflater = getHostActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(inflater.inflate(R.layout.dialog_about, null))
		// Add action buttons
				.setTitle("About Grapher Lite")
				.setPositiveButton("Ok", new OkButtonListener());
		return builder.create();
	}

}
