// Stand-in for Google Mobile Ads' banner view (not served here). The ad service is not rebuilt:
// the view shows a plain placeholder where the ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
    }

    /**
     * Does nothing here; the real AdView requests an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
