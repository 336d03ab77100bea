/*
 * Edits reading settings (background colour, page-fit mode and paging direction) on a
 * DocumentState that is either loaded for one document signature or newly created. Each control
 * writes its choice into that state object at once, but nothing is stored until the checkmark is
 * pressed. That applies global changes, stores per-document state when there is an item id, and
 * then notifies the listener. Two extra buttons push global parameters to opened documents and
 * reset the state, refreshing the three controls through the ObservableValue handles kept when
 * they were added.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalrenor.djvureader.ViewSettings.PagingDirection;
import com.jalrenor.theme.Theme;
import com.jalrenor.ui.SettingsView;
import com.jalrenor.utils.ImageScaler.ScaleMode;
import com.jalrenor.utils.ResourceUtils;

public class ReaderSettingsScreen extends SettingsView {
    public interface SettingsListener {
        void onSettingsChanged(ReaderSettingsScreen screen);
    }

    private SettingsListener listener;
    /**
     * This one state object is shared by every control callback and button; only the constructor
     * assigns it.
     */
    private DocumentState settings;
    /**
     * These handles are returned when the controls are added, and the reset button uses them to
     * show new values.
     */
    private ObservableValue<Integer> backgroundColorOption;
    private ObservableValue<ScaleMode> pageFitOption;
    private ObservableValue<PagingDirection> pageTurnOption;

    public ReaderSettingsScreen(String signature, SettingsListener listener) {
        super();
        DocumentDataManager manager = DocumentDataManager.getInstance();
        // Without a signature the screen edits a fresh state that is never stored per document.
        // Only its global parts are applied.
        if (signature == null) {
            settings = manager.newDocumentState();
        } else {
            settings = manager.getDocumentState(signature);
        }

        this.listener = listener;
    }

    @Override
    protected void onCreated() {
        super.onCreated();

        setToolbarRightButton(R.drawable.checkmark, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DocumentDataManager manager = DocumentDataManager.getInstance();
                // Global changes are applied for every save. The per-document state is stored only
                // when the state has an item id.
                manager.applyGlobalChanges(settings);
                if (settings.getItemId() != null) {
                    manager.storeDocumentState(settings);
                }
                // Called after saving. The listener from the constructor is used as is, so it has
                // to be non-null.
                listener.onSettingsChanged(ReaderSettingsScreen.this);
            }
        });

        Theme theme = Theme.getInstance();
        setBackgroundColor(theme.getBackgroundColor());

        setTitle(R.string.settings);
        setToolbarLogo(R.drawable.settings);
        backgroundColorOption = addIconOptionByTitleRes(R.drawable.select_color, R.string.background_color, settings.getBackgroundColor(), new ColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                settings.setBackgroundColor(color);
            }
        });
        addHeaderByRes(R.string.page_fit_mode);
        // The choices are every ScaleMode value, with the state's current mode pre-selected. The
        // provider supplies each title and icon and writes the chosen mode back into settings.
        pageFitOption = addChoices(ScaleMode.values(), settings.getFitMode(), new ChoiceProvider<ScaleMode>() {
            public void applyFitMode(ScaleMode mode) {
                settings.setFitMode(mode);
            }

            public String titleFor(ScaleMode fitMode) {
                String title = null;

                Context context = ReaderSettingsScreen.this.getContext();
                Resources res = context.getResources();
                // Maps each mode to its string resource; a value outside these cases leaves the
                // title null.
                switch (fitMode) {
                    case Fit:
                        title = res.getString(R.string.fit_screen);
                        break;
                    case Fill:
                        title = res.getString(R.string.fill_screen);
                        break;
                    case Width:
                        title = res.getString(R.string.fit_width);
                        break;
                    case Height:
                        title = res.getString(R.string.fit_height);
                        break;
                }
                return title;
            }

            @Override
            public String getTitle(ScaleMode item) {
                return titleFor(item);
            }

            public Drawable drawableFor(ScaleMode fitMode) {
                Drawable drawable = null;

                Theme theme = Theme.getInstance();
                switch (fitMode) {
                    case Fit:
                        // Every fit-mode icon is tinted with the theme's primary faded colour.
                        drawable = ResourceUtils.getTintedDrawable(R.drawable.fit_screen, theme.getPrimaryFadedColor());
                        break;
                    case Fill:
                        drawable = ResourceUtils.getTintedDrawable(R.drawable.fill_screen, theme.getPrimaryFadedColor());
                        break;
                    case Width:
                        drawable = ResourceUtils.getTintedDrawable(R.drawable.fit_width, theme.getPrimaryFadedColor());
                        break;
                    case Height:
                        drawable = ResourceUtils.getTintedDrawable(R.drawable.fit_height, theme.getPrimaryFadedColor());
                        break;
                }
                return drawable;
            }

            @Override
            public Drawable getDrawable(ScaleMode item) {
                return drawableFor(item);
            }

            @Override
            public void onChosen(ScaleMode chosen) {
                applyFitMode(chosen);
            }
        });

        addHeaderByRes(R.string.page_turning_direction);
        // Same pattern for paging direction: all PagingDirection values, the current one
        // pre-selected, and the choice written straight into settings.
        pageTurnOption = addChoices(PagingDirection.values(), settings.getPagingDirection(), new ChoiceProvider<PagingDirection>() {
            public void applyPagingDirection(PagingDirection direction) {
                settings.setPagingDirection(direction);
            }

            public String titleFor(PagingDirection direction) {
                String title = null;

                Context context = ReaderSettingsScreen.this.getContext();
                Resources res = context.getResources();
                switch (direction) {
                    case Horizontal:
                        title = res.getString(R.string.horizontal);
                        break;
                    case Vertical:
                        title = res.getString(R.string.vertical);
                        break;
                }
                return title;
            }

            @Override
            public String getTitle(PagingDirection item) {
                return titleFor(item);
            }

            public Drawable drawableFor(PagingDirection direction) {
                Drawable drawable = null;

                Theme theme = Theme.getInstance();
                switch (direction) {
                    case Vertical:
                        drawable = ResourceUtils.getTintedDrawable(R.drawable.vertical_paging, theme.getPrimaryFadedColor());
                        break;
                    case Horizontal:
                        drawable = ResourceUtils.getTintedDrawable(R.drawable.horizontal_paging, theme.getPrimaryFadedColor());
                        break;
                }
                return drawable;
            }

            @Override
            public Drawable getDrawable(PagingDirection item) {
                return drawableFor(item);
            }

            @Override
            public void onChosen(PagingDirection chosen) {
                applyPagingDirection(chosen);
            }
        });

        addButton(R.string.apply_to_opened, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentDataManager manager = DocumentDataManager.getInstance();
                // Pushes the current global parameters to opened documents without storing this
                // state or notifying the listener.
                manager.propagateGlobalParameters(settings);
            }
        });
        addButton(R.string.reset_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh DocumentState is passed to settings.copySettings, and the three controls
                // are then refreshed from settings so they show its values after that call. The
                // reset is stored only when the checkmark saves it.
                DocumentState newState = new DocumentState();
                settings.copySettings(newState);

                backgroundColorOption.set(settings.getBackgroundColor());
                pageFitOption.set(settings.getFitMode());
                pageTurnOption.set(settings.getPagingDirection());
            }
        });
    }
}
