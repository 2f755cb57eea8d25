/*
 * Puts AdMob ads on a screen. A banner or a medium rectangle is built on demand and added to a
 * container the caller passes in, and the activity holds one interstitial. The interstitial needs
 * a set order: initAdmobInterstitial creates it, loadAdmobInterstitial requests an ad, and
 * showAdmobInterstitial shows it only once it has loaded.
 */
package tools.techno.djmushupsongmaker.adsplashexit.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import tools.techno.djmushupsongmaker.R;

/**
 * Base of the screens that show AdMob ads: an ad view in a container, and an interstitial.
 */
public class BaseActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    public void showAdmobAdvanceSmall(LinearLayout container) {
        showAdmobAdView(container, AdSize.BANNER);
    }

    public void showAdmobAdvanceMedium(LinearLayout container) {
        showAdmobAdView(container, AdSize.MEDIUM_RECTANGLE);
    }

    private void showAdmobAdView(LinearLayout container, AdSize adSize) {
        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        // Both ad sizes use the same ad unit id, read from string resources.
        adView.setAdUnitId(getString(R.string.admob_native));
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void initAdmobInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_inter));
    }

    /**
     * Must run after initAdmobInterstitial, since it calls the interstitial that method creates.
     */
    public void loadAdmobInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAdmobInterstitial() {
        // Shown only once it has loaded
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
