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
        ShortcutSearchFragment fragment = (ShortcutSearchFragment) owner;
        switch (kind) {
            case 0:
            case 1:
                fragment.refreshResults();
                break;
            case 2:
                fragment.searchInputLayout.setError(Boolean.TRUE.equals(value) ? fragment.getString(R.string.search_no_match) : null);
                break;
            default:
                fragment.resultsList.setPadding(fragment.resultsList.getPaddingLeft(), fragment.resultsList.getPaddingTop(), fragment.resultsList.getPaddingRight(), (Integer) value);
                break;
        }
    }
}
