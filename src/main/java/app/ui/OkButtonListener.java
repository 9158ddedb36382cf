package app.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog whose Ok button was pressed.
 */
public final class OkButtonListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
