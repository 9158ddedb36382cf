package app.compat;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity base with result launchers and a fragment manager. Each registered callback's index is
 * the request code its launcher starts with, so the result goes back to the callback that asked.
 */
public class BaseActivity extends Activity {

    public final List<ActivityResultCallback<ActivityResult>> resultCallbacks = new ArrayList<>();

    public final ActivityResultLauncher<Intent> registerForActivityResult(
            ActivityResultContracts.StartActivityForResult contract, ActivityResultCallback<ActivityResult> callback) {
        final int requestCode = resultCallbacks.size();
        resultCallbacks.add(callback);
        return new ActivityResultLauncher<Intent>() {
            @Override
            public void launch(Intent intent) {
                startActivityForResult(intent, requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultCallbacks.get(requestCode).onActivityResult(new ActivityResult(resultCode, data));
    }

    public final FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
