/*
 * Stand-in for the ads SDK's banner view (com.google.android.gms.ads.AdView), compiled over the
 * library's class; the library stays for its other classes and the layout attributes. The real view
 * needs the ad network, which this app cannot reach here. This one shows nothing and answers each
 * request at once, on the caller's (main) thread, with no ad: the listener's onAdFailedToLoad with
 * the library's no-fill code.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
