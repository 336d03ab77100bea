/*
 * Presenter for the reader's control overlay: a close button in the toolbar, a radial menu of six
 * actions and a bottom bar that holds a page slider, the current chapter title and a page counter.
 * When created, it reads the document's stored state from DocumentDataManager to set the initial
 * page, the chapter list and the bookmark icon. Every user action is forwarded to a
 * ControllerListener, except typing a bookmark title, which goes through an input dialog first.
 * Dragging the slider updates only the labels here, and the final page is reported when the drag
 * ends. The toolbar, bottom bar and menu are exposed so that CircularRevealAnimator can animate
 * them.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.colorpicker.ValueSlider;
import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.presenter.AlertDialog;
import com.jalrenor.presenter.BasePresenter;
import com.jalrenor.presenter.ToolbarView;
import com.jalrenor.theme.BodyView;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.DimensionUtils;

import java.util.LinkedList;
import java.util.List;

public class DocumentController extends BasePresenter {

    /**
     * These are the callbacks for each control. The controller performs none of these actions
     * itself; it only reports them with itself as the source.
     */
    public interface ControllerListener {

        void onSettings(DocumentController controller);

        void onPageSelected(DocumentController controller, int page);

        void onBookmarkAdd(DocumentController controller, String text);

        void onSearch(DocumentController controller);

        void onContents(DocumentController controller);

        void onPreviews(DocumentController controller);

        void onBookmarks(DocumentController controller);

        void onClose(DocumentController controller);

        void onMenuClicked(DocumentController controller);

        void onBookmarkRemove(DocumentController controller);
    }

    private final String title;
    /**
     * This is the key used to look up this document's state in DocumentDataManager.
     */
    private final String signature;
    private final GraphicDocument document;
    private final ControllerListener listener;
    private List<? extends OutlineEntry> chapters;
    private RadialMenuView circularMenu;
    private TextView chapterTitleView;
    private TextView pageNumberView;
    private ValueSlider pageSlider;
    private RelativeLayout bottomBarLayout;

    /**
     * Only stores its arguments; all views are built later in onCreated.
     */
    public DocumentController(String signature, GraphicDocument document, String title, ControllerListener listener) {
        super(9);
        this.document = document;
        this.signature = signature;
        this.title = title;
        this.listener = listener;
    }

    /**
     * Builds the whole view tree and sets the initial labels. getCircularMenu and
     * getControlsBottomBar return null until this has run.
     */
    @Override
    protected void onCreated() {
        super.onCreated();

        setTitle(title);

        setToolbarLeftButton(R.drawable.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose(DocumentController.this);
            }
        });

        // A state must already be stored for signature; a null result fails on the next line.
        // Chapters and bookmarks are read only here, so later changes appear only in a newly
        // created controller.
        DocumentState documentState = DocumentDataManager.getInstance().getDocumentState(signature);
        this.chapters = documentState.getChapters();

        int currentPage = documentState.getPage();
        // Captured once as final, so both the bookmark icon and whether the action adds or removes
        // stay fixed for this controller's lifetime, even after the listener changes the
        // bookmarks.
        final boolean isBookmarked = isPageBookmarked(documentState);

        // The menu receives the actions in this list order: settings, search, contents, previews,
        // bookmarks, then add or remove bookmark.
        LinkedList<ItemAction> actions = new LinkedList<ItemAction>();
        actions.add(new ItemAction(R.drawable.settings, new ItemAction.ActionCallback() {

            @Override
            public void execute() {
                listener.onSettings(DocumentController.this);
            }
        }));
        actions.add(new ItemAction(R.drawable.search, new ItemAction.ActionCallback() {

            @Override
            public void execute() {
                listener.onSearch(DocumentController.this);
            }
        }));
        actions.add(new ItemAction(R.drawable.contents, new ItemAction.ActionCallback() {

            @Override
            public void execute() {
                listener.onContents(DocumentController.this);
            }
        }));
        actions.add(new ItemAction(R.drawable.previews, new ItemAction.ActionCallback() {

            @Override
            public void execute() {
                listener.onPreviews(DocumentController.this);
            }
        }));
        actions.add(new ItemAction(R.drawable.bookmarks, new ItemAction.ActionCallback() {

            @Override
            public void execute() {
                listener.onBookmarks(DocumentController.this);
            }
        }));
        int bookmarkResId = isBookmarked ? R.drawable.remove_bookmark : R.drawable.add_bookmark;
        actions.add(new ItemAction(bookmarkResId, new ItemAction.ActionCallback() {

            @Override
            public void execute() {
                // Removing needs no input, but adding first asks for a title. Cancelling the
                // dialog does nothing, and confirming passes the typed text to onBookmarkAdd.
                if (isBookmarked) {
                    listener.onBookmarkRemove(DocumentController.this);
                } else {
                    AlertDialog alertDialog = AlertDialog.createInputWithResIds(R.string.input_bookmark_title, 0,
                        null, new AlertDialog.InputCallback() {

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onInputConfirmed(String text) {
                                listener.onBookmarkAdd(DocumentController.this, text);
                            }
                        });
                    // The dialog is pushed as a child controller over this one.
                    pushController(alertDialog);
                }
            }
        }));

        Context viewContext = getContext();

        // A tap on the menu background, outside any item, is reported as onMenuClicked.
        this.circularMenu = new RadialMenuView(viewContext, actions, new RadialMenuView.BackgroundClickListener() {

            @Override
            public void onBackgroundClick() {
                listener.onMenuClicked(DocumentController.this);
            }
        });

        this.bottomBarLayout = new RelativeLayout(viewContext);

        int toolbarHeight = ToolbarView.getDefaultHeight();
        int bottomBarHeight = DimensionUtils.dpToPx(40.0f);

        // The vertical stack has three parts: a spacer of half the slider height, the menu taking
        // all remaining height through weight 1, then the bottom area. With a 40 dp slider, the
        // spacer is 20 dp and the bottom area is the toolbar height plus 20 dp.
        LinearLayout rootLayout = new LinearLayout(viewContext);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(new Space(viewContext), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomBarHeight / 2));
        rootLayout.addView(circularMenu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        rootLayout.addView(bottomBarLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeight + bottomBarHeight / 2));

        // onValueChanged only refreshes the counter and chapter title during a drag. The listener
        // hears about the page once, in onSlideEnd, with the slider's final value.
        this.pageSlider = new ValueSlider(viewContext, new ValueSlider.SliderListener() {

            @Override
            public void onSlideStart(final ValueSlider slider) {
            }

            @Override
            public void onValueChanged(ValueSlider slider,
                                       final int newValue) {
                showPage(newValue);
            }

            @Override
            public void onSlideEnd(ValueSlider slider) {
                listener.onPageSelected(DocumentController.this, slider.getValue());
            }
        });
        int padding = Theme.getInstance().getPadding();

        this.pageSlider.setMinValue(0);
        // Slider values are zero-based page indexes; for example, a 12-page document gives the
        // range 0 to 11.
        this.pageSlider.setMaxValue(this.document.getPageCount() - 1);
        this.pageSlider.setValue(currentPage, false);
        this.pageSlider.setTrackMargin(padding);
        this.pageSlider.setLeftTrackColor(Theme.getInstance().getSecondaryColor());
        this.pageSlider.setThumbColor(Theme.getInstance().getSecondaryColor());
        this.pageSlider.setRightTrackColor(Theme.getInstance().getTitleColor());

        LinearLayout barLayout = new LinearLayout(viewContext);
        barLayout.setOrientation(LinearLayout.HORIZONTAL);
        barLayout.setBackgroundColor(Theme.getInstance().getPrimaryColor());

        RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The coloured bar starts half a slider height below the top of the bottom area, and the
        // slider is placed at the top of that area. With a 40 dp slider, the bar begins at 20 dp,
        // so the slider straddles the bar's upper edge.
        barLayoutParams.setMargins(0, bottomBarHeight / 2, 0, 0);
        bottomBarLayout.addView(barLayout, barLayoutParams);
        bottomBarLayout.addView(pageSlider, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomBarHeight));

        this.chapterTitleView = new BodyView(viewContext);
        this.chapterTitleView.setTextColor(Theme.getInstance().getTitleColor());

        this.pageNumberView = new BodyView(viewContext);
        this.pageNumberView.setTextColor(Theme.getInstance().getTitleColor());

        // Across the bar: padding, then the chapter title taking all leftover width, then padding,
        // the page counter sized to its text, and padding.
        barLayout.addView(new Space(viewContext), new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
        barLayout.addView(chapterTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        barLayout.addView(new Space(viewContext), new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));
        barLayout.addView(this.pageNumberView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        barLayout.addView(new Space(viewContext), new LinearLayout.LayoutParams(padding, LinearLayout.LayoutParams.MATCH_PARENT));

        setView(rootLayout);

        // The counter and title are filled for the stored page before any slider movement.
        showPage(currentPage);
    }

    /**
     * Back does the same as the close button and reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        listener.onClose(this);
        return true;
    }

    public RadialMenuView getCircularMenu() {
        return this.circularMenu;
    }

    /**
     * Returns the toolbar provided by the base presenter rather than a view built here.
     */
    public View getControlsToolbar() {
        return getToolbar();
    }

    public View getControlsBottomBar() {
        return this.bottomBarLayout;
    }

    /**
     * Counter reads "page+1/count", e.g. page 0 of 12 shows "1/12". chapters must be non-null. If
     * no entry matches, chapterTitle stays null and the title view is cleared.
     */
    private void showPage(int page) {
        String currentPageStr = String.valueOf(page + 1);
        int pageCount = document.getPageCount();
        String text = currentPageStr + "/" + String.valueOf(pageCount);
        this.pageNumberView.setText(text);
        // Shows the title of the last chapter that starts at or before the page
        String chapterTitle = null;
        // Relies on the chapters being sorted by ascending page, because the loop stops at the
        // first entry past the page. For example, chapters starting at pages 0, 5 and 9 with page
        // 7 give the title of the chapter at 5.
        for (OutlineEntry entry : this.chapters) {
            if (entry.getPage() > page) {
                break;
            }
            chapterTitle = entry.getTitle();
        }
        this.chapterTitleView.setText(chapterTitle);
    }

    /**
     * Matches a bookmark position against the stored page, not the slider's page. A null bookmark
     * list gives false.
     */
    private boolean isPageBookmarked(DocumentState state) {
        LinkedList<? extends TitleEntry> bookmarks = state.getBookmarks();
        if (bookmarks != null) {
            int currentPage = state.getPage();
            for (TitleEntry e : bookmarks) {
                if (e.getPosition() == currentPage) {
                    return true;
                }
            }
        }
        return false;
    }



}
