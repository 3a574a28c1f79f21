/*
 * In-memory store of IconShape objects keyed by string, where the first icon stored under a key is
 * kept.
 */
package com.zentario.jibestreamandroidlibrary.main;

import android.util.Log;

import com.zentario.jibestreamandroidlibrary.shapes.IconShape;

import java.util.HashMap;
import java.util.Map;

public class IconShapeLib {
    private Map<String, IconShape> icons = new HashMap<>();

    public void setIcon(String key, IconShape icon) {
        // A later call with an existing key is ignored, so the icon is not replaced.
        if (getIcon(key)==null)
            icons.put(key, icon);
    }

    public IconShape getIcon(String key) {
        return icons.get(key);
    }

    public void listIcons() {
        for (String key : icons.keySet()) {
            // Logs keys only, in HashMap order.
            Log.i("SymbolsLib", key);
        }
    }
}
