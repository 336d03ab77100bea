/*
 * Exercises how documents get into the library: importing picked files from storage, refused
 * storage permission, files and content URIs sent by other apps, list rows with details, thumbnail
 * and reading progress, and the toolbar menu's support and ad entries. Each test starts a fresh
 * AppDriver and reaches menus through the toolbar's right button. Permission prompts are answered
 * by replaying a result into onRequestPermissionsResult, and waitFor polls for work the app
 * finishes in the background. Sender serves a shared attachment over a content URI.
 */
package com.jalrenor.djvureader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;
import com.jalrenor.colorpicker.RoundedImageView;
import com.jalrenor.colorpicker.SplitProgressView;
import com.jalrenor.colorpicker.ValueSlider;
import com.jalrenor.djvureader.browser.FileItem;
import com.jalrenor.presenter.ToolbarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /** The sending app: names its attachment and hands out a descriptor, as a mail app's provider does. */
    public static class Sender extends ContentProvider {
        /**
         * Set by the test before the provider is registered. openFile reads it on every call, so
         * it must name an existing file or ParcelFileDescriptor.open throws FileNotFoundException.
         */
        static File file;
        /**
         * Keeps the last cursor handed out, so the test can later check that the app closed it.
         */
        static Cursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single row holds one value, so MatrixCursor accepts it only for a one-column
            // projection. Selection, arguments and order are ignored, and every URI gets the same
            // name.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Mail.djvu"});
            Sender.cursor = cursor;
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/vnd.djvu";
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

    /** Starts the app on an empty library and answers No to the sample offer. */
    private static AppDriver start() {
        AppDriver app = new AppDriver();
        app.tap(android.R.string.no);
        return app;
    }

    /** The toolbar's right button: "more" on the list, import in the storage browser. */
    private static View rightButton(AppDriver app) {
        return AppDriver.first(app.find(ToolbarView.class).getRightView(), ImageButton.class);
    }

    private static void tapRight(AppDriver app) {
        rightButton(app).performClick();
        app.settle();
    }

    /** Answers the pending permission prompt as the user does. */
    private static void answer(AppDriver app, boolean grant) {
        // A permission request must already have been made; otherwise there is no recorded request
        // to answer.
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // One result entry is sent, which fits a request for a single permission, and settle lets
        // the app react to it.
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        app.settle();
    }

    private static File volume() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    @Test
    public void importFromStorageCopiesThePickedFilesWithProgressAndListsThem() throws Exception {
        File books = new File(volume(), "Books");
        books.mkdirs();
        File a = AppDriver.copySample(books, "a.djvu");
        AppDriver.copySample(books, "b.djvu");
        AppDriver.copySample(books, ".hidden.djvu");
        AppDriver app = start();
        tapRight(app);
        app.tap(R.string.import_files);
        answer(app, true);
        app.tap(R.string.external_storage);
        // Books holds three files, the hidden one included, and a row must read "3 items"; inside
        // Books the dot-prefixed file must not be listed.
        assertNotNull(app.text("3 items"));
        app.tap("Books");
        assertNull(app.text(".hidden.djvu"));
        app.tap("a.djvu");
        app.tap("b.djvu");
        // Clicked without settling, so the import message can be waited for while the copy is
        // still running.
        rightButton(app).performClick();
        assertTrue(app.waitFor(() -> app.text(R.string.import_message) != null));
        assertTrue(app.waitFor(() -> app.text("b.djvu") != null && app.text(R.string.import_message) == null));
        assertNotNull(app.text("a.djvu"));
        // File.list has no set order, so the names are sorted before comparing; only the two
        // picked files may have been copied.
        String[] names = AppDriver.documentsFolder().list();
        Arrays.sort(names);
        assertEquals("[a.djvu, b.djvu]", Arrays.toString(names));
        File copy = new File(AppDriver.documentsFolder(), "a.djvu");
        assertEquals(a.length(), copy.length());
        boolean[] done = {false};
        // Copies the imported file into the folder it already sits in. The test then only requires
        // that the copy finishes and the file keeps its length.
        FileCopier.getInstance().startCopy(null, Arrays.asList(new FileItem(copy.getPath(), false, 0, null)), copy.getParent(), new FileCopier.ProgressListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFinished(boolean cancelled) {
                done[0] = true;
            }
        });
        assertTrue(app.waitFor(() -> done[0]));
        assertEquals(a.length(), copy.length());
    }

    @Test
    public void deniedStoragePermissionShowsTheStorageAlerts() {
        AppDriver app = start();
        tapRight(app);
        app.tap(R.string.import_files);
        answer(app, false);
        // Refusing shows the alert and closes the menu, so its import entry is gone.
        assertNotNull(app.text(R.string.external_storage_permissions_alert));
        assertNull(app.text(R.string.import_files));

        // This authority has no provider set up in this test. After a refusal the storage alert
        // must show, and nothing may land in the documents folder.
        AppDriver viewer = new AppDriver(new Intent(Intent.ACTION_VIEW, Uri.parse("content://mail.attachments/1")));
        answer(viewer, false);
        assertNotNull(viewer.text(R.string.storage_permissions_alert));
        assertEquals(0, AppDriver.documentsFolder().list().length);
    }

    @Test
    public void documentsSentByAnotherAppAreImportedAndOpened() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File sent = AppDriver.copySample(volume(), "Sent.djvu");
        AppDriver app = new AppDriver(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sent)));
        assertTrue(app.waitFor(() -> AppTest.pageShown(app, 0)));
        // The sent file is copied into the library under its own name with the same length, not
        // only opened where it lies.
        assertEquals(sent.length(), new File(AppDriver.documentsFolder(), "Sent.djvu").length());

        Sender.file = AppDriver.copySample(RuntimeEnvironment.getApplication().getFilesDir(), "attachment");
        Robolectric.setupContentProvider(Sender.class, "mail.attachments");
        AppDriver mail = new AppDriver(new Intent(Intent.ACTION_VIEW, Uri.parse("content://mail.attachments/42")));
        assertTrue(mail.waitFor(() -> AppTest.pageShown(mail, 0)));
        // The copy takes its name from the provider's query. Its length matches the first sent
        // file because both are copies of the same sample.
        assertEquals(sent.length(), new File(AppDriver.documentsFolder(), "Mail.djvu").length());
        assertTrue(Sender.cursor.isClosed());
        // A further resume after the intent was handled must not leave the activity handling it.
        mail.activity.onResume();
        assertFalse(mail.activity.isHandlingIntent());
    }

    @Test
    public void rowsShowDetailsThumbnailAndReadingProgress() throws Exception {
        File sub = new File(AppDriver.documentsFolder(), "Sub");
        sub.mkdirs();
        new File(sub, "x").createNewFile();
        new File(sub, "y").createNewFile();
        File book = AppDriver.copySample(AppDriver.documentsFolder(), "Book.djvu");
        AppDriver app = new AppDriver();
        assertNotNull(app.text("2 items"));
        // The details line joins the size in bytes and the modification date, formatted as
        // two-digit day, two-digit month and four-digit year in the default locale.
        String date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(book.lastModified()));
        assertNotNull(app.text(book.length() + " b, " + date));
        // The first page (400x300), scaled, is the file's icon; the folder keeps its square one.
        assertTrue(app.waitFor(() -> app.all(RoundedImageView.class, v -> {
            // The image is read by reflection from the private field; anything other than a
            // BitmapDrawable counts as no thumbnail.
            Object image = ReflectionHelpers.getField(v, "image");
            Bitmap bitmap = image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
            // Only a 4:3 image passes: a 400-pixel-wide bitmap must be 300 high. A square icon of
            // side 96 gives 72 and fails, so exactly one row may show a page thumbnail.
            return bitmap != null && Math.round(bitmap.getWidth() * 0.75f) == bitmap.getHeight();
        }).size() == 1));

        // Read to the last page through the reader menu's slider, then close the reader.
        app.tap("Book.djvu");
        assertTrue(app.waitFor(() -> AppTest.pageShown(app, 0)));
        // A tap at the page centre brings up the reader menu that holds the slider.
        app.tapAt(app.root(), 160, 235, 1);
        View slider = app.find(ValueSlider.class);
        int w = slider.getWidth(), y = slider.getHeight() / 2;
        // Drags from the left edge through the middle to the last pixel, which must leave the
        // reader on page index 2.
        app.touch(slider, MotionEvent.ACTION_DOWN, 1, y);
        app.touch(slider, MotionEvent.ACTION_MOVE, w / 2, y);
        app.touch(slider, MotionEvent.ACTION_MOVE, w - 1, y);
        app.touch(slider, MotionEvent.ACTION_UP, w - 1, y);
        assertTrue(app.waitFor(() -> AppTest.pageShown(app, 2)));
        app.activity.onBackPressed();
        app.settle();
        assertNotNull(app.text("Book.djvu"));
        SplitProgressView bar = app.find(SplitProgressView.class);
        assertEquals(1f, (float) ReflectionHelpers.getField(bar, "progress"), 0f);
        View row = bar;
        while (!(row instanceof DocumentItemView)) {
            row = (View) row.getParent();
        }
        long timers = LibraryTest.timerThreads();
        ((DocumentItemView) row).bind(new FileItem(sub.getPath(), true, 0, null), false);
        // Rebinding the same row to a folder must reset its reading bar to 0.
        assertEquals(0f, (float) ReflectionHelpers.getField(bar, "progress"), 0f);
        ((DocumentItemView) row).bind(new FileItem(sub.getPath(), true, 0, null), false);
        // Binding the same folder twice must leave just one extra Timer thread, so no second
        // watcher stays running. waitFor allows for threads that start or end late.
        assertTrue(app.waitFor(() -> LibraryTest.timerThreads() == timers + 1));
    }

    @Test
    public void supportMailAndRemoveAdsThatStaysWhileUnpaid() {
        AppDriver app = start();
        assertNull(app.find(AdView.class));
        tapRight(app);
        app.tap(R.string.support);
        // The support entry starts a SENDTO mail intent. Its subject names the app and its
        // version, and its text must mention the API version.
        Intent mail = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@reader.example", mail.getDataString());
        assertEquals("DjVu Reader 1.0.7", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("API Version: 35"));

        tapRight(app);
        app.tap(R.string.disable_ads);
        tapRight(app);
        // Choosing Disable ads once neither removes the entry from the menu nor adds an ad view.
        assertNotNull(app.text(R.string.disable_ads));
        assertNull(app.find(AdView.class));
    }
}
