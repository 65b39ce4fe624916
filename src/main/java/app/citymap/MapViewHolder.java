package app.citymap;

import com.melvovio.svg.library.MelvovioMapView;

import java.lang.ref.WeakReference;

/**
 * Holds a {@link MelvovioMapView} in a {@link WeakReference}, together with a
 * version string and an optional debug common.js.
 */
public final class MapViewHolder
{
    public static final int DEFAULT_MODE = 0;

    /** WeakReference holding the MelvovioMapView — may be garbage collected. */
    public final java.lang.ref.WeakReference viewRef;

    /** Version string; defaults to "10.0". */
    public String version = "10.0";

    /** A common.js set for debugging, used in place of the bundle's; {@code null} when unset. */
    public String debugCommonJs;

    public MapViewHolder(MelvovioMapView view)
    {
        // The view is held weakly, so this holder never keeps it alive. viewRef.get() can return
        // null once the view is collected.
        this.viewRef = new WeakReference<>(view);
    }

    public MapViewHolder(MelvovioMapView view, String debugCommonJs)
    {
        this.viewRef = new WeakReference<>(view);
        this.debugCommonJs = debugCommonJs;
    }
}
