package theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.color.MaterialColors;

public final class ThemeUtils {

    /** The colour of a theme attribute, as seen from the view's context. */
    public static int resolveAttrColor(int attr, View view) {
        return MaterialColors.getColor(view, attr);
    }

    /** The colour of a theme attribute, or the fallback when the theme lacks it. */
    public static int resolveAttrColorOr(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (context != null && context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
        }
        return fallback;
    }
}
