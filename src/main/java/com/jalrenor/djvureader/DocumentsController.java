/*
 * Shows the contents of one folder as a fixed-height selectable list and carries out open, rename,
 * move, delete, import and create-folder actions on it. onCreated fills items from the folder,
 * keeps only directories in picker mode, sorts them and then registers for Source callbacks;
 * onItemsAdded and onItemsRemoved keep items and the list rows at the same indices from then on.
 * Rename, move and delete run their file work on a new thread behind a progress dialog, while
 * copies go through FileCopier. Move opens a second instance of this class in picker mode, which
 * reports the chosen folder back through SelectFolderListener.
 */
package com.jalrenor.djvureader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.jalrenor.ads.AdManager;
import com.jalrenor.app.AppContext;
import com.jalrenor.billing.PurchaseManager;
import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.djvureader.browser.FileItem;
import com.jalrenor.djvureader.browser.FileSource;
import com.jalrenor.djvureader.browser.Source;
import com.jalrenor.pager.FixedHeightSelectionList;
import com.jalrenor.pager.SelectionList;
import com.jalrenor.presenter.AlertDialog;
import com.jalrenor.presenter.BasePresenter;
import com.jalrenor.presenter.DialogPresenter;
import com.jalrenor.presenter.DividerItem;
import com.jalrenor.presenter.MenuController;
import com.jalrenor.presenter.MenuItem;
import com.jalrenor.presenter.NavigationController;
import com.jalrenor.presenter.PermissionManager;
import com.jalrenor.presenter.PresenterController;
import com.jalrenor.presenter.ProgressDialog;
import com.jalrenor.theme.Theme;
import com.jalrenor.utils.Handlers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the folder's change listener, the file browser's selection listener, each row's more and
 * checkbox listener, and the list's data source and height provider.
 */
public class DocumentsController extends BasePresenter implements Source.Listener, FileBrowserScreen.FileSelectionListener, DocumentItemView.Listener, FixedHeightSelectionList.ItemHeightListener {
    /**
     * Used only in picker mode: isFolderSelectable decides in onCreated whether the checkmark is
     * enabled, and onFolderSelected receives this controller's own folder when the checkmark is
     * tapped.
     */
    public interface SelectFolderListener {
        void onFolderSelected(Source folder);
        boolean isFolderSelectable(Source folder);
    }

    /**
     * When true, files are filtered out on load and on add, the toolbar shows a checkmark instead
     * of the menu, and no bottom bar or delete and move actions are created.
     */
    private final boolean folderPickerMode;
    /**
     * Found by exact path string comparison with the documents folder; it picks the title and
     * empty message, and gates the sample document offer in onDidAppear.
     */
    private final boolean isDocumentsRoot;

    /**
     * Rows are addressed by index, and index i always refers to items.get(i), so every change to
     * items must be mirrored here at the same index.
     */
    private FixedHeightSelectionList<DocumentItemView> listView;
    private final Source folder;
    /**
     * Kept sorted by sortItems; assigned in onCreated, so the list callbacks and Source callbacks
     * depend on onCreated having run.
     */
    private List<FileItem> items;
    /**
     * Name of an imported file that finished copying before the folder reported it; onItemsAdded
     * opens it once an item with that name appears.
     */
    private String pendingOpenName;
    /**
     * Both menu items exist only outside picker mode, and updateSelectionState enables them only
     * while at least one row is selected.
     */
    private MenuItem deleteAction;
    private MenuItem moveAction;
    private SelectFolderListener folderListener;
    /**
     * True between enterSelectionMode and exitSelectionMode; it changes what a row tap does and
     * what back does, and it is passed to every bound row.
     */
    private boolean selectionMode;

    /**
     * Exact, case-sensitive match on getName() among the listed items. Returns null when nothing
     * matches, so callers use it both as a lookup and as a duplicate check.
     */
    private FileItem findItemByName(String name) {
        for (FileItem item : items)
            if (item.getName().equals(name))
                return item;
        return null;
    }

    /**
     * A null document means loading failed, so an alert is shown instead of a screen. When the
     * reader closes, this controller's navigation controller is popped back to with popTo, and the
     * interstitial is considered only after that transition ends.
     */
    private void openItem(FileItem item) {
        DocumentLoader loader = DocumentLoader.getInstance();
        loader.openDocument(getContext(), item.getPath(), item.getSignature(), new DocumentLoader.DocumentLoadListener() {
            @Override
            public void onDocumentLoaded(GraphicDocument document, DocumentState state) {
                if (document == null) {
                    AlertDialog alert = AlertDialog.createOkWithResIds(R.string.failed_to_open_document, 0, null);
                    pushController(alert);
                } else {
                    DocumentScreen newController = new DocumentScreen(item.getPath(), item.getSignature(), document, new DocumentScreen.Listener() {
                        @Override
                        public void onClose(DocumentScreen docScreen) {
                            DocumentsController.this.popTo(getNavigationController(), true, new PresenterController.OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    AdManager.getInstance().maybeShowInterstitial();
                                }
                            });
                        }
                    });
                    DocumentsController.this.pushController(newController);
                }
            }
        });
    }

    /**
     * Files are offered without their last extension and get it back on confirm. For example,
     * "book.djvu" is shown as "book", and typing "novel" gives "novel.djvu". "a.b.djvu" shows
     * "a.b", and a name with no dot is used as typed. Directories keep their full name.
     */
    private void renameItem(final FileItem item, boolean toolbar) {
        String newName;
        if (item.isDir())
            newName = item.getName();
        else {
            newName = item.getName();
            int index = newName.lastIndexOf('.');
            if (index != -1)
                newName = newName.substring(0, index);
        }
        AlertDialog alert = AlertDialog.createInputWithResIds(R.string.rename, R.string.rename, newName, new AlertDialog.InputCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onInputConfirmed(String newName) {
                if (!item.isDir()) {
                    String name = item.getName();
                    int index = name.lastIndexOf('.');
                    if (index != -1)
                        newName += name.substring(index);
                }
                // The duplicate check runs after the extension is re-added, so "novel" is rejected
                // when "novel.djvu" is already listed. Because the match is exact, a name that
                // differs only in case is accepted.
                if (findItemByName(newName) != null) {
                    AlertDialog alert = AlertDialog.createOkWithResIds(R.string.item_already_exists, 0, null);
                    pushController(alert);
                } else {
                    ProgressDialog progress = new ProgressDialog(R.string.renaming, ProgressDialog.ProgressStyle.Indeterminate, null);
                    final String finalNewName = newName;
                    // Waiting for onPresented means the rename thread starts only once the
                    // progress dialog is on screen, so the dismiss that the thread posts always
                    // has a presented dialog to remove.
                    DocumentsController.this.pushController(progress, true, new PresenterController.OnPresentedListener() {
                        @Override
                        public void onPresented() {
                            (new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    folder.rename(item, finalNewName);
                                    // Only the dismiss is handed back through Handlers; the list
                                    // itself changes when the folder reports the rename through
                                    // the Source callbacks.
                                    Handlers.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                        }
                                    });
                                }
                            })).start();
                        }
                    });
                }
            }
        });
        pushController(alert);
    }

    /**
     * A picker rooted at the documents folder is pushed in its own navigation stack. Once a target
     * is chosen, the picker is popped, and only after that finishes is the progress dialog pushed.
     * The items are then moved one by one on a worker thread. When toolbar is true, the call came
     * from selection mode, which is left after the dialog closes.
     */
    private void moveItems(final List<FileItem> itemsToMove, final boolean toolbar) {
        // Picker instances start at the documents root, and that constructor creates the folder if
        // it does not exist.
        DocumentsController controller = new DocumentsController(true);
        controller.setSelectFolderListener(new SelectFolderListener() {
            @Override
            public void onFolderSelected(final Source target) {
                popWithFinish(true, new PresenterController.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        final ProgressDialog moveDialog = new ProgressDialog(R.string.moving, ProgressDialog.ProgressStyle.Indeterminate, null);
                        DocumentsController.this.pushController(moveDialog, true, new PresenterController.OnPresentedListener() {
                            @Override
                            public void onPresented() {
                                (new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String targetPath = target.getPath();
                                        for (FileItem item : itemsToMove)
                                            folder.moveItem(item, targetPath);
                                        Handlers.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                moveDialog.dismissAfterMinimum(new PresenterController.OnFinishListener() {
                                                    @Override
                                                    public void onFinish() {
                                                        if (toolbar)
                                                            exitSelectionMode();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                })).start();
                            }
                        });
                    }
                });
            }

            @Override
            public boolean isFolderSelectable(Source tFolder) {
                // Only this controller's own folder is refused, compared by path string. Nested
                // picker levels get the same listener from onItemClicked, so every other folder in
                // the tree can be chosen.
                return !folder.getPath().equals(tFolder.getPath());
            }
        });
        pushController(new NavigationController(controller));
    }

    /**
     * After confirmation, the worker thread first walks the selection breadth-first through the
     * pendingFiles queue. For example, deleting folder A that holds x.djvu and B/y.djvu queues A,
     * then x.djvu and B, then y.djvu, and collects keys for x.djvu and y.djvu only.
     */
    private void deleteItems(final List<FileItem> itemsToDelete, final boolean toolbar) {
        AlertDialog alert = AlertDialog.createWithResIds(R.string.delete_selected_items_dialog_text, 0, R.string.delete, new AlertDialog.TwoButtonListener() {
            @Override
            public void onPositive() {
                final ProgressDialog progress = new ProgressDialog(R.string.removing, ProgressDialog.ProgressStyle.Indeterminate, null);
                DocumentsController.this.pushController(progress, true, new PresenterController.OnPresentedListener() {
                    @Override
                    public void onPresented() {
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Keys of every file being deleted, so their saved document states can be dropped
                                final LinkedList<String> fileKeys = new LinkedList<String>();
                                final LinkedList<File> pendingFiles = new LinkedList<File>();
                                for (FileItem item : itemsToDelete)
                                    pendingFiles.add(new File(item.getPath()));
                                while (!pendingFiles.isEmpty()) {
                                    File file = pendingFiles.pollFirst();
                                    // Directories are only expanded and never get a key, so saved
                                    // state is looked up for plain files alone.
                                    if (file.isDirectory())
                                        pendingFiles.addAll(Arrays.asList(file.listFiles()));
                                    else
                                        fileKeys.add(FileSource.fileKey(file));
                                }
                                // Deletion comes after the walk because the keys are computed from
                                // files that must still be on disk.
                                for (FileItem item : itemsToDelete)
                                    folder.delete(item);
                                Handlers.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Saved document states are removed inside the posted
                                        // runnable, after every folder.delete call has returned,
                                        // and before the dialog's minimum display time ends.
                                        DocumentDataManager documentManager = DocumentDataManager.getInstance();
                                        for (String key : fileKeys)
                                            documentManager.removeDocumentState(key);
                                        progress.dismissAfterMinimum(new PresenterController.OnFinishListener() {
                                            @Override
                                            public void onFinish() {
                                                if (toolbar)
                                                    exitSelectionMode();
                                            }
                                        });
                                    }
                                });
                            }
                        })).start();
                    }
                });
            }

            @Override
            public void onNegative() {
            }
        });
        pushController(alert);
    }

    /**
     * Used as the support email subject: the application label followed by a fixed version suffix.
     */
    private String getAppNameAndVersion() {
        Context context = getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + " 1.0.7";
    }

    /**
     * Documents live under the app files directory in a "Documents" subfolder. The same path is
     * used to tell whether a controller is the root.
     */
    private static String getDocumentsFolderPath() {
        return new File(AppContext.getContext().getFilesDir(), "Documents").getAbsolutePath();
    }

    /**
     * Converts the list's selected indices into items through the shared index rule, in the order
     * getSelectedIndices gives them.
     */
    private List<FileItem> getSelectedItems() {
        List<FileItem> items = new LinkedList<FileItem>();
        for (Integer index : listView.getSelectedIndices())
            items.add(this.items.get(index));
        return items;
    }

    /**
     * Leading blank lines leave room for the user's message above a separator line, followed by
     * the brand, device, model and SDK level.
     */
    private String getSystemInfo() {
        String string = "\n\n" + "\n" + "-------------------------------------" + "\n";
        string += "Brand:" + Build.BRAND;
        string += "\nDevice: " + Build.DEVICE;
        string += "\nModel: " + Build.MODEL;
        string += "\nAPI Version: " + Build.VERSION.SDK_INT;
        return string;
    }

    /**
     * Directories come before files; within each group String.compareTo orders names by character
     * code, so it is case-sensitive and "Zeta" sorts before "alpha".
     */
    private void sortItems() {
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem lhs, FileItem rhs) {
                if (lhs.isDir() && !rhs.isDir())
                    return -1;
                if (!lhs.isDir() && rhs.isDir())
                    return 1;
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    /**
     * Delete and move are enabled together, and only when at least one index is selected; zero
     * selected disables both.
     */
    private void updateSelectionState() {
        boolean selection = listView.getSelectedIndices().size() != 0;
        deleteAction.setEnabled(selection);
        moveAction.setEnabled(selection);
    }

    /**
     * Reports the folder this controller shows, not a selected row; without a listener the tap
     * does nothing.
     */
    private void confirmFolderSelection() {
        if (folderListener != null)
            folderListener.onFolderSelected(folder);
    }

    /**
     * The menu is anchored at the toolbar's right view. The ad-removal entry is added only while
     * the purchase has not been made, so the entries after the divider vary between two and three.
     */
    private void showToolbarMenu() {
        List<MenuItem> actions = new LinkedList<MenuItem>();
        actions.add(new MenuItem(R.string.import_files, R.drawable.import_files, new MenuItem.ClickListener() {
            @Override
            public void onSelected() {
                importFiles();
            }
        }));
        actions.add(new MenuItem(R.string.create_folder, R.drawable.create_folder, new MenuItem.ClickListener() {
            @Override
            public void onSelected() {
                promptCreateFolder();
            }
        }));
        actions.add(new MenuItem(R.string.select, R.drawable.select_files, new MenuItem.ClickListener() {
            @Override
            public void onSelected() {
                enterSelectionMode();
            }
        }));
        actions.add(new DividerItem());
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        if (!purchaseManager.isOwned("proversion"))
            actions.add(new MenuItem(R.string.disable_ads, R.drawable.disable_ads, new MenuItem.ClickListener() {
                @Override
                public void onSelected() {
                    openPurchase();
                }
            }));
        actions.add(new MenuItem(R.string.settings, R.drawable.settings, new MenuItem.ClickListener() {
            @Override
            public void onSelected() {
                openSettings();
            }
        }));
        actions.add(new MenuItem(R.string.support, R.drawable.support, new MenuItem.ClickListener() {
            @Override
            public void onSelected() {
                sendSupportEmail();
            }
        }));
        MenuController menu = new MenuController(actions, getToolbarRightView());
        menu.presentOn(this);
    }

    /**
     * Rows are redrawn so they show their checkboxes, and the toolbar button turns into a
     * checkmark that leaves the mode. Both actions start disabled because nothing is selected yet,
     * and the bottom bar slides in.
     */
    private void enterSelectionMode() {
        selectionMode = true;
        listView.setSelectionMode(SelectionList.SelectionMode.MultiSelection);
        listView.refreshVisibleItems(false);
        setToolbarRightButton(R.drawable.checkmark, new View.OnClickListener() {
            @Override
            public void onClick(View control) {
                exitSelectionMode();
            }
        });
        deleteAction.setEnabled(false);
        moveAction.setEnabled(false);
        setBottomBarVisibility(true, true);
    }

    /**
     * The list leaves multi-selection, which drops the selection. Rows are redrawn with
     * selectionMode false, and the toolbar returns to the "more" menu.
     */
    private void exitSelectionMode() {
        selectionMode = false;
        listView.setSelectionMode(SelectionList.SelectionMode.None);
        listView.refreshVisibleItems(false);
        setToolbarRightButton(R.drawable.more, new View.OnClickListener() {
            @Override
            public void onClick(View control) {
                showToolbarMenu();
            }
        });
        setBottomBarVisibility(false, true);
    }

    /**
     * Starts the billing flow for the same product id that showToolbarMenu checks to hide this
     * entry.
     */
    private void openPurchase() {
        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        purchaseManager.launchPurchaseFlow("proversion", getActivity());
    }

    /**
     * Settings open in their own navigation stack inside a dialog presenter, and any change closes
     * them again through popToPrevious.
     */
    private void openSettings() {
        ReaderSettingsScreen settingsController = new ReaderSettingsScreen(null, new ReaderSettingsScreen.SettingsListener() {
            @Override
            public void onSettingsChanged(ReaderSettingsScreen settingsController) {
                popToPrevious();
            }
        });
        NavigationController navigation = new NavigationController(settingsController);
        pushController(new DialogPresenter(navigation));
    }

    /**
     * SENDTO with a mailto URI limits the chooser to email handlers. The NEW_TASK flag lets
     * startActivity work whether or not getContext() is an Activity.
     */
    private void sendSupportEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getAppNameAndVersion());
        intent.putExtra(Intent.EXTRA_TEXT, getSystemInfo());
        intent.setData(Uri.parse("mailto:support@reader.example"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * The file browser is shown only after read access to external storage is granted; its chosen
     * files come back through onFilesSelected. A refusal shows an explanation instead.
     */
    private void importFiles() {
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionManager.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    FileBrowserScreen browserController = new FileBrowserScreen();
                    browserController.setListener(DocumentsController.this);
                    NavigationController navigation = new NavigationController(browserController);
                    DocumentsController.this.pushController(navigation);
                } else {
                    AlertDialog alert = AlertDialog.createOkWithResIds(R.string.external_storage_permissions_alert, 0, null);
                    DocumentsController.this.pushController(alert);
                }
            }
        });
    }

    /**
     * The duplicate check uses the name as typed, with no extension added. The folder is made
     * inside onPresented, after the progress dialog is on screen, and it appears in the list when
     * the Source reports it.
     */
    private void promptCreateFolder() {
        final AlertDialog.InputCallback callback = new AlertDialog.InputCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onInputConfirmed(final String folderName) {
                if (findItemByName(folderName) != null) {
                    AlertDialog alert = AlertDialog.createOkWithResIds(R.string.item_already_exists, 0, null);
                    pushController(alert);
                } else {
                    final ProgressDialog progress = new ProgressDialog(R.string.creating_folder, ProgressDialog.ProgressStyle.Indeterminate, null);
                    DocumentsController.this.pushController(progress, true, new PresenterController.OnPresentedListener() {
                        @Override
                        public void onPresented() {
                            // This local shadows the folder field, which is why the field is
                            // reached through DocumentsController.this.
                            File folder = new File(DocumentsController.this.folder.getPath(), folderName);
                            folder.mkdir();
                            progress.dismiss();
                        }
                    });
                }
            }
        };
        AlertDialog alert = AlertDialog.createInputWithResIds(R.string.create_folder, R.string.create, null, callback);
        pushController(alert);
    }

    /**
     * The plain constructor gives a normal, non-picker view of the documents root.
     */
    public DocumentsController() {
        this(false);
    }

    /**
     * The documents root is created with mkdirs, so both the first launch and the move picker find
     * it in place.
     */
    public DocumentsController(boolean picker) {
        this(new FileSource(getDocumentsFolderPath()), picker);
        (new File(folder.getPath())).mkdirs();
    }

    /**
     * Any folder can be shown; root status depends only on whether its path string equals the
     * documents folder path.
     */
    public DocumentsController(Source folder, boolean picker) {
        this.folder = folder;
        folderPickerMode = picker;
        isDocumentsRoot = this.folder.getPath().equals(getDocumentsFolderPath());
    }

    /**
     * Every row uses the theme's single row height, which is what the fixed-height list needs.
     */
    @Override
    public int getItemHeight(SelectionList list) {
        return Theme.getInstance().getRowHeight();
    }

    @Override
    public void onFilesSelected(final Source source, final List<FileItem> list) {
        popWithFinish(true, new PresenterController.OnFinishListener() {
            @Override
            public void onFinish() {
                final FileCopier copier = FileCopier.getInstance();
                final ProgressDialog progress = new ProgressDialog(R.string.import_message, ProgressDialog.ProgressStyle.Determinate, new ProgressDialog.ProgressListener() {
                    @Override
                    public void onDismissed() {
                        copier.cancel();
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
                DocumentsController.this.pushController(progress, true, new PresenterController.OnPresentedListener() {
                    @Override
                    public void onPresented() {
                        copier.startCopy(source, list, folder.getPath(), new FileCopier.ProgressListener() {
                            @Override
                            public void onProgress(float progressVal) {
                                progress.setProgress(progressVal);
                            }

                            @Override
                            public void onFinished(boolean cancelled) {
                                // On cancel the dialog is already going away, since the dismiss is
                                // what triggered the cancel, so nothing more is done to it. A failed
                                // copy ends cancelled too and leaves the dialog for the user to dismiss.
                                if (!cancelled)
                                    progress.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onMoreClick(DocumentItemView itemView, final FileItem item, View control) {
        List<MenuItem> actions = Arrays.asList(
                new MenuItem(R.string.rename, R.drawable.rename, new MenuItem.ClickListener() {
                    @Override
                    public void onSelected() {
                        renameItem(item, false);
                    }
                }),
                new MenuItem(R.string.move, R.drawable.move_file, new MenuItem.ClickListener() {
                    @Override
                    public void onSelected() {
                        moveItems(Arrays.asList(item), false);
                    }
                }),
                new MenuItem(R.string.delete, R.drawable.remove_file, new MenuItem.ClickListener() {
                    @Override
                    public void onSelected() {
                        deleteItems(Arrays.asList(item), false);
                    }
                })
        );
        MenuController menu = new MenuController(actions, control);
        menu.presentOn(this);
    }

    @Override
    public void onCheckChanged(DocumentItemView itemView, FileItem item, boolean checked) {
        int index = items.indexOf(item);
        if (checked)
            listView.selectItem(index, true);
        else
            listView.deselectItem(index, true);
        updateSelectionState();
    }

    /**
     * Each bind passes the current selectionMode, which is why entering and leaving the mode
     * refreshes the visible rows.
     */
    public void bindHolder(SelectionList<DocumentItemView> list, DocumentItemView itemView, int position) {
        itemView.bind(items.get(position), selectionMode);
        itemView.setListener(this);
    }

    @Override
    public void onItemDeselected(SelectionList list, SelectionList.SelectableItem item, int index) {
        onSelectionChanged((SelectionList<DocumentItemView>)list, (DocumentItemView)item, index);
    }

    @Override
    public void onItemsAdded(List<FileItem> items) {
        for (FileItem item : items) {
            if (item.isDir() || !folderPickerMode) {
                this.items.add(item);
                sortItems();
                int newIndex = this.items.indexOf(item);
                if (newIndex != -1)
                    listView.insertItem(newIndex, true);
            }
        }
        // A pending open is cleared only once a matching item exists, so it carries over until a
        // later add brings the imported name.
        if (pendingOpenName != null) {
            FileItem item = findItemByName(pendingOpenName);
            if (item != null) {
                openItem(item);
                pendingOpenName = null;
            }
        }
    }

    @Override
    public boolean onFileResult(final ParcelFileDescriptor descriptor, final String name) {
        final FileCopier copier = FileCopier.getInstance();
        final ProgressDialog progress = new ProgressDialog(R.string.import_message, ProgressDialog.ProgressStyle.Determinate, new ProgressDialog.ProgressListener() {
            @Override
            public void onDismissed() {
                copier.cancel();
            }

            @Override
            public void onCancelled() {
            }
        });
        pushController(progress, true, new PresenterController.OnPresentedListener() {
            @Override
            public void onPresented() {
                copier.startCopyFromDescriptor(descriptor.getFileDescriptor(), 0, descriptor.getStatSize(), name, folder.getPath(), new FileCopier.ProgressListener() {
                    @Override
                    public void onProgress(float progressVal) {
                        progress.setProgress(progressVal);
                    }

                    @Override
                    public void onFinished(boolean cancelled) {
                        try {
                            descriptor.close();
                        } catch (IOException e) {
                        }
                        // On success the copied file is opened if the folder already lists it;
                        // otherwise its name waits in pendingOpenName until onItemsAdded sees it.
                        if (!cancelled)
                            progress.dismissAfterMinimum(new PresenterController.OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    FileItem item = findItemByName(name);
                                    if (item != null)
                                        openItem(item);
                                    else
                                        pendingOpenName = name;
                                }
                            });
                    }
                });
            }
        });
        return true;
    }

    /**
     * Rows are built in picker mode when this controller is a picker, matching the directory-only
     * list.
     */
    public DocumentItemView createItemView(SelectionList<DocumentItemView> list) {
        return new DocumentItemView(getContext(), folderPickerMode);
    }

    /**
     * In selection mode the list has already toggled the row, so only the action states need
     * refreshing. Otherwise a directory opens a nested controller of the same mode, and a picker
     * passes its listener down so every level reports to the same caller. A file is opened for
     * reading.
     */
    public void onItemClicked(SelectionList<DocumentItemView> list, DocumentItemView itemView, int position) {
        if (selectionMode) {
            updateSelectionState();
        } else {
            final FileItem item = items.get(position);
            if (item.isDir()) {
                Source source = folder.open(item);
                DocumentsController controller = new DocumentsController(source, folderPickerMode);
                if (folderPickerMode)
                    controller.setSelectFolderListener(folderListener);
                pushController(controller);
            } else openItem(item);
        }
    }

    @Override
    public void onItemSelected(SelectionList list, SelectionList.SelectableItem item, int index) {
        onItemClicked((SelectionList<DocumentItemView>)list, (DocumentItemView)item, index);
    }

    @Override
    public void onItemsRemoved(List<FileItem> items) {
        for (FileItem item : items) {
            if (item.isDir() || !folderPickerMode) {
                int index = this.items.indexOf(item);
                if (index != -1) {
                    this.items.remove(index);
                    listView.removeItem(index, true);
                }
            }
        }
    }

    @Override
    public int getItemCount(SelectionList list) {
        return items.size();
    }

    @Override
    public void onCreated() {
        super.onCreated();
        setBackgroundColor(Theme.getInstance().getBackgroundColor());
        listView = new FixedHeightSelectionList<DocumentItemView>(getContext());
        if (isDocumentsRoot) {
            setTitle(R.string.documents);
            listView.setEmptyMessage(R.string.documents_empty_files_message);
        } else {
            setTitle(folder.getTitle());
            listView.setEmptyMessage(R.string.empty_files_message);
        }
        if (folderPickerMode) {
            setToolbarRightButton(R.drawable.checkmark, new View.OnClickListener() {
                @Override
                public void onClick(View control) {
                    confirmFolderSelection();
                }
            });
            // With no listener the checkmark keeps its default enabled state, and tapping it then
            // does nothing.
            if (folderListener != null)
                setToolbarRightButtonEnabled(folderListener.isFolderSelectable(folder));
        } else {
            setToolbarRightButton(R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View control) {
                    showToolbarMenu();
                }
            });
            deleteAction = new MenuItem(R.string.delete, R.drawable.remove_file, new MenuItem.ClickListener() {
                @Override
                public void onSelected() {
                    deleteItems(getSelectedItems(), true);
                }
            });
            moveAction = new MenuItem(R.string.move, R.drawable.move_file, new MenuItem.ClickListener() {
                @Override
                public void onSelected() {
                    moveItems(getSelectedItems(), true);
                }
            });
            // Delete and move sit in the bottom bar, which stays hidden until enterSelectionMode
            // shows it.
            setBottomBarItems(deleteAction, moveAction);
            setBottomBarVisible(false);
        }
        listView.setListener(this);
        setView(listView);
        items = folder.list();
        // The iterator's remove drops files in place, leaving a picker with directories only
        // before sorting.
        if (folderPickerMode) {
            Iterator<FileItem> it = items.iterator();
            FileItem item;
            while (it.hasNext()) {
                item = it.next();
                if (!item.isDir())
                    it.remove();
            }
        }
        sortItems();
        folder.setListener(this);
    }

    /**
     * Outside selection mode the action items are not refreshed.
     */
    public void onSelectionChanged(SelectionList<DocumentItemView> list, DocumentItemView item, int index) {
        if (selectionMode)
            updateSelectionState();
    }

    @Override
    public void bindItem(SelectionList list, SelectionList.SelectableItem item, int index) {
        bindHolder((SelectionList<DocumentItemView>)list, (DocumentItemView)item, index);
    }

    @Override
    public SelectionList.SelectableItem createItem(SelectionList list) {
        return createItemView((SelectionList<DocumentItemView>)list);
    }

    /**
     * Reached once this list is dismissed for good, so its folder stops being watched.
     */
    @Override
    protected void onRemoved() {
        super.onRemoved();
        folder.close();
    }

    @Override
    protected void onDidAppear() {
        super.onDidAppear();
        Activity activity = getRootPresenterStackView().getActivity();
        boolean handlingIntent = activity instanceof MainActivity && ((MainActivity)activity).isHandlingIntent();
        if (!handlingIntent && isDocumentsRoot && items.isEmpty()) {
            SharedPreferences preferences = getContext().getSharedPreferences("DocumentsController", Context.MODE_PRIVATE);
            if (!preferences.getBoolean("SuggestAddSampleDocuments", false)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("SuggestAddSampleDocuments", true);
                editor.apply();
                AlertDialog alert = AlertDialog.createYesNoWithResIds(R.string.add_samples_message, 0, new AlertDialog.YesNoListener() {
                    @Override
                    public void onYes() {
                        final FileCopier copier = FileCopier.getInstance();
                        final ProgressDialog progress = new ProgressDialog(R.string.import_message, ProgressDialog.ProgressStyle.Determinate, new ProgressDialog.ProgressListener() {
                            @Override
                            public void onDismissed() {
                                copier.cancel();
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
                        DocumentsController.this.pushController(progress, true, new PresenterController.OnPresentedListener() {
                            @Override
                            public void onPresented() {
                                // The sample is a packaged raw resource, so its descriptor points
                                // into a larger file and is copied using the start offset and
                                // length it reports.
                                final AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.djvu_sample_document);
                                FileCopier.getInstance().startCopyFromDescriptor(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                                        descriptor.getLength(), "DjVu Sample Document.djvu", folder.getPath(), new FileCopier.ProgressListener() {
                                    @Override
                                    public void onProgress(float progressVal) {
                                        progress.setProgress(progressVal);
                                    }

                                    @Override
                                    public void onFinished(boolean cancelled) {
                                        try {
                                            descriptor.close();
                                        } catch (IOException e) {
                                        }
                                        if (!cancelled)
                                            progress.dismiss();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onNo() {
                    }
                });
                pushController(alert);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (selectionMode) {
            exitSelectionMode();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCloseRequested() {
        popToPrevious();
    }

    /**
     * onCreated reads this listener to enable or disable the checkmark, so it is set before the
     * controller is pushed, as moveItems and onItemClicked do.
     */
    public void setSelectFolderListener(SelectFolderListener listener) {
        folderListener = listener;
    }
}
