// Stand-in for androidx's activity result contract (outside code). Kind 2 is "start an activity
// for a result", the only kind that app.compat.BaseActivity serves.
package androidx.fragment.app;

public final class D_2 {
    public final int kind;

    public D_2(int kind) {
        this.kind = kind;
    }
}
