/*
 * Checks under Robolectric that EmojiCompatHolder hands out one shared EmojiCompat, built on the
 * application context even when an activity asks first.
 */
package app.emoji;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import androidx.emoji2.text.EmojiCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiCompatHolderTest {

    @Test
    public void oneSharedInstanceBuiltFromTheApplicationContext() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Application application = RuntimeEnvironment.getApplication();

        // Because the activity asks first, the holder must still store the application context.
        // The second request, made through the application, must return the same object.
        EmojiCompat first = EmojiCompatHolder.getEmojiCompat(activity);
        assertSame(application, first.context);
        assertSame(first, EmojiCompatHolder.getEmojiCompat(application));
    }
}
