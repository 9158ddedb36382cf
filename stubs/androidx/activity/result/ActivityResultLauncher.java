// Stand-in for androidx's ActivityResultLauncher (outside code): starts what was registered with
// the input given. app.compat.BaseActivity makes the launchers.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
