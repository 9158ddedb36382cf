package com.callalor.functionplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.callalor.functionplotter.advancedmaths.FunctionView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackgroundImageTest {

    /** Stands in for the document picker: serves the files of one folder by name. */
    public static class PickerProvider extends ContentProvider {
        /**
         * Set in start() before the provider is created. openFile resolves a URI's last segment
         * against this folder, so an absent name such as "missing.png" fails to open.
         */
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers only DISPLAY_NAME, taken from the URI's last segment, whatever projection is
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens in the mode the caller requests, so the same provider serves reads for picked
            // images and writes for the saved plot.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG, including documents that are written rather than read.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A fresh folder for each test; its root goes to the provider.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        PickerProvider.folder = folder.getRoot();
        // Registers the provider under "picker", the authority of the URIs built in pickDocument.
        Robolectric.buildContentProvider(PickerProvider.class).create("picker");
        Screen.newProcess();
        controller = Screen.start();
        activity = controller.get();
    }

    /** Picks the menu item, checks the picker it starts, and hands back the result. */
    private void pickDocument(int itemId, String action, String type, int resultCode, String name) {
        Screen.pick(activity, itemId);
        // The activity starts a chooser whose EXTRA_INTENT holds the picker intent. The asserts
        // check that intent's action and MIME type.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, picker.getAction());
        assertEquals(type, picker.getType());
        // Feeds back a result whose data URI points into the provider. Idling the main looper lets
        // work posted by the result handler finish before the asserts.
        shadowOf(activity).receiveResult(chooser, resultCode,
                new Intent().setData(Uri.parse("content://picker/" + name)));
        ShadowLooper.idleMainLooper();
    }

    private void pickImage() throws Exception {
        // A 4 x 3 all-green bitmap written as green.png, so width, height and colour can be
        // checked after decoding.
        Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "green.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickDocument(R.id.action_backgroundimage_select, Intent.ACTION_OPEN_DOCUMENT, "image/*",
                Activity.RESULT_OK, "green.png");
    }

    private boolean shownPreference() {
        // Reads the stored visibility flag, defaulting to false when it was never written.
        return activity.getSharedPreferences("com.tabelmaguid.functionplotter", 0)
                .getBoolean("SHOW_BACKGROUNDIMG", false);
    }

    @Test
    public void pickedImageIsShownStoredAndComesBack() throws Exception {
        pickImage();

        // After the pick, several things must hold. The image is decoded into
        // FunctionView.backgroundBitmap and marked visible. It is copied into the files directory
        // under its display name and again as StoredBackground.png. The plot drawn at (5, 5) shows
        // green.
        assertEquals(4, FunctionView.backgroundBitmap.getWidth());
        assertEquals(Color.GREEN, FunctionView.backgroundBitmap.getPixel(1, 1));
        assertTrue(FunctionView.backgroundImageVisible);
        assertTrue(shownPreference());
        assertTrue(new File(activity.getFilesDir(), "green.png").isFile());
        Bitmap stored = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "StoredBackground.png").getPath());
        assertEquals(3, stored.getHeight());
        assertEquals(Color.GREEN, Screen.draw(Screen.plot(activity)).getPixel(5, 5));

        // After teardown and a new start, the bitmap and its visibility must come back from what
        // was stored.
        controller.pause().stop().destroy();
        Screen.newProcess();
        activity = Screen.start().get();
        assertEquals(4, FunctionView.backgroundBitmap.getWidth());
        assertTrue(FunctionView.backgroundImageVisible);
    }

    @Test
    public void imageCanBeHiddenShownAndRemoved() throws Exception {
        pickImage();
        assertTrue(Screen.menu(activity).getMenu().findItem(R.id.action_backgroundimage).isChecked());

        // The same item toggles visibility: while hidden, the plot draws white and the menu check
        // is cleared.
        Screen.pick(activity, R.id.action_backgroundimage);
        assertFalse(FunctionView.backgroundImageVisible);
        assertFalse(shownPreference());
        assertEquals(Color.WHITE, Screen.draw(Screen.plot(activity)).getPixel(5, 5));
        assertFalse(Screen.menu(activity).getMenu().findItem(R.id.action_backgroundimage).isChecked());

        Screen.pick(activity, R.id.action_backgroundimage);
        assertTrue(FunctionView.backgroundImageVisible);
        assertTrue(shownPreference());

        // Removal clears the bitmap and leaves StoredBackground.png reading as empty, and the plot
        // goes back to white.
        Screen.pick(activity, R.id.action_backgroundimage_remove);
        assertNull(FunctionView.backgroundBitmap);
        assertEquals("", Screen.read(activity, "StoredBackground.png"));
        assertEquals(Color.WHITE, Screen.draw(Screen.plot(activity)).getPixel(5, 5));
    }

    @Test
    public void plotIsSavedAsAPngOfItsSize() throws Exception {
        // Creates the file that the provider opens for writing when the plot is saved.
        File saved = folder.newFile("plot.png");
        FunctionView plot = Screen.plot(activity);

        pickDocument(R.id.action_background_save, Intent.ACTION_CREATE_DOCUMENT, "image/png",
                Activity.RESULT_OK, "plot.png");

        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(png);
        // The PNG's size equals the view's size, truncated to whole pixels.
        assertEquals((int) plot.viewWidth, png.getWidth());
        assertEquals((int) plot.viewHeight, png.getHeight());
        // The toast names plot.png under the app's files directory, not the picked document.
        assertEquals("Image saved in " + new File(activity.getFilesDir(), "plot.png").getPath(),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledOrUnreadablePicksChangeNothing() {
        // A cancelled pick loads nothing and shows no toast.
        pickDocument(R.id.action_backgroundimage_select, Intent.ACTION_OPEN_DOCUMENT, "image/*",
                Activity.RESULT_CANCELED, "green.png");
        assertNull(FunctionView.backgroundBitmap);
        assertNull(ShadowToast.getLatestToast());

        // An OK result for an absent file loads nothing and leaves the flag unset, and the toast
        // reports the failed load.
        pickDocument(R.id.action_backgroundimage_select, Intent.ACTION_OPEN_DOCUMENT, "image/*",
                Activity.RESULT_OK, "missing.png");
        assertNull(FunctionView.backgroundBitmap);
        assertFalse(shownPreference());
        assertEquals("Could not load image!\ninput error!", ShadowToast.getTextOfLatestToast());
    }
}
