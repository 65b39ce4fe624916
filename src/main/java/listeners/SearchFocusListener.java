/*
 * Gaining focus asks the system InputMethodManager directly. Losing focus goes through the owner,
 * which must be a ShortcutSearchFragment or the cast fails.
 */
package listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.shortcuts.ShortcutSearchFragment;

/**
 * Kind 2: the search field shows the soft keyboard while it has focus and hides it after.
 */
public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final Object owner;
    public final int kind;

    public SearchFocusListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without an input method service, nothing is shown.
            if (inputMethodManager != null) {
                // SHOW_IMPLICIT is a soft request, so the system may decline to show the keyboard.
                inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            ((ShortcutSearchFragment) owner).hideKeyboard();
        }
    }
}
