package app.journey;

import android.text.Spanned;
import android.text.SpannableStringBuilder;

import java.util.List;

/**
 * Styles one occurrence of a text inside a spannable.
 */
public final class SpanUtils {

    /** Sets every span on the first occurrence of target, or on the last one when last is set. */
    public static void setSpans(SpannableStringBuilder sb, String target, List<Object> spans, boolean last) {
        String text = sb.toString();
        int start = last ? text.lastIndexOf(target) : text.indexOf(target);
        if (start >= 0) {
            for (Object span : spans) {
                sb.setSpan(span, start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
