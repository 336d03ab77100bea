/*
 * Lazily created singleton that keeps every document's DocumentState in an ItemStore and keeps a
 * separate map of global parameters. That map is stored as JSON in SharedPreferences under
 * "GlobalParameters". New states copy their global values from the map. applyGlobalChanges folds
 * an edited state's changed globals back into the map and saves it, while
 * propagateGlobalParameters writes one state's globals into every stored state. Listeners are
 * called only when storeDocumentState runs, including once per state during propagation.
 */
package com.jalrenor.djvureader;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrenor.app.AppContext;
import com.jalrenor.storage.ItemStore;
import com.jalrenor.utils.JsonUtils;
import com.jalrenor.utils.ObjectUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class DocumentDataManager {

    public interface DocumentStateListener {

        void onDocumentStateChanged(String itemId);
    }

    private static DocumentDataManager instance;
    /**
     * A listener added twice is kept once, because the set ignores duplicates.
     */
    private final HashSet<DocumentStateListener> listeners = new HashSet<DocumentStateListener>();
    private ItemStore<DocumentState> documentStore;
    /**
     * Loaded in the constructor, so it is ready before any state is created or compared.
     */
    private Map<String, Object> globalParameters;

    private DocumentDataManager() {
        this.documentStore =
            new ItemStore<DocumentState>("GraphicDocumentDataManager",
                DocumentState.class);
        loadGlobalParameters();
    }

    public static synchronized DocumentDataManager getInstance() {
        if (instance == null) {
            instance = new DocumentDataManager();
        }
        return instance;
    }

    private void loadGlobalParameters() {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("GraphicDocumentDataManager",
            Context.MODE_PRIVATE);
        String dataStr = pref.getString("GlobalParameters", null);
        // On first run the defaults come from a fresh DocumentState, so the global keys are
        // exactly those writeGlobalParameters writes.
        if (dataStr == null) {
            DocumentState settings = new DocumentState();
            this.globalParameters = new HashMap<String, Object>();
            settings.writeGlobalParameters(globalParameters);
        } else {
            this.globalParameters = (Map<String, Object>) JsonUtils.fromJson(dataStr);
        }
    }

    private void saveGlobalParameters() {
        SharedPreferences pref = AppContext.getContext().getSharedPreferences("GraphicDocumentDataManager",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String dataStr = JsonUtils.toJson(globalParameters);
        editor.putString("GlobalParameters", dataStr);
        // apply() writes the preferences in the background without waiting for the result.
        editor.apply();
    }

    public final DocumentState getDocumentState(String itemId) {
        return documentStore.getItem(itemId);
    }

    /**
     * For example, take fitMode with 0 in the stored copy, 1 in s and 0 in the map: the global
     * becomes 1 and the map is saved. If s still has 0 but the map has 1, the global stays 1. Only
     * keys already in the map are checked, and the preferences are written only when something
     * changed.
     */
    public final void applyGlobalChanges(DocumentState s) {
        boolean updated = false;
        String itemId = s.getItemId();
        HashMap<String, Object> allPreviousParams = new HashMap<String, Object>();
        HashMap<String, Object> allParams = new HashMap<String, Object>();

        // A state without an item id is compared against a fresh state built from the current
        // globals.
        DocumentState previousSettings = itemId == null ? newDocumentState() : documentStore.getItem(itemId);

        previousSettings.writeGlobalParameters(allPreviousParams);
        s.writeGlobalParameters(allParams);

        // A global parameter takes the new value only if it was changed in this document
        for (Map.Entry<String, Object> entry : globalParameters.entrySet()) {
            String key = entry.getKey();
            Object previousValue = allPreviousParams.get(key);
            Object newValue = allParams.get(key);

            if (!ObjectUtils.equal(previousValue, newValue) && !ObjectUtils.equal(entry.getValue(), newValue)) {
                entry.setValue(newValue);
                updated = true;
            }
        }

        if (updated) {
            saveGlobalParameters();
        }
    }

    public final void addListener(DocumentStateListener l) {
        listeners.add(l);
    }

    /**
     * The new state gets the current globals but is not put in the store.
     */
    public final DocumentState newDocumentState() {
        DocumentState state = new DocumentState();
        state.readGlobalParameters(globalParameters);
        return state;
    }

    /**
     * The state is stored right away, but listeners are not notified.
     */
    public final DocumentState createDocumentState(String itemId) {
        DocumentState state = new DocumentState();
        state.readGlobalParameters(globalParameters);
        state.setItemId(itemId);
        documentStore.putItem(state);
        return state;
    }

    public final void removeListener(DocumentStateListener l) {
        listeners.remove(l);
    }

    public final void storeDocumentState(DocumentState s) {
        documentStore.putItem(s);
        for (DocumentStateListener l : listeners) {
            l.onDocumentStateChanged(s.getItemId());
        }
    }

    /**
     * Every stored state, including s's own stored copy if there is one, has its globals
     * overwritten and is stored again. This fires the listeners once for each state.
     */
    public final void propagateGlobalParameters(DocumentState s) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        s.writeGlobalParameters(params);
        for (DocumentState ds : documentStore.getAllItems()) {
            ds.readGlobalParameters(params);
            storeDocumentState(ds);
        }
    }

    /**
     * Listeners are not notified of removals.
     */
    public final void removeDocumentState(String itemId) {
        documentStore.removeItem(itemId);
    }
}
