// Stand-in for the Google Mobile Ads SDK's AdView: no ad network here, so a loaded "ad" is a thin
// labelled placeholder of the ad size; loading reports onAdLoaded (or onAdFailedToLoad without an
// ad unit id) through the listener, on the main thread, as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A missing size or unit id reports a failure here; the SDK's loadAd throws
            // IllegalStateException.
            loaded = adSize != null && adUnitId != null && !adUnitId.isEmpty();
            requestLayout();
            invalidate();
            if (adListener == null) return;
            if (loaded) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: ad size and ad unit id must be set.", "com.google.android.gms.ads"));
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(getDefaultSize(loaded ? (int) (adSize.getWidth() * density) : 0, widthSpec),
                loaded ? (int) (adSize.getHeight() * density) : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) return;
        canvas.drawColor(Color.rgb(236, 236, 236));
        paint.setColor(Color.GRAY);
        canvas.drawText("Ad", 8 * getResources().getDisplayMetrics().density, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
