package timers;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.melvovio.isubway.advertising.BlendedInterstitialManager;

/**
 * Counts down in one-second ticks; the kind says what happens at the end.
 */
public final class DebugOverlayTimer extends CountDownTimer {
    public final Object owner;
    public final Object view;
    public final int kind;

    public DebugOverlayTimer(Object owner, Object view, int kind, long millis) {
        super(millis, 1000L);
        this.owner = owner;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        switch (this.kind) {
            case 1:
                // The blended debug overlay hides, and the next interstitial may show it again.
                ((TextView) this.view).setVisibility(View.GONE);
                ((BlendedInterstitialManager) this.owner).restrictionTimer = null;
                return;
            default:
                return;
        }
    }
}
