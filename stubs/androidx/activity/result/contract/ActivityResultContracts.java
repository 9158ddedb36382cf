// Stand-in for androidx's activity result contracts (outside code). StartActivityForResult is the
// only one there is here: app.compat.BaseActivity starts the launched intent and hands the result
// code and data back.
package androidx.activity.result.contract;

public final class ActivityResultContracts {

    public static final class StartActivityForResult {
    }
}
