/*
 * Clickable span for the terms text: a tap opens the subscription terms activity from the
 * fragment, and drawing shows the span bold, without underline, in a themed footer color.
 */
package subscription;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melvovio.subscription.library.SubscriptionTermsActivity;

import theme.ThemeUtils;

import uk.co.mxdata.bostonsubway.R;

public final class TermsSpan extends ClickableSpan {
    public final SubscriptionFragment fragment;
    public final TextView textView;

    public TermsSpan(SubscriptionFragment subscriptionFragment, TextView textView) {
        this.fragment = subscriptionFragment;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        Logger.debug("n", "Tapped to read terms");
        // Uses the fragment's activity as context; it is null if the fragment is detached.
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), SubscriptionTermsActivity.class));
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // super is called first, so the settings below override the default clickable style.
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
        textPaint.setFakeBoldText(true);
        // The color attribute is resolved against the text view, so it follows that view's theme.
        textPaint.setColor(ThemeUtils.resolveAttrColor(R.attr.colorSubscriptionTextOnBackgroundFooter, this.textView));
    }
}
