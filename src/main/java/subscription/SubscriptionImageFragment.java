package subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import uk.co.mxdata.bostonsubway.R;

/**
 * A carousel page with an image, a title and a text. Arguments: drawable, title, text and
 * height (the carousel's height, 0 before it is laid out).
 */
public final class SubscriptionImageFragment extends Fragment {
    /** The image of a page whose arguments name none. */
    public static int DEFAULT_IMAGE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.fragment_subscription_image, container, false);
        view.setMinimumHeight(args.getInt("height"));
        ((ImageView) view.findViewById(R.id.subscription_page_image)).setImageResource(args.getInt("drawable", DEFAULT_IMAGE));
        ((TextView) view.findViewById(R.id.subscription_page_title)).setText(args.getInt("title"));
        ((TextView) view.findViewById(R.id.subscription_page_text)).setText(args.getInt("text"));
        return view;
    }
}
