/*
 * Checks reader settings at two levels: the list's settings screen, which sets the defaults and
 * can push them onto documents already opened, and the reader's own panel, which changes one
 * document. Each check compares a space-joined string built either from the live view (direction,
 * fit mode of the current page, background) or from a stored DocumentState, so a single
 * assertEquals covers all three values. PanelsTest supplies the helpers that open and close
 * documents, open the reader menu and confirm screens through the toolbar.
 */
package com.jalrenor.djvureader;

import static com.jalrenor.djvureader.PanelsTest.closeDocument;
import static com.jalrenor.djvureader.PanelsTest.menu;
import static com.jalrenor.djvureader.PanelsTest.open;
import static com.jalrenor.djvureader.PanelsTest.toolbar;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.jalrenor.colorpicker.ColorPickerDialog;
import com.jalrenor.colorpicker.HueSlider;
import com.jalrenor.colorpicker.SatValPicker;
import com.jalrenor.djvureader.ViewSettings.PagingDirection;
import com.jalrenor.djvureader.browser.FileSource;
import com.jalrenor.pager.PagedLayout;
import com.jalrenor.ui.CheckableItemView;
import com.jalrenor.utils.ImageScaler.ScaleMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Opaque cyan in ARGB; Integer.toHexString renders it as ff00ffff, the value that pickCyan
     * must produce.
     */
    private static final int CYAN = 0xFF00FFFF;
    /**
     * rgb(200, 200, 200) is 0xFFC8C8C8, so the view string shows ffc8c8c8 for a new document after
     * a reset.
     */
    private static final int DEFAULT_BACKGROUND = Color.rgb(200, 200, 200);

    /** Picks full saturation and value at the middle of the hue bar, then confirms. */
    private static void pickCyan(AppDriver app) throws InterruptedException {
        app.tap(R.string.background_color);
        SatValPicker satVal = app.find(SatValPicker.class);
        app.tapAt(satVal, satVal.getWidth() - 1, 1, 1);
        HueSlider hue = app.find(HueSlider.class);
        app.tapAt(hue, hue.getWidth() / 2f, hue.getHeight() / 2f, 1);
        toolbar(app, ColorPickerDialog.class, false);
    }

    private static void listSettings(AppDriver app) {
        toolbar(app, DocumentsController.class, false);
        app.tap(R.string.settings);
    }

    /**
     * Looks up a document's stored state by the key FileSource.fileKey gives for its path in the
     * documents folder.
     */
    private static DocumentState state(String name) {
        return DocumentDataManager.getInstance().getDocumentState(FileSource.fileKey(new File(AppDriver.documentsFolder(), name)));
    }

    /** The open view's paging direction, the current page's fit mode and the background, as "Vertical Height ff00ffff". */
    private static String view(AppDriver app) {
        PagedLayout pager = app.find(PagedLayout.class);
        return pager.getDirection() + " " + ((PageView) pager.getPageView(pager.getPageIndex())).getFitMode() + " "
                + Integer.toHexString(((ColorDrawable) app.find(DocumentView.class).getBackground()).getColor());
    }

    private static String settings(DocumentState s) {
        return s.getPagingDirection() + " " + s.getFitMode() + " " + Integer.toHexString(s.getBackgroundColor());
    }

    /**
     * Titles of the rows whose check mark is visible, in view order; after a reset this gives "Fit
     * screen Horizontal".
     */
    private static String checked(AppDriver app) {
        return app.all(CheckableItemView.class, v -> v.checkView.getVisibility() == View.VISIBLE).stream()
                .map(v -> v.titleView.getText()).collect(Collectors.joining(" "));
    }

    @Test
    public void listSettingsApplyToOpenedResetAndBecomeTheDefaultsOfNewDocuments() throws Exception {
        // Old.djvu is opened and closed once, so it has a stored state before the list settings
        // change.
        AppDriver app = PanelsTest.openSample("Old.djvu");
        closeDocument(app);
        listSettings(app);
        app.tap("Vertical");
        app.tap("Fill screen");
        pickCyan(app);
        // Applying to opened documents writes the chosen settings into Old.djvu's stored state, as
        // the assertion reads back.
        app.tap(R.string.apply_to_opened);
        assertEquals("Vertical Fill ff00ffff", settings(state("Old.djvu")));

        // The reset restores Fit screen and Horizontal. Fit width is then chosen, so a new
        // document opens with Horizontal, Width and the default background.
        app.tap(R.string.reset_settings);
        assertEquals("Fit screen Horizontal", checked(app));
        app.tap("Fit width");
        toolbar(app, ReaderSettingsScreen.class, false);

        AppDriver.copySample(AppDriver.documentsFolder(), "New.djvu");
        open(app, "New.djvu");
        assertEquals("Horizontal Width " + Integer.toHexString(DEFAULT_BACKGROUND), view(app));
        // Resetting the defaults leaves the state already stored for Old.djvu unchanged.
        assertEquals("Vertical Fill ff00ffff", settings(state("Old.djvu")));
    }

    @Test
    public void readerSettingsApplyToTheOpenViewAreKeptAndOnlyTheirChangesBecomeDefaults() throws Exception {
        AppDriver.copySample(AppDriver.documentsFolder(), "Sample.djvu");
        AppDriver app = new AppDriver();
        listSettings(app);
        // Starts from reset defaults and gives Sample.djvu a stored state under them before the
        // default direction becomes Vertical.
        app.tap(R.string.reset_settings);
        toolbar(app, ReaderSettingsScreen.class, false);
        open(app, "Sample.djvu");
        closeDocument(app);
        listSettings(app);
        app.tap("Vertical");
        toolbar(app, ReaderSettingsScreen.class, false);

        open(app, "Sample.djvu");
        menu(app, PanelsTest.SETTINGS);
        // The open document keeps its own Horizontal direction, though the default is now
        // Vertical.
        assertEquals("Fit screen Horizontal", checked(app));
        app.tap("Fit height");
        pickCyan(app);
        toolbar(app, ReaderSettingsScreen.class, false);
        assertEquals("Horizontal Height ff00ffff", view(app));

        closeDocument(app);
        open(app, "Sample.djvu");
        // Reopening shows that the panel's changes were stored for this document.
        assertEquals("Horizontal Height ff00ffff", view(app));

        // The document's changes become defaults; its unchanged direction leaves the default's.
        closeDocument(app);
        AppDriver.copySample(AppDriver.documentsFolder(), "New.djvu");
        open(app, "New.djvu");
        assertEquals("Vertical Height ff00ffff", view(app));
    }
}
