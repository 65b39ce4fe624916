/*
 * Receives the ad inspector's closed callback and acts on the kind given at construction: kind 0
 * writes the error to the ad log and any other kind does nothing.
 */
package com.melvovio.isubway.advertising;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.OnAdInspectorClosedListener;

import ads.AdLog;

/**
 * Told when the ad inspector closes; kind 0 logs it.
 */
public final class AdInspectorListener implements OnAdInspectorClosedListener {
    public final Object owner;
    public final int kind;

    public AdInspectorListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAdInspectorClosed(AdInspectorError error) {
        switch (this.kind) {
            case 0:
                // String concatenation prints "null" when no error object is passed.
                AdLog.info("b0", "ad inspector closed " + error);
                return;
            default:
                return;
        }
    }
}
