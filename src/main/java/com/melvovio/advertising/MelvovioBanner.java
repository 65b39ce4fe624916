package com.melvovio.advertising;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melvovio.isubway.advertising.AdManager;

import ads.AdBannerListener;
import ads.AdLog;
import ads.AdStateTracker;
import setup.AdConfig;

/**
 * A banner ad. It loads once ads are set up (the ad unit comes from remote config) and is
 * removed for good when ads are removed.
 */
public final class MelvovioBanner extends FrameLayout implements AdBannerListener {
    public AdView adView;

    public MelvovioBanner(Context context) {
        super(context);
    }

    public MelvovioBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdStateTracker.getInstance().listeners.add(this);
        if (AdManager.setupDone) {
            loadBanner();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AdStateTracker.getInstance().listeners.remove(this);
        super.onDetachedFromWindow();
    }

    /** Loads the banner unless ads are removed, it is already loaded or it has no ad unit. */
    public void loadBanner() {
        if (AdStateTracker.getInstance().adsRemoved || this.adView != null) {
            return;
        }
        if (TextUtils.isEmpty(AdConfig.bannerId)) {
            AdLog.info("MelvovioBanner", "no banner ad unit");
            return;
        }
        AdLog.debug("MelvovioBanner", "loadBanner " + AdConfig.bannerId);
        this.adView = new AdView(getContext());
        this.adView.setAdUnitId(AdConfig.bannerId);
        this.adView.setAdSize(AdSize.BANNER);
        addView(this.adView);
        this.adView.loadAd(new AdRequest.Builder().build());
    }

    public void removeBanner() {
        if (this.adView != null) {
            this.adView.destroy();
            removeView(this.adView);
            this.adView = null;
        }
        setVisibility(GONE);
    }
}
