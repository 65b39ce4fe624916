package app.shortcuts;

import androidx.lifecycle.Observer;

import uk.co.mxdata.bostonsubway.R;

/**
 * The search screen's observers, by kind: 0 recent searches and 1 search results refresh the
 * list, 2 shows whether the search text matches nothing, 3 keeps the list clear of the keyboard.
 */
public final class ShortcutSearchObserver implements Observer<Object> {
    public final Object owner;
    public final int kind;

    public ShortcutSearchObserver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object value) {
        ShortcutSearchFragment f = (ShortcutSearchFragment) owner;
        switch (kind) {
            case 0:
            case 1:
                f.refreshResults();
                break;
            case 2:
                f.searchInputLayout.setError(Boolean.TRUE.equals(value) ? f.getString(R.string.search_no_match) : null);
                break;
            default:
                f.resultsList.setPadding(f.resultsList.getPaddingLeft(), f.resultsList.getPaddingTop(), f.resultsList.getPaddingRight(), (Integer) value);
                break;
        }
    }
}
