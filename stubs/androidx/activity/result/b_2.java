// Stand-in for androidx's ActivityResultCallback (outside code): a(result) takes the result.
package androidx.activity.result;

public interface b_2 {
    void a(Object result);
}
