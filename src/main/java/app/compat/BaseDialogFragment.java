/*
 * Lets subclasses build their dialog without the saved-state bundle, and gives them their host
 * activity through getHostActivity().
 */
package app.compat;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog fragment whose dialog comes from the no-argument onCreateDialog().
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract Dialog onCreateDialog();

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return onCreateDialog();
    }

    public final Activity getHostActivity() {
        return getActivity();
    }
}
