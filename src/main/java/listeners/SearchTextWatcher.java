/*
 * A text watcher whose only action is to call the owning ShortcutSearchFragment's filterList after
 * every edit, casting the owner on each call.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.shortcuts.ShortcutSearchFragment;

/**
 * Kind 3: filters the search list each time the search text changes.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final Object owner;
    public final int kind;

    public SearchTextWatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * The before and during callbacks are empty, so filtering runs once per change, on the final
     * text.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        ((ShortcutSearchFragment) owner).filterList();
    }
}
