// Stand-in for Google Mobile Ads: told when the ad inspector closes (null: no error).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
