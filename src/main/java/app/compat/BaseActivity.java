package app.compat;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.a_2;
import androidx.activity.result.b_2;
import androidx.fragment.app.D_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity base with result launchers and a fragment manager. Each registered callback's index is
 * the request code its launcher starts with, so the result goes back to the callback that asked.
 */
public class BaseActivity extends Activity {

    public final List<b_2> resultCallbacks = new ArrayList<>();

    public final ActivityResultLauncher registerForActivityResult(D_2 contract, b_2 callback) {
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
        resultCallbacks.get(requestCode).a(new a_2(resultCode, data));
    }

    public final FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
