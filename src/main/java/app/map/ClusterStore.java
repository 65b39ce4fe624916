/*
 * Builds Google Maps station and title markers and their bitmap icons. A title marker is first
 * made as MarkerOptions paired with a JSON description of type "TITLE". addMarker then places the
 * pair on the map, tags the marker with the JSON and sets its visibility from the map mode and
 * selection state. The instance cache map serves two uses: station icons keyed by drawable id, and
 * last-shown times keyed by string.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvovio.isubway.view.StrokedTextView;

import subscription.Logger;
import theme.ThemeUtils;
import device.DeviceInfo;
import kotlin.Pair;
import routing.MapData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.mxdata.bostonsubway.R;

public final class ClusterStore {
    public static final int DEFAULT_TYPE = 0;
    public static ClusterStore instance;
    // Holds station icons by drawable id and last-shown times by key.
    public HashMap cache;

    public ClusterStore() {
        cache = new HashMap<>();
    }

    /**
     * Adds one marker, stores the JSON as its tag and appends the marker to the shared list.
     * Visibility starts as true and is then narrowed: a title stays visible only in map mode 4 or
     * when its "selectedstate" is 1, and any other marker is hidden in map mode 1.
     */
    public static void addMarker(GoogleMap googleMap, int mapMode, CopyOnWriteArrayList markers, MarkerOptions markerOptions, JSONObject json) {
        Marker marker = googleMap.addMarker(markerOptions);
        marker.setTag(json);
        marker.setVisible(true);
        if (json.optString("type").equals("TITLE")) {
            // A missing "selectedstate" reads as 2, so a title without one is hidden outside mode
            // 4. For example, mode 2 with state 2 hides the title, while mode 4 with state 2 keeps
            // it.
            if (mapMode != 4 && json.optInt("selectedstate", 2) != 1) {
                marker.setVisible(false);
            }
        } else if (mapMode == 1) {
            marker.setVisible(false);
        }
        markers.add(marker);
    }

    public static BitmapDescriptor drawableToBitmap(FragmentActivity activity, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
        drawable.setBounds(0, 0, (int) DeviceInfo.dpToPx(38.0f), (int) DeviceInfo.dpToPx(38.0f));
        Bitmap bitmap = Bitmap.createBitmap((int) DeviceInfo.dpToPx(38.0f), (int) DeviceInfo.dpToPx(38.0f), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.reset();
        // Mirror the icon for right-to-left locales.
        byte directionality = Character.getDirectionality(Locale.getDefault().getDisplayName().charAt(0));
        if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
            // The pivot is the centre of the 38dp bitmap the drawable fills.
            matrix.preScale(-1.0f, 1.0f, DeviceInfo.dpToPx(38.0f) / 2.0f, DeviceInfo.dpToPx(38.0f) / 2.0f);
            // This copy is taken from the still-empty bitmap and keeps the 38dp size; the drawn
            // icon itself is flipped by the canvas matrix set below.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) DeviceInfo.dpToPx(38.0f), (int) DeviceInfo.dpToPx(38.0f), matrix, true);
        }
        Canvas canvas = new Canvas(bitmap);
        // After reset the matrix is the identity, so in left-to-right locales the drawable is
        // drawn as is; in right-to-left ones the pre-scaled mirror applies to the drawing.
        canvas.setMatrix(matrix);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Renders a title string to a bitmap descriptor by inflating the marker layout, styling its
     * stroked text view, measuring it and drawing it into a bitmap of the measured size. Returns
     * null if the fragment, context or activity is missing, if there is no marker_text view, or if
     * any step throws.
     */
    public static BitmapDescriptor createTitleIcon(String title, boolean selected, MapFragment fragment) {
        if (fragment != null && fragment.getContext() != null && fragment.getActivity() != null) {
            try {
                StrokedTextView strokedTextView = fragment.getLayoutInflater().inflate(R.layout.google_map_custom_marker, null).findViewById(R.id.marker_text);
                if (strokedTextView != null) {
                    strokedTextView.setText(title);
                    strokedTextView.setStrokeWidth(3);
                    if (fragment.getContext() == null) {
                        return null;
                    }
                    strokedTextView.setShadowColour(ContextCompat.getColor(fragment.getContext(), R.color.black_50));
                    strokedTextView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.black_80));
                    strokedTextView.textSize = fragment.getResources().getDimension(R.dimen.google_map_font_normal);
                    strokedTextView.textSizeUnit = TypedValue.COMPLEX_UNIT_PX;
                    strokedTextView.applyTextSize();
                    // Selected titles override the colour, stroke width and text size set just
                    // above.
                    if (selected) {
                        strokedTextView.setTextColor(ThemeUtils.resolveAttrColor(R.attr.colorPrimaryOnBackground, strokedTextView));
                        strokedTextView.setStrokeWidth(4);
                        strokedTextView.textSize = fragment.getResources().getDimension(R.dimen.google_map_font_selected);
                        strokedTextView.textSizeUnit = TypedValue.COMPLEX_UNIT_PX;
                        strokedTextView.applyTextSize();
                    }
                    // Titles with spaces may wrap up to the default width.
                    if (title.contains(" ")) {
                        // AT_MOST caps the width at the default title width, so a longer title
                        // wraps onto more lines and the measured height grows.
                        strokedTextView.measure(View.MeasureSpec.makeMeasureSpec(fragment.getResources().getDimensionPixelSize(R.dimen.map_marker_default_title_width), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    } else {
                        // With UNSPECIFIED this width is only a hint, so a
                        // title without spaces can take its full width.
                        strokedTextView.measure(View.MeasureSpec.makeMeasureSpec(fragment.getResources().getDimensionPixelSize(R.dimen.map_marker_nospace_title_width), View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    }
                    Bitmap bitmap = Bitmap.createBitmap(strokedTextView.getMeasuredWidth(), strokedTextView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    strokedTextView.draw(new Canvas(bitmap));
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                    bitmap.recycle();
                    return descriptor;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Prepares a title marker without adding it to the map. The options carry the rendered icon,
     * which is null if createTitleIcon failed, and the JSON is what addMarker reads to decide
     * visibility.
     */
    public static Pair createTitleMarker(LatLng latLng, String title, String id, String cluster, boolean selected, boolean routeSpecific, MapFragment fragment) {
        BitmapDescriptor titleIcon = createTitleIcon(title, selected, fragment);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        markerOptions.flat(false);
        markerOptions.zIndex(6.0f);
        // Anchor (0.5, 0) puts the icon's top centre on the position, so the title hangs below the
        // point.
        markerOptions.anchor(0.5f, 0.0f);
        markerOptions.icon(titleIcon);
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("cluster", cluster);
            json.put("title_text", title);
            // Selected titles get state 1 and all others get 2, the two values addMarker tests.
            json.put("selectedstate", selected ? 1 : 2);
            json.put("routespecifictitle", routeSpecific);
            json.put("type", "TITLE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair(markerOptions, json);
    }

    /**
     * Looks up each id in order, so the result has one entry per id, including repeats.
     */
    public static ArrayList getServicesInFilter(MapData mapData, ArrayList serviceIds) {
        ArrayList services = new ArrayList();
        Iterator it = serviceIds.iterator();
        while (it.hasNext()) {
            String serviceId = (String) it.next();
            Logger.debug("o0", "add [" + serviceId + "] to servicesInFilter");
            services.add(mapData.getService(serviceId));
        }
        return services;
    }

    /**
     * Picks a station dot from the interchange flag, the selection state (1 selected, 3 faded) and
     * the map mode: mode 4 uses full-size dots and every other mode uses small ones. Icons without
     * a highlight are cached by drawable id, while highlighted ones are tinted and built anew on
     * each call. Returns null if the drawable cannot be loaded.
     */
    public final BitmapDescriptor getStationIcon(Context context, boolean interchange, int selectedState, String highlightColour, MapFragment fragment) {
        int drawableRes;
        BitmapDescriptor bitmapDescriptor;
        boolean cacheable;
        // Only icons without a highlight colour are cached.
        if (highlightColour == null || highlightColour.length() <= 0) {
            cacheable = true;
        } else {
            cacheable = false;
        }
        if (interchange) {
            if (selectedState == 1) {
                drawableRes = R.drawable.map_station_dot_interchange_selected;
            } else if (selectedState == 3) {
                drawableRes = R.drawable.map_station_dot_interchange_faded;
            } else {
                drawableRes = R.drawable.map_station_dot_interchange;
            }
            // For example, interchange true, state 3 and map mode 2 end as
            // map_station_dot_interchange_small_faded.
            if (fragment.mapMode != 4) {
                if (selectedState == 1) {
                    drawableRes = R.drawable.map_station_dot_interchange_small_selected;
                } else if (selectedState == 3) {
                    drawableRes = R.drawable.map_station_dot_interchange_small_faded;
                } else {
                    drawableRes = R.drawable.map_station_dot_interchange_small;
                }
            }
        } else {
            // Plain stations have no faded form, so state 3 falls through to the unselected dot.
            drawableRes = selectedState == 1 ? R.drawable.map_station_dot_selected : R.drawable.map_station_dot;
            if (fragment.mapMode != 4) {
                if (selectedState == 1) {
                    drawableRes = R.drawable.map_station_dot_small_selected;
                } else {
                    drawableRes = R.drawable.map_station_dot_small;
                }
            }
        }
        if (cache.containsKey(Integer.valueOf(drawableRes))) {
            bitmapDescriptor = (BitmapDescriptor) cache.get(Integer.valueOf(drawableRes));
        } else {
            bitmapDescriptor = null;
        }
        // A cached icon is returned only when no highlight is asked for; a highlighted request
        // always draws its own tinted copy.
        if (bitmapDescriptor != null && cacheable) {
            return bitmapDescriptor;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            if (highlightColour != null && highlightColour.length() > 0) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // ADD mode adds the colour to the dot's pixels.
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(highlightColour), PorterDuff.Mode.ADD));
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.draw(new Canvas(bitmap));
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            if (cacheable) {
                cache.put(Integer.valueOf(drawableRes), descriptor);
            }
            return descriptor;
        }
        return null;
    }

    // True if the key was recorded within the last five seconds; otherwise records it now.
    public final boolean wasShownRecently(String key) {
        long now = System.currentTimeMillis();
        // A key never recorded defaults to 0, so the first call returns false and records the
        // time. If a key was recorded at 10000 ms, a call at 14000 returns true and leaves the
        // time as it is. A call at 15001 returns false and records 15001, so the window runs from
        // the last recording.
        if (now - ((Number) cache.getOrDefault(key, 0L)).longValue() <= 5000) {
            return true;
        }
        cache.put(key, Long.valueOf(now));
        return false;
    }

    /**
     * Unlike the no-argument constructor, this one leaves cache null, so getStationIcon and
     * wasShownRecently need an instance built by the other constructor.
     */
    public ClusterStore(int unused) {}
}
