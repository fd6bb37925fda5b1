/*
 * Shows one bottom-anchored AdMob banner over the Unity activity's content view and reports its
 * load and paid events to an AdsCallback. show() runs on the UI thread and either builds and loads
 * an AdView through load() or unhides the view it already has. hide() and destroy() tear the view
 * down, so the next show() requests a fresh ad. The _destroyed flag stands for "no live banner":
 * it starts true, load() runs only while it is true, and the UI-thread teardown sets it back. Paid
 * events go to the MBridge revenue tracker and, as a JSON impression record, to the callback.
 */
package com.weldanix.sdk.ads.admob;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.weldanix.sdk.appsflyer.AppsflyerSDK;
import com.mbridge.msdk.out.reveue.MBridgeRevenueManager;
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForAdmob;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class AdmobBanner {

    /**
     * Of these overrides, only onAdLoaded does more than call super: it passes the loaded banner's
     * response id to the game callback.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {

            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {

            super.onAdFailedToLoad(loadAdError);
        }

        @Override
        public void onAdOpened() {

            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {

            super.onAdLoaded();
            _adsCallback.onAdLoaded(_adView.getResponseInfo().getResponseId());
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdImpression() {

            super.onAdImpression();
        }

    };
    private OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            // destroy() sets _adView to null, and the code below reads the response info from it,
            // so a paid event that arrives after teardown is dropped here.
            if (_adView == null) {
                return;
            }
            // Any exception in this block ends it quietly, so a failure in the revenue call also
            // skips onImpression.
            try {
                String appsflyer_userId = AppsflyerSDK.getInstance().GetAppsflyerId();
                MBridgeRevenueParamsEntityForAdmob paramsEntityForAdmob = new MBridgeRevenueParamsEntityForAdmob("AppsFlyer", appsflyer_userId);
                paramsEntityForAdmob.setAdmobRevenueInfo(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode());
                paramsEntityForAdmob.setAdmobResponseInfo(_adView.getResponseInfo().toString());
                MBridgeRevenueManager.track(UnityPlayer.currentActivity, paramsEntityForAdmob);

                // The SDK reports value in micros, so 1500000 micros becomes 1.5 in the currency
                // below.
                float microValue = adValue.getValueMicros() / 1000000f;
                Map<String, Object> data = new HashMap<>();
                data.put("AdsType", "Banner");
                data.put("Mediation", _adView.getResponseInfo().getMediationAdapterClassName());
                data.put("AdUnit", _adView.getResponseInfo().getResponseId());
                data.put("Value", microValue);
                data.put("Precision", adValue.getPrecisionType());
                data.put("Placement", "bottom");
                data.put("CurrencyCode", adValue.getCurrencyCode());

                _adsCallback.onImpression(new JSONObject(data).toString());

            } catch (Exception ex) {

            }

        }
    };

    private String _adUnitId;
    private AdsCallback _adsCallback;
    private boolean _visible;
    private boolean _loading;
    private boolean _destroyed;
    private AdView _adView;
    private FrameLayout _rootLayout;

    AdmobBanner(String adUnitId, AdsCallback adsCallback) {
        _adUnitId = adUnitId;
        _adsCallback = adsCallback;

        _visible = false;
        _loading = false;
        // True here means no AdView is attached, which is the state load() needs before it will
        // build one.
        _destroyed = true;//mean destroyed

        _adView = null;


        // The banner is added only to a FrameLayout content view. Otherwise _rootLayout stays null
        // and every load() returns at once.
        ViewGroup parent = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        if (parent instanceof FrameLayout) {
            _rootLayout = (FrameLayout) parent;
        }
    }

    public void load() {
        // This skips a load already under way, a missing root, and a banner that is already live,
        // so repeated show() calls do not stack views.
        if (
                _loading ||
                        _rootLayout == null ||
                        !_destroyed
        ) {
            return;
        }

        _loading = true;
        _destroyed = false;
        try {
            // If an earlier load threw after the view was attached, that view is kept and reused
            // here rather than rebuilt.
            if (_adView == null) {

                AdView adView = new AdView(UnityPlayer.currentActivity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);


                adView.setLayoutParams(params);
                // The SDK picks an anchored adaptive height for a 320 dp width in the current
                // orientation.
                AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(UnityPlayer.currentActivity, 320);
                adView.setAdSize(adSize);
                adView.setAdUnitId(_adUnitId);
                adView.setAdListener(adListener);


                _rootLayout.addView(adView);
                _adView = adView;
            }

            // The view stays gone until show() has set _visible. Since show() sets it before
            // calling load(), a banner built from show() appears at once.
            _adView.setVisibility(_visible ? View.VISIBLE : View.GONE);


            AdRequest adRequest = new AdRequest.Builder().build();
            _adView.loadAd(adRequest);
            //set paid event listener
            _adView.setOnPaidEventListener(onPaidEventListener);
        } catch (Exception ex) {
            // Marking the banner destroyed lets the next load() try again. The finally block
            // clears _loading on both paths.
            _destroyed = true;
        } finally {
            _loading = false;
        }
    }

    public void show() {
        _visible = true;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // With no live view, load() builds one that is already visible because _visible was
            // set above. Otherwise the existing view is only unhidden.
            if (_adView == null || _destroyed) {
                load();
            } else {
                _adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hiding removes the ad entirely rather than setting it to GONE, so a later show() pays for a
     * new request.
     */
    public void hide() {
        _visible = false;
        destroy();
    }

    public void destroy() {
        // This is checked on the calling thread. _destroyed only becomes true inside the posted
        // task, so two quick calls can both post a task.
        if (_destroyed) {
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            if (_adView == null) {
                return;
            }
            try {
                _adView.destroy();
            } catch (Exception ex) {

            } finally {
                // These steps sit in finally, so the view is still removed and released even when
                // AdView.destroy() throws.
                _destroyed = true;
                _adView.setVisibility(View.GONE);
                // A destroyed AdView cannot load again, so the next load() builds a new one.
                _rootLayout.removeView(_adView);
                _adView = null;
            }
        });
    }








    ///-------property--------
    public AdView getAdView() {
        // This is null before the first load and after each teardown.
        return _adView;
    }
}
