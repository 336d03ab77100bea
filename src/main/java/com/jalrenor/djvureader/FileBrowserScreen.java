/*
 * Lists the entries of one Source as a multi-selection list, where folders open a nested screen of
 * the same kind instead of being selected. onCreated builds the toolbar and list, then loads
 * fileSource.list(), sorts it and drops names that start with a dot. The list callbacks then read
 * that files list by position. Picking a folder pushes a new screen over the child source and
 * hands it the same listener, so every level reports to one FileSelectionListener. The toolbar's
 * import button sends the checked files with their source to that listener, and it is enabled only
 * while something is selected.
 */
package com.jalrenor.djvureader;

import android.view.View;

import com.jalrenor.app.AppContext;
import com.jalrenor.djvureader.browser.FileItem;
import com.jalrenor.djvureader.browser.Source;
import com.jalrenor.djvureader.browser.StorageItem;
import com.jalrenor.djvureader.browser.StorageSource;
import com.jalrenor.pager.FixedHeightSelectionList;
import com.jalrenor.pager.SelectionList;
import com.jalrenor.pager.SelectionList.SelectableItem;
import com.jalrenor.pager.SelectionList.SelectionMode;
import com.jalrenor.presenter.BasePresenter;
import com.jalrenor.theme.Theme;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FileBrowserScreen extends BasePresenter implements FileItemView.ItemCheckListener, FixedHeightSelectionList.ItemHeightListener {
    public interface FileSelectionListener {
        void onFilesSelected(Source source, List<FileItem> items);

        void onCloseRequested();
    }

    /**
     * listView and files are set in onCreated. The position-based callbacks index into files, so
     * row i on screen is files.get(i) after sorting and filtering.
     */
    private FixedHeightSelectionList<FileItemView> listView;
    private Source fileSource;
    /**
     * Dereferenced on import and on back press, so setListener must be called before either can
     * happen.
     */
    private FileSelectionListener listener;
    private List<FileItem> files;

    public FileBrowserScreen() {
        // Default root: browses device storage through a StorageSource built on the application
        // context.
        this(new StorageSource(AppContext.getContext()));
    }

    public FileBrowserScreen(Source fileSource) {
        super();
        this.fileSource = fileSource;
    }

    private void openFolder(FileItem item) {
        // The child source is opened from this one. The new screen takes the same listener and
        // closes its own source in onRemoved.
        Source source = fileSource.open(item);
        FileBrowserScreen controller = new FileBrowserScreen(source);
        controller.setListener(listener);
        pushController(controller);
    }

    private void importSelected() {
        List<FileItem> selected = new LinkedList<>();
        // Selected list indices map straight into files, which holds the same sorted and filtered
        // order shown on screen.
        for (Integer i : listView.getSelectedIndices()) {
            selected.add(files.get(i));
        }
        listener.onFilesSelected(fileSource, selected);
    }

    private void updateToolbarButton() {
        // Import is enabled only while at least one row is selected.
        boolean enabled = listView.getSelectedIndices().size() != 0;
        setToolbarRightButtonEnabled(enabled);
    }

    @Override
    public int getItemHeight(SelectionList list) {
        return Theme.getInstance().getRowHeight();
    }

    // Folders are not selectable: the selection change is undone and the folder is opened instead.
    public void deselectAndOpen(SelectionList<FileItemView> listView, FileItemView item, int position) {
        FileItem fileItem = files.get(position);
        if (fileItem.isDir()) {
            listView.deselectItem(position, false);
            openFolder(fileItem);
        } else {
            // For a file row the selection stands, and only the import button state is refreshed.
            updateToolbarButton();
        }
    }

    /**
     * Mirrors deselectAndOpen: a folder row that was just deselected is selected again before the
     * folder opens, so a tap never changes a folder's selection state.
     */
    public void selectAndOpen(SelectionList<FileItemView> listView, FileItemView item, int position) {
        FileItem fileItem = files.get(position);
        if (fileItem.isDir()) {
            listView.selectItem(position, false);
            openFolder(fileItem);
        } else {
            updateToolbarButton();
        }
    }

    @Override
    public void onItemChecked(FileItem item, boolean checked) {
        // A row's checkbox change finds the row's position by looking up the item's value in
        // files, then updates the list selection to match.
        int pos = files.indexOf(item);
        if (checked) {
            listView.selectItem(pos, true);
        } else {
            listView.deselectItem(pos, true);
        }

        updateToolbarButton();
    }

    public void bindItemView(SelectionList<FileItemView> selectionList, FileItemView itemView, int position) {
        FileItem fileItem = files.get(position);
        itemView.setItem(fileItem);
        // The screen listens to each row's checkbox through onItemChecked.
        itemView.setListener(this);
    }

    @Override
    public void onItemDeselected(SelectionList selectionList, SelectableItem item, int position) {
        selectAndOpen(selectionList, (FileItemView) item, position);
    }

    @Override
    public void onItemSelected(SelectionList selectionList, SelectableItem item, int position) {
        deselectAndOpen(selectionList, (FileItemView) item, position);
    }

    @Override
    public void bindItem(SelectionList selectionList, SelectableItem item, int position) {
        bindItemView(selectionList, (FileItemView) item, position);
    }

    @Override
    public int getItemCount(SelectionList selectionList) {
        return files.size();
    }

    @Override
    public SelectableItem createItem(SelectionList selectionList) {
        return createFileItemView(selectionList);
    }

    public FileItemView createFileItemView(SelectionList<FileItemView> listView) {
        return new FileItemView(getContext());
    }

    @Override
    protected void onCreated() {
        super.onCreated();

        Theme theme = Theme.getInstance();
        setBackgroundColor(theme.getBackgroundColor());
        setTitle(fileSource.getTitle());

        setToolbarRightButton(R.drawable.import_files, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importSelected();
            }
        });

        listView = new FixedHeightSelectionList<>(getContext());
        listView.setEmptyMessage(R.string.empty_files_message);

        listView.setSelectionMode(SelectionMode.MultiSelection);
        listView.setListener(this);
        setView(listView);
        files = fileSource.list();
        // Sort order: when both items are StorageItems, by ascending volume index; otherwise
        // folders come before files, then by name with String.compareTo, which is case-sensitive.
        // E.g. folders "b" and "A" and file "a.djvu" sort as "A", "b", "a.djvu".
        Collections.sort(files, new Comparator() {
            public int compareItems(FileItem l, FileItem r) {
                int result;
                if (l instanceof StorageItem && r instanceof StorageItem) {
                    StorageItem leftStorage = (StorageItem) l;
                    StorageItem rightStorage = (StorageItem) r;

                    if (leftStorage.getVolumeIndex() < rightStorage.getVolumeIndex()) {
                        result = -1;
                    } else if (leftStorage.getVolumeIndex() > rightStorage.getVolumeIndex()) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } else {
                    if (l.isDir() && !r.isDir()) {
                        result = -1;
                    } else if (!l.isDir() && r.isDir()) {
                        result = 1;
                    } else {
                        result = l.getName().compareTo(r.getName());
                    }
                }

                return result;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((FileItem) lhs, (FileItem) rhs);
            }
        });
        // Hidden entries (names starting with ".") are removed after sorting. Iterator removal
        // keeps the sorted order of the rest.
        for (Iterator<FileItem> iterator = files.iterator(); iterator.hasNext(); ) {
            FileItem item = iterator.next();
            if (item.getName().startsWith(".")) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void onWillAppear() {
        super.onWillAppear();

        // Each time the screen appears, every selection is cleared and the import button is
        // refreshed to disabled.
        List<Integer> selectedItems = listView.getSelectedIndices();
        for (Integer index : selectedItems) {
            listView.deselectItem(index, false);
        }

        updateToolbarButton();
    }

    /**
     * Reached once this screen is dismissed for good, so its folder stops being watched.
     */
    @Override
    protected void onRemoved() {
        super.onRemoved();
        fileSource.close();
    }

    @Override
    public boolean onBackPressed() {
        // Back always asks the listener to close and consumes the event at any folder depth,
        // rather than leaving it to the default handling.
        listener.onCloseRequested();
        return true;
    }

    public void setListener(FileSelectionListener listener) {
        this.listener = listener;
    }
}
