// Stand-in for androidx's ActivityResultCallback (outside code): takes the result.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
