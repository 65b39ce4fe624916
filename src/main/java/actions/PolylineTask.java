package actions;

import com.google.android.gms.maps.model.Polyline;

/**
 * Small jobs on a polyline of the geographic map, chosen by kind. Kind 25 shows a network line
 * again once the route that hid it is taken off the map.
 */
public final class PolylineTask implements Runnable {

    public final Object target;
    public final int kind;

    public PolylineTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 25) {
            ((Polyline) target).setVisible(true);
        }
    }
}
