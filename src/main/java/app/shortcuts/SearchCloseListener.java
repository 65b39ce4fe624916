package app.shortcuts;

import android.view.View;

import com.melvovio.isubway.app.AppFacade;

import core.AppHolder;

/**
 * Kind 16: the search screen's close button hides the keyboard and closes the search.
 */
public final class SearchCloseListener implements View.OnClickListener {
    public final ShortcutSearchFragment fragment;
    public final int kind;

    public SearchCloseListener(ShortcutSearchFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        fragment.hideKeyboard();
        ((AppFacade) AppHolder.instance.facade).dismissSearch();
    }
}
