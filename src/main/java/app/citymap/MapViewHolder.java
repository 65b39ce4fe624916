package app.citymap;

import com.melvovio.svg.library.MelvovioMapView;

import java.lang.ref.WeakReference;

/**
 * Holds a {@link MelvovioMapView} in a {@link WeakReference}, together with a
 * version string and an optional label.
 */
public final class MapViewHolder
{
    public static final int DEFAULT_MODE = 0;

    /** WeakReference holding the MelvovioMapView — may be garbage collected. */
    public final java.lang.ref.WeakReference viewRef;

    /** Version string; defaults to "10.0". */
    public String version = "10.0";

    /** Optional label. {@code null} when unset. */
    public String label;

    public MapViewHolder(MelvovioMapView view)
    {
        // The view is held weakly, so this holder never keeps it alive. viewRef.get() can return
        // null once the view is collected.
        this.viewRef = new WeakReference<>(view);
    }

    public MapViewHolder(MelvovioMapView view, String label)
    {
        this.viewRef = new WeakReference<>(view);
        this.label = label;
    }
}
