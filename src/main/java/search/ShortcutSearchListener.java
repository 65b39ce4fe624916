package search;

import results.SearchResult;

/**
 * Told when a row of the search list is chosen.
 */
public interface ShortcutSearchListener {
    void onItemClick(SearchResult result, boolean useTransition);
}
