/*
 * Handles the result of a launched activity, branching on the request code given at construction.
 * Code 0 exports the plot as a PNG to the returned URI. Any other code loads the chosen image as
 * the plot background, saves it through the activity, and persists a preference to show it. Each
 * branch reports success or failure in a short toast. Each branch catches every exception thrown
 * inside its try and replaces it with a generic failure message.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.callalor.functionplotter.MainActivity;
import com.callalor.functionplotter.R;
import com.callalor.functionplotter.advancedmaths.FunctionView;

import java.io.InputStream;

public final class ImageResultCallback implements ActivityResultCallback<ActivityResult> {

    public final int requestCode;
    public final MainActivity activity;

    public ImageResultCallback(MainActivity activity, int requestCode) {
        this.requestCode = requestCode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // Only request code 0 exports. Every other value, including unexpected ones, takes the
        // import branch.
        switch (requestCode) {
            case 0:
                // Only RESULT_OK is acted on. Any other result leaves everything unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Uri uri = result.getData().getData();
                    FunctionView functionView = activity.findViewById(R.id.functionView);

                    try {
                        // The path returned by exportPng is shown in the success toast.
                        String savedPath = functionView.exportPng(uri);
                        Toast.makeText(activity, "Image saved in " + savedPath, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Toast.makeText(activity, "Could not save image!\ninput error!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                // As with export, any result other than RESULT_OK leaves the background unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Uri selectedImageUri = result.getData().getData();

                    FunctionView functionView = activity.findViewById(R.id.functionView);
                    try {
                        Context applicationContext = MainActivity.instance.getApplicationContext();
                        // The returned file is used only for its path, which appears in the toast.
                        // The bitmap itself is decoded straight from the URI below.
                        String filePath = FunctionView.copyUriToFile(applicationContext, selectedImageUri).getPath();
                        InputStream inputStream = applicationContext.getContentResolver().openInputStream(selectedImageUri);
                        // The bitmap goes into a static field on FunctionView. decodeStream
                        // returns null for data it cannot decode, and the background is still made
                        // visible.
                        FunctionView.backgroundBitmap = BitmapFactory.decodeStream(inputStream);
                        functionView.setBkgndimgVisible(true);
                        inputStream.close();
                        Toast.makeText(activity, "Loading image " + filePath, Toast.LENGTH_SHORT).show();
                        activity.saveBackgroundImage();
                        // Written only after saveBackgroundImage returns. commit writes
                        // synchronously, so the flag is stored before the callback ends.
                        SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences("com.tabelmaguid.functionplotter", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("SHOW_BACKGROUNDIMG", true);
                        editor.commit();
                    } catch (Exception ex) {
                        Toast.makeText(activity, "Could not load image!\ninput error!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
