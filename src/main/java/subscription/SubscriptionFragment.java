package subscription;

import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieDrawable;
import com.android.billingclient.api.ProductDetails;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.journey.StepPagerAdapter;
import tasks.BoundsFitTask;
import uk.co.mxdata.bostonsubway.R;

/**
 * The paywall. A loading animation plays over a looping video until the products are known;
 * then the main view slides in with the feature carousel (turning by itself), a button for each
 * product and the terms link. If the products can't be had, all of it hides.
 */
public final class SubscriptionFragment extends Fragment implements PurchasesCallback {
    /** Paywalls created in this process. */
    public static int instanceCount;
    /** The carousel page shown first. */
    public static int DEFAULT_PAGE = 0;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Timer autoScrollTimer;
    public int currentPage = DEFAULT_PAGE;
    public final List<SubscriptionItem> items = new ArrayList<>();
    /** The carousel's container; its height sizes the pages. */
    public View container;
    /** The SubscriptionHost around this paywall. */
    public Object host;
    public LoadingViewHolder loading;
    private ViewPager2 pager;
    private LinearLayout productList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        this.host = getParentFragment();
        this.items.add(new SubscriptionItem("no_ads", R.drawable.subscription_feature_no_ads, R.string.subscription_feature_no_ads_title, R.string.subscription_feature_no_ads_text));
        this.items.add(new SubscriptionItem("offline", R.drawable.subscription_feature_offline, R.string.subscription_feature_offline_title, R.string.subscription_feature_offline_text));
        this.items.add(new SubscriptionItem("support", 0, R.string.subscription_feature_support_title, R.string.subscription_feature_support_text));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, parent, false);

        // The intro repeats until the products are known (see onPurchasesUpdated).
        this.loading = new LoadingViewHolder();
        this.loading.handler = this.handler;
        this.loading.callback = this;
        this.loading.contentContainer = view.findViewById(R.id.subscription_content);
        this.loading.introAnimation = view.findViewById(R.id.subscription_intro);
        this.loading.outroAnimation = view.findViewById(R.id.subscription_outro);
        this.loading.mainView = view.findViewById(R.id.subscription_main);
        this.loading.introAnimation.setRepeatCount(LottieDrawable.INFINITE);
        this.loading.introAnimation.addAnimatorListener(new LoadingAnimationListener(this.loading, 0));
        this.loading.introAnimation.playAnimation();

        if (requireArguments().getBoolean("offerFreeTrial")) {
            ((TextView) view.findViewById(R.id.subscription_title)).setText(R.string.subscription_free_trial_title);
        }

        this.container = view.findViewById(R.id.subscription_pager_container);
        this.pager = view.findViewById(R.id.subscription_pager);
        this.pager.setAdapter(new StepPagerAdapter(this));
        this.pager.registerOnPageChangeCallback(new PageChangeListener(this, this.pager));

        // The looping video plays behind the paywall from the start.
        VideoView video = view.findViewById(R.id.subscription_video);
        this.loading.placeholder = video;
        video.setOnPreparedListener(new LoopingPlayerListener());
        video.setVideoURI(Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + R.raw.subscription_video));
        video.start();

        TextView terms = view.findViewById(R.id.subscription_terms);
        String link = getString(R.string.subscription_terms_link);
        SpannableString text = new SpannableString(getString(R.string.subscription_terms, link));
        int start = text.toString().indexOf(link);
        text.setSpan(new TermsSpan(this, terms), start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.setText(text);
        terms.setMovementMethod(LinkMovementMethod.getInstance());

        this.productList = view.findViewById(R.id.subscription_products);
        BillingManager.getInstance().queryAvailableProducts(this, new ArrayList<>(SubscriptionProducts.SUBSCRIPTIONS), new ArrayList<>(SubscriptionProducts.ONE_TIME));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel turns every 2.5 s; dragging it stops this until it is idle again.
        this.autoScrollTimer = new Timer();
        this.autoScrollTimer.schedule(new AutoScrollTask(this, new BoundsFitTask(14, this, this.pager)), 2500, 2500);
    }

    @Override
    public void onPause() {
        if (this.autoScrollTimer != null) {
            this.autoScrollTimer.cancel();
            this.autoScrollTimer = null;
        }
        super.onPause();
    }

    /** The products are known: a button for each, and the loading animation ends its loop. */
    @Override
    public void onPurchasesUpdated(ArrayList details) {
        this.handler.post(() -> {
            if (getView() == null) {
                return;
            }
            for (Object product : details) {
                addProductButton((ProductDetails) product);
            }
            this.loading.finished = true;
            this.loading.introAnimation.setRepeatCount(0);
        });
    }

    @Override
    public void onQueryError() {
        this.handler.post(() -> {
            if (getView() != null) {
                this.loading.reset();
            }
        });
    }

    /** A press plays a short animation whose start launches the purchase. */
    private void addProductButton(ProductDetails details) {
        MaterialButton button = (MaterialButton) getLayoutInflater().inflate(R.layout.item_subscription_product, this.productList, false);
        button.setText(getString(R.string.subscription_product, details.getTitle(), price(details)));
        button.setOnClickListener(v -> {
            ObjectAnimator press = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0.5f, 1f);
            press.addListener(new PurchaseStartListener(requireActivity(), details, null));
            press.start();
        });
        this.productList.addView(button);
    }

    /** The one-time price, or the subscription's recurring price (its last pricing phase). */
    private static String price(ProductDetails details) {
        if (details.getOneTimePurchaseOfferDetails() != null) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        List<ProductDetails.PricingPhase> phases = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
        return phases.get(phases.size() - 1).getFormattedPrice();
    }
}
