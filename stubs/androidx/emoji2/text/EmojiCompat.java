// Stand-in for androidx's EmojiCompat (outside code): it keeps the context and the mode it is
// built with, and draws no emoji.
package androidx.emoji2.text;

import android.content.Context;

public final class EmojiCompat {
    public final Context context;
    public final int mode;

    public EmojiCompat(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }
}
