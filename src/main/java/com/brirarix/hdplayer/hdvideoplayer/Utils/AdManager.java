/*
 * Wraps one interstitial ad, whose unit id comes from resources, plus banner loading.
 * loadInterstitial has to finish loading before showInterstitial shows anything. When the ad is
 * ready, a dialog shows for 1000 ms and the interstitial follows, unless the activity has been
 * paused by then.
 */
package com.brirarix.hdplayer.hdvideoplayer.Utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brirarix.hdplayer.hdvideoplayer.Activities.AllListActivity;
import com.brirarix.hdplayer.hdvideoplayer.R;

public class AdManager {

    private Context context;

    private InterstitialAd interstitialAd;


    public AdManager(Context context) {

        this.context = context;

        interstitialAd = new InterstitialAd(context);

        interstitialAd.setAdUnitId(context.getResources().getString(R.string.G_Interstitial));

    }

    /**
     * showInterstitial does nothing until the load requested by loadInterstitial has completed.
     */
    private boolean isInterstitialLoaded() {

        return interstitialAd.isLoaded();

    }


    public void loadInterstitial() {

        interstitialAd.loadAd(new AdRequest.Builder().build());


    }



    public void loadBanner(AdView adView) {

        adView.loadAd(new AdRequest.Builder().build());

    }


    public void showInterstitial() {


        if (isInterstitialLoaded()) {
            View layout = LayoutInflater.from(context).inflate(R.layout.box_ads, null);

            // The dialog is shown right away and dismissed by the delayed runnable.
            final Dialog dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(layout);

            dialog.show();


            // The Handler binds to the calling thread's looper, so this must be called on a thread
            // with a looper, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    // The context must be an AllListActivity, or this cast throws. A paused
                    // activity skips the interstitial but keeps it loaded.
                    if (!((AllListActivity) context).paused) {
                        interstitialAd.show();
                    }

                }
            }, 1000);

        }
    }
}
