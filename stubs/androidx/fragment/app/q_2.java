// Stand-in for androidx's Fragment (outside code), handing on to Android's own fragment:
// u(Bundle) runs on create, v(inflater, container) makes the view, f holds the arguments and h()
// is the host activity.
package androidx.fragment.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class q_2 extends Fragment {
    public Bundle f;

    public void u(Bundle savedInstanceState) {
    }

    public abstract View v(LayoutInflater inflater, ViewGroup container);

    public final Activity h() {
        return getActivity();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f = getArguments();
        u(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return v(inflater, container);
    }
}
