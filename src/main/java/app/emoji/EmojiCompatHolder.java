/*
 * Lazily builds one shared EmojiCompat under a lock on the singleton, so concurrent first calls
 * create it only once. Later calls return that same object, whatever Context they pass.
 */
package app.emoji;

import android.content.Context;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiCompatHolder {
    public EmojiCompat emojiCompat = null;

    public static final EmojiCompatHolder INSTANCE = new EmojiCompatHolder();

    public static EmojiCompat getEmojiCompat(Context cxt) {
        synchronized (INSTANCE) {
            if (INSTANCE.emojiCompat == null) {
                // Falls back to the given context only when it has no application context, because
                // the cached object outlives the caller.
                if (cxt.getApplicationContext() != null) {
                    cxt = cxt.getApplicationContext();
                }
                INSTANCE.emojiCompat = new EmojiCompat(cxt, 1);
            }
            return INSTANCE.emojiCompat;
        }
    }
}
