package subscription;

import android.os.Handler;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public final class LoadingViewHolder {
    public View contentContainer;
    public boolean finished;
    public Handler handler;
    public LottieAnimationView introAnimation;
    public SubscriptionFragment callback;
    public View mainView;
    public LottieAnimationView outroAnimation;
    public View placeholder;

    /**
     * A visible container fades out, and listener step 1 makes it GONE once the fade ends.
     * Otherwise it becomes GONE at once. mainView and placeholder always hide immediately.
     */
    public final void hideContainer() {
        if (this.contentContainer.getVisibility() == View.VISIBLE) {
            this.contentContainer.animate().alpha(0.0f).setListener(new LoadingAnimationListener(this, 1)).start();
        } else {
            this.contentContainer.setVisibility(View.GONE);
        }
        this.mainView.setVisibility(View.GONE);
        this.placeholder.setVisibility(View.GONE);
    }

    /**
     * Clears finished and the intro repeat count before hiding. A non-null callback must have a
     * SubscriptionHost as its host, or the cast throws.
     */
    public final void reset() {
        this.finished = false;
        this.introAnimation.setRepeatCount(0);
        hideIntroAnimation();
        hideContainer();
        if (callback != null) {
            SubscriptionHost host = (SubscriptionHost) callback.host;
            host.setLoading(false, false);
        }
    }

    public final void hideIntroAnimation() {
        this.outroAnimation.setVisibility(View.GONE);
        this.introAnimation.setVisibility(View.GONE);
    }
}
