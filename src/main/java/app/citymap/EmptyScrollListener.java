/*
 * Supplies a scroll-change listener that ignores every scroll event, so registering it reacts to
 * nothing.
 */
package app.citymap;

import android.view.View;

/**
 * No-op {@link View.OnScrollChangeListener}.
 */
public final class EmptyScrollListener implements View.OnScrollChangeListener
{
    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // Intentionally a no-op.
    }
}
