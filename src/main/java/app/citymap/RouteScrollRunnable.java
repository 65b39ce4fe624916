/*
 * Animates a MelvovioMapView's scroll so that a map point ends up centred in the view. It converts
 * the target from map units to view pixels using the current scale. It then runs two linear
 * ObjectAnimators, one on the scrollX property and one on scrollY, side by side for the given
 * duration.
 */
package app.citymap;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import com.melvovio.svg.library.MelvovioMapView;

public final class RouteScrollRunnable implements Runnable
{
    public final MelvovioMapView mapView;
    public final int targetY;
    public final int targetX;
    public final int duration;
    public final int generation;

    public RouteScrollRunnable(MelvovioMapView mapView, int targetX, int targetY, int duration, int generation)
    {
        this.mapView = mapView;
        this.targetX = targetX;
        this.targetY = targetY;
        this.duration = duration;
        this.generation = generation;
    }

    @Override
    public final void run()
    {
        // A newer scroll request changes animationGeneration, so a stale runnable exits without
        // animating. Only the latest request scrolls.
        if (generation != mapView.animationGeneration) return;

        final int[] scrollValues = new int[2];

        // Adjust for center alignment: position target at view center, not top-left
        float scale = mapView.getScale();
        // The point is scaled and then half the view size is subtracted: targetX 500 at scale 2.0
        // in a 1080-wide view gives 1000 - 540 = 460. getWidth() / 2 is integer division.
        float finalX = targetX * scale - mapView.getWidth() / 2;
        float finalY = targetY * scale - mapView.getHeight() / 2;

        SvgLog.logDebug(com.melvovio.svg.library.MelvovioMapView.class.getName(), "RouteScrollRunnable " + "scale[" + scale + "] " + "xScrollTo[" + finalX + "] " + "yScrollTo[" + finalY + "]");

        scrollValues[0] = mapView.getScrollX();
        // The cast truncates toward zero, so 460.7 scrolls to 460.
        scrollValues[1] = (int) finalX;
        ObjectAnimator animatorX = ObjectAnimator.ofInt(mapView, "scrollX", scrollValues);

        scrollValues[0] = mapView.getScrollY();
        scrollValues[1] = (int) finalY;

        ObjectAnimator animatorY = ObjectAnimator.ofInt(mapView, "scrollY", scrollValues);

        // Both animators use the same duration in milliseconds and are started back to back, so
        // they move together.
        animatorX.setDuration(duration);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorX.start();

        animatorY.setDuration(duration);
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.start();
    }
}
