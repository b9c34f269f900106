package com.belvalin.mvp.ui.search;

import android.util.Log;

import com.belvalin.beans.NewsItem;
import com.belvalin.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static registry of open searches, keyed by each activity's start time. currentItems is the item
 * list of the most recently registered key.
 */
public class KeyWordUtil {
    private static List<NewsItem> currentItems;
    private static Map<Long, Boolean> sSearchActivities = new HashMap<>();
    private static Map<Long, List<NewsItem>> sNewsItems = new HashMap<>();

    // While a search is open, turns each item's <em> highlights into red font tags once.
    public static String getHighlightTitle(NewsItem item) {
        String title = item.title;
        // Titles are changed only while at least one search is registered, and only the first time
        // an item is seen since the last clear. Items already tracked get their title unchanged.
        if (sSearchActivities.size() != 0 && currentItems != null
                && !currentItems.contains(item)) {
            currentItems.add(item);
            if (title.startsWith("[\"") && title.endsWith("\"]")) {
                // A title wrapped as ["..."] loses its brackets and quotes. For example, ["abc"]
                // becomes abc.
                title = title.substring(2, title.length() - 2);
            }
            // A title still in its JSON form keeps the closing tag escaped as <\/em>; a parsed one
            // has </em>. Both close the highlight.
            title = title.replace("<em>", "<font color=\"red\">")
                    .replace("<\\/em>", "</font>")
                    .replace("</em>", "</font>");
        }
        return title;
    }

    public static String stripHighlight(String text) {
        // Closing font tags are removed only when a red opening tag is present.
        if(text.contains("<font color=\"red\">"))
        {
            return text.replace("<font color=\"red\">", "")
                    .replace("</font>", "");
        }
        return text;
    }

    public static void clearCurrentItems() {
        if(currentItems != null){
            currentItems.clear();
        }
    }

    public static void registerSearch(long hasCode, boolean add) {
        Log.e("KeyWordUtil", "hasCode: " + hasCode);

        // Registering switches currentItems to the list stored for this key, or to a new empty
        // list when the key has none. Unregistering the current key switches to a remaining list.
        List<NewsItem> items = sNewsItems.get(hasCode);
        if(items == null){
            items = new ArrayList<>();
        }

        if (add) {
            currentItems = items;
            sSearchActivities.put(hasCode, add);
            sNewsItems.put(hasCode, currentItems);
        } else {
            sSearchActivities.remove(hasCode);
            sNewsItems.remove(hasCode);
            if (currentItems == items && !sNewsItems.isEmpty()) {
                currentItems = sNewsItems.values().iterator().next();
            }
        }
        DebugLog.logError("KeyWordUtil", "sSearchActivities: " + sSearchActivities.size());
        DebugLog.logError("KeyWordUtil", "sNewsItems: " + sNewsItems.size());
    }

}
