package com.melvovio.isubway.app;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import subscription.LoadingViewHolder;

/**
 * Animates a view's top margin; the kind picks the view.
 */
public final class TopMarginAnimation extends Animation {
    public final Object holder;
    public final int topMargin;
    public final int kind;

    public TopMarginAnimation(Object holder, int topMargin, int kind) {
        this.holder = holder;
        this.topMargin = topMargin;
        this.kind = kind;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        switch (this.kind) {
            case 1: {
                // The paywall's main view slides up from its top margin to the top.
                View mainView = ((LoadingViewHolder) this.holder).mainView;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
                params.topMargin = (int) (this.topMargin * (1 - interpolatedTime));
                mainView.setLayoutParams(params);
                return;
            }
            default:
                return;
        }
    }
}
