/*
 * Dialog button handler that shows a short "Re-edit your function" toast, using the activity as
 * context, and then dismisses the dialog. Which button was pressed is never checked.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.callalor.functionplotter.MainActivity;

public final class ReEditClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ReEditClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity, "Re-edit your function", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
