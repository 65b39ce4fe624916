package subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import uk.co.mxdata.bostonsubway.R;

/**
 * A carousel page with a title and a text only. Arguments: title, text and height.
 */
public final class SubscriptionTextFragment extends Fragment {
    /** The text of a page whose arguments name none. */
    public static int DEFAULT_TEXT = R.string.subscription_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.fragment_subscription_text, container, false);
        view.setMinimumHeight(args.getInt("height"));
        ((TextView) view.findViewById(R.id.subscription_page_title)).setText(args.getInt("title", DEFAULT_TEXT));
        ((TextView) view.findViewById(R.id.subscription_page_text)).setText(args.getInt("text", DEFAULT_TEXT));
        return view;
    }
}
