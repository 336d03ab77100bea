/*
 * Each test copies samples into the documents folder, starts a fresh AppDriver, and works the list
 * only through visible controls. These are the toolbar's right button, each row's own menu button,
 * dialog buttons found by label, and the selection bar. Results are checked both on screen and on
 * disk. Folder watchers are checked by counting java.util.Timer threads, which the JDK names
 * "Timer-" followed by a number.
 */
package com.jalrenor.djvureader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.jalrenor.djvureader.browser.FileSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The Documents list: the sample offer on the first empty start, folders, and renaming, moving,
 * deleting and selecting items.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /** The right toolbar button of the top-most list ("more", or the picker's checkmark). */
    private static ImageButton toolbarButton(AppDriver app) {
        // The right view is a ViewSwitcher, so only its currently shown child holds the button in
        // use.
        ViewSwitcher right = (ViewSwitcher) app.find(DocumentsController.class).getToolbar().getRightView();
        return AppDriver.first(right.getCurrentView(), ImageButton.class);
    }

    private static void click(AppDriver app, View view) {
        // performClick fires the listener even on a disabled view, so this check keeps a test from
        // acting through a button the user could not press.
        assertTrue(view.isEnabled());
        view.performClick();
        app.settle();
    }

    /** Opens the toolbar menu and picks an entry. */
    private static void menu(AppDriver app, int entry) {
        click(app, toolbarButton(app));
        app.tap(entry);
    }

    /** Opens a row's own menu and picks an entry. */
    private static void rowMenu(AppDriver app, String name, int entry) {
        View row = app.text(name);
        // Climbs from the name's text view to its row; the row's first ImageButton opens its menu.
        while (!(row instanceof DocumentItemView)) {
            row = (View) row.getParent();
        }
        click(app, AppDriver.first(row, ImageButton.class));
        app.tap(entry);
    }

    private static void input(AppDriver app, String text, int button) {
        app.find(EditText.class).setText(text);
        app.tap(button);
    }

    private static boolean barEnabled(AppDriver app, int res) {
        View view = app.text(res);
        // A label is usually not clickable itself, so the first clickable ancestor is the bar
        // button whose enabled state counts.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view.isEnabled();
    }

    /** Live watcher threads: each folder watcher polls on a Timer of its own. */
    static long timerThreads() {
        // Counts every live thread in the JVM, so callers compare against a count taken just
        // before.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void sampleOfferYesCopiesTheSampleWithAProgressDialog() throws Exception {
        AppDriver app = new AppDriver();
        assertNotNull(app.text(R.string.documents_empty_files_message));
        assertNotNull(app.text(R.string.add_samples_message));
        // Climbs to the clickable dialog button and clicks it without settling, so the import
        // message can be seen while the copy runs.
        View yes = app.text(android.R.string.yes);
        while (!yes.isClickable()) {
            yes = (View) yes.getParent();
        }
        yes.performClick();
        assertTrue(app.waitFor(() -> app.text(R.string.import_message) != null));
        assertTrue(app.waitFor(() -> app.text("DjVu Sample Document.djvu") != null && app.text(R.string.import_message) == null));
        try (InputStream in = app.activity.getResources().openRawResource(R.raw.djvu_sample_document)) {
            File copy = new File(AppDriver.documentsFolder(), "DjVu Sample Document.djvu");
            // The copy must match the raw resource byte for byte.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void sampleIsOfferedOnlyOnTheFirstEmptyStart() throws Exception {
        File sample = AppDriver.copySample(AppDriver.documentsFolder(), "Sample.djvu");
        // With a file already present, the offer is not shown.
        assertNull(new AppDriver().text(R.string.add_samples_message));
        sample.delete();
        AppDriver app = new AppDriver();
        // Emptied again, this start still offers the sample. No copies nothing, and the next empty
        // start doesn't ask again.
        app.tap(android.R.string.no);
        assertNull(app.text(R.string.import_message));
        assertEquals(0, AppDriver.documentsFolder().list().length);
        assertNull(new AppDriver().text(R.string.add_samples_message));
    }

    @Test
    public void folderIsCreatedOnceOpenedAndLeft() throws Exception {
        AppDriver.copySample(AppDriver.documentsFolder(), "Sample.djvu");
        AppDriver app = new AppDriver();
        menu(app, R.string.create_folder);
        input(app, "Books", R.string.create);
        assertTrue(app.waitFor(() -> app.text("Books") != null));
        assertTrue(new File(AppDriver.documentsFolder(), "Books").isDirectory());
        menu(app, R.string.create_folder);
        input(app, "Books", R.string.create);
        // Asking for a name that already exists ends in a dialog answered with OK.
        app.tap(android.R.string.ok);
        long timers = timerThreads();
        app.tap("Books");
        assertNotNull(app.text(R.string.empty_files_message));
        assertNull(app.text("Sample.djvu"));
        // Opening the folder starts exactly one watcher Timer. Leaving it must end that thread,
        // which can happen later, hence the wait.
        assertEquals(timers + 1, timerThreads());
        app.activity.onBackPressed();
        app.settle();
        assertNotNull(app.text(R.string.documents));
        assertNotNull(app.text("Sample.djvu"));
        assertTrue(app.waitFor(() -> timerThreads() == timers));
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesATakenName() throws Exception {
        File docs = AppDriver.documentsFolder();
        AppDriver.copySample(docs, "Sample.djvu");
        AppDriver.copySample(docs, "Other.djvu");
        AppDriver app = new AppDriver();
        rowMenu(app, "Sample.djvu", R.string.rename);
        // The rename field starts with the name without its extension.
        assertEquals("Sample", app.find(EditText.class).getText().toString());
        input(app, "Other", R.string.rename);
        // Other is taken, so the dialog is dismissed and Sample.djvu must still exist.
        app.tap(android.R.string.ok);
        assertTrue(new File(docs, "Sample.djvu").exists());
        rowMenu(app, "Sample.djvu", R.string.rename);
        input(app, "Renamed", R.string.rename);
        // The extension is put back, so typing Renamed gives Renamed.djvu.
        assertTrue(app.waitFor(() -> app.text("Renamed.djvu") != null && app.text("Sample.djvu") == null));
        assertTrue(new File(docs, "Renamed.djvu").exists());
    }

    @Test
    public void rowMenuMovesThroughThePickerAndDeletesAfterConfirming() throws Exception {
        File docs = AppDriver.documentsFolder();
        File books = new File(docs, "Books");
        books.mkdir();
        AppDriver.copySample(docs, "Sample.djvu");
        File other = AppDriver.copySample(docs, "Other.djvu");
        AppDriver app = new AppDriver();
        String key = FileSource.fileKey(other);
        // A stored state for Other lets the test check that deleting the file removes it too.
        DocumentDataManager.getInstance().createDocumentState(key);

        rowMenu(app, "Sample.djvu", R.string.move);
        // The move picker doesn't list other documents, and its checkmark stays disabled until a
        // destination folder is opened.
        assertNull(app.text("Other.djvu"));
        assertFalse(toolbarButton(app).isEnabled());
        app.tap("Books");
        click(app, toolbarButton(app));
        assertTrue(app.waitFor(() -> app.text("Sample.djvu") == null && new File(books, "Sample.djvu").exists()));

        rowMenu(app, "Other.djvu", R.string.delete);
        // Cancel leaves the file alone; only the confirmed delete removes the file, its row and
        // its stored state.
        app.tap(android.R.string.cancel);
        assertTrue(other.exists());
        rowMenu(app, "Other.djvu", R.string.delete);
        app.tap(R.string.delete);
        assertTrue(app.waitFor(() -> app.text("Other.djvu") == null && !other.exists()
                && DocumentDataManager.getInstance().getDocumentState(key) == null));
    }

    @Test
    public void selectionModeBottomBarMovesAndDeletesTheSelected() throws Exception {
        File docs = AppDriver.documentsFolder();
        File books = new File(docs, "Books");
        books.mkdir();
        File inner = AppDriver.copySample(books, "Inner.djvu");
        AppDriver.copySample(docs, "Sample.djvu");
        AppDriver.copySample(docs, "Other.djvu");
        AppDriver app = new AppDriver();
        String key = FileSource.fileKey(inner);
        DocumentDataManager.getInstance().createDocumentState(key);

        menu(app, R.string.select);
        app.tap("Books");
        // Selecting the folder and pressing the toolbar button leaves selection mode without the
        // move bar; the folder then opens on a tap as usual.
        click(app, toolbarButton(app));
        assertNull(app.text(R.string.move));
        app.tap("Books");
        assertNotNull(app.text("Inner.djvu"));
        app.activity.onBackPressed();
        app.settle();
        menu(app, R.string.select);
        // A fresh selection mode starts with nothing selected, so both bar buttons stay disabled
        // until a row is picked.
        assertFalse(barEnabled(app, R.string.delete) || barEnabled(app, R.string.move));
        app.tap("Sample.djvu");
        assertTrue(barEnabled(app, R.string.delete) && barEnabled(app, R.string.move));
        app.tap(R.string.move);
        app.tap("Books");
        click(app, toolbarButton(app));
        assertTrue(app.waitFor(() -> app.text("Sample.djvu") == null && app.text(R.string.move) == null));
        assertTrue(new File(books, "Sample.djvu").exists());

        menu(app, R.string.select);
        app.tap("Books");
        app.tap("Other.djvu");
        // The first tap is the bar's delete; the second confirms it in the dialog.
        app.tap(R.string.delete);
        app.tap(R.string.delete);
        // Deleting the Books folder also drops the stored state of the document inside it, and the
        // library ends empty on disk.
        assertTrue(app.waitFor(() -> app.text(R.string.documents_empty_files_message) != null
                && DocumentDataManager.getInstance().getDocumentState(key) == null));
        assertEquals(0, docs.list().length);
    }
}
