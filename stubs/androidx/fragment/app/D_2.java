// Stand-in for androidx's activity result contract (outside code). Kind 2 is "start an activity
// for a result", the only kind there is here: app.compat.BaseActivity starts the launched intent
// and hands the result code and data back.
package androidx.fragment.app;

public final class D_2 {
    public D_2(int kind) {
    }
}
