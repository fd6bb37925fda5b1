/*
 * Shows a top or bottom banner over a Unity activity through the mediation SDK, with an Amazon
 * banner bid fetched before the first load. The constructor finds the activity's content
 * FrameLayout. loadAmazon creates and attaches the MCAdView, requests one Amazon bid, and passes
 * the response or error to the view, beside the size extras, before calling load. The _destroyed
 * flag gates loading: it starts true, load clears it, and destroy or a load failure sets it again
 * so a later load can run. show and destroy only toggle visibility on the UI thread, while revenue
 * events become a JSON record for the game callback.
 */
package com.meldaro.ads;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;
import com.meldaro.ads.common.LogAdRevenue;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.mcsdk.banner.api.MCAdView;
import com.mcsdk.banner.api.MCAdViewAdListener;
import com.mcsdk.core.api.MCAdInfo;
import com.mcsdk.core.api.MCAdRevenueListener;
import com.mcsdk.core.api.MCError;
import com.mcsdk.core.api.MCSDKUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class HyperbidBanner implements MCAdViewAdListener, MCAdRevenueListener {
    private String TAG = "Hyperbid Banner";
    private MCAdView _adView;
    private boolean _loading;
    private boolean _destroyed;
    private String _adUnitId;
    /**
     * A Gravity value used both as the banner's layout gravity and, in revenue records, to choose
     * the placement label.
     */
    private int position;
    private boolean _visible;
    private AdsCallback _adsCallback;
    private FrameLayout _rootLayout;
    private final String _amazonId;
    /**
     * Cleared once the Amazon request has been sent, so the bid is fetched only on the first
     * loadAmazon call.
     */
    private boolean isFirstLoad = true;
    private final Map<String, Object> localExtra = new HashMap<>();

    HyperbidBanner(int position, String adUnitId, String amazonId, AdsCallback adsCallback) {
        this.position = position;
        _adUnitId = adUnitId;
        _adsCallback = adsCallback;
        _visible = false;
        _loading = false;
        _destroyed = true;
        _adView = null;
        this._amazonId = amazonId;
        // _rootLayout stays null when the content view is not a FrameLayout, and load then returns
        // without doing anything.
        View rootView = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        if (rootView instanceof FrameLayout) {
            this._rootLayout = (FrameLayout) rootView;
        }
    }

    public void createBanner() {
        // At most one view is created per instance; later calls keep the existing view.
        if (_adView == null) {
            _adView = new MCAdView(UnityPlayer.currentActivity, _adUnitId);
            _adView.setListener(this);
            _adView.setRevenueListener(this);
            _adView.setVisibility(View.VISIBLE);

            // The requested ad size is 320x50 dp converted to pixels, while the container below is
            // 55 dp tall and spans the full width.
            localExtra.put("key_width", MCSDKUtil.dpToPx(UnityPlayer.currentActivity, 320));
            localExtra.put("key_height", MCSDKUtil.dpToPx(UnityPlayer.currentActivity, 50));
            _adView.setLoadExtraParameter(localExtra);

            int height = MCSDKUtil.dpToPx(UnityPlayer.currentActivity, 55);
            // The third argument is the gravity, so position decides whether the banner sits at
            // the top or the bottom.
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, position);

            _rootLayout.addView(_adView, adParams);
        }
    }

    public void loadAmazon() {
        createBanner();
        // Later calls only make sure the view exists; they neither request a new bid nor start a
        // load.
        if (isFirstLoad) {
            isFirstLoad = false;
            // The Amazon slot size comes from the MAX BANNER format and is paired with _amazonId.
            AppLovinSdkUtils.Size adSize = MaxAdFormat.BANNER.getSize();
            DTBAdSize dtbAdSize = new DTBAdSize(adSize.getWidth(), adSize.getHeight(), _amazonId);
            DTBAdNetworkInfo networkInfo = new DTBAdNetworkInfo(ApsAdNetwork.MAX);
            DTBAdRequest loader = new DTBAdRequest(UnityPlayer.currentActivity, networkInfo);
            loader.setSizes(dtbAdSize);
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    Map<String, Object> map = new HashMap<>(localExtra);
                    // Success and failure both end in load, so the banner loads even without a
                    // bid; the outcome is passed under the amazon_ad_response or amazon_ad_error
                    // key, beside the requested size.
                    map.put("amazon_ad_response", dtbAdResponse);
                    _adView.setLoadExtraParameter(map);
                    load();
                }

                @Override
                public void onFailure(AdError adError) {
                    Map<String, Object> map = new HashMap<>(localExtra);
                    map.put("amazon_ad_error", adError);
                    _adView.setLoadExtraParameter(map);
                    load();
                }
            });
        }
    }

    public void load() {
        // Returns while another load call is running, when there is no root layout, or when a load
        // has started and has not been reopened by destroy or a load failure.
        if (_loading || _rootLayout == null) return;
        if (!_destroyed) return;
        _loading = true;
        _destroyed = false;
        try {
            // The view loads visible only if show has already set _visible; otherwise it loads
            // hidden.
            _adView.setVisibility(_visible ? View.VISIBLE : View.GONE);
            _adView.loadAd();
        } catch (Exception e) {
            // A thrown exception reopens the gate so a later call can try again, and the finally
            // block clears _loading in every case.
            _destroyed = true;
        } finally {
            _loading = false;
        }
    }

    public void show() {
        _visible = true;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            if (_adView == null) {
                // With no view yet, loadAmazon runs only if the first-load flag is already
                // cleared; otherwise nothing happens here.
                if (!isFirstLoad) loadAmazon();
            } else {
                _adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hide() {
        _visible = false;
        // Hiding also reopens the load gate, so the next load call requests a fresh ad.
        destroy();
    }

    public void destroy() {
        if (_adView == null) return;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // The view stays attached to the layout; only its visibility changes and the load gate
            // reopens.
            _destroyed = true;
            _adView.setVisibility(View.GONE);
        });
    }

    public MCAdView getAdView() {
        return _adView;
    }

    @Override
    public void onAdLoaded(MCAdInfo adInfo) {
        Log.d(TAG, "onAdLoaded: ");
        _adsCallback.onAdLoaded(adInfo.getScenarioId());
    }

    @Override
    public void onAdClicked(MCAdInfo adInfo) {
    }

    @Override
    public void onAdExpanded(MCAdInfo adInfo) {
    }

    @Override
    public void onAdCollapsed(MCAdInfo adInfo) {
    }

    @Override
    public void onAdLoadFailed(MCError mcError) {
        Log.d(TAG, "onAdLoadFailed: "+mcError.toString());
        // Reopening the gate lets the next load call retry; no retry is scheduled here.
        _destroyed = true;
    }

    @Override
    public void onAdDisplayed(MCAdInfo adInfo) {
    }

    @Override
    public void onAdHidden(MCAdInfo adInfo) {
    }

    @Override
    public void onAdDisplayFailed(MCAdInfo adInfo, MCError mcError) {
    }

    @Override
    public void onAdRevenuePaid(MCAdInfo adInfo) {
        // Any exception while building or sending the record is swallowed, so every step after the
        // failing one is silently skipped.
        try {
            Map<String, Object> ad = new HashMap<>();
            ad.put("AdsType", "Banner");
            ad.put("MediationId", adInfo.getMediationId());
            ad.put("Mediation", adInfo.getNetworkFirmName());
            ad.put("AdUnit", getCreativeId(adInfo));
            ad.put("Value", adInfo.getRevenue());
            ad.put("Precision", adInfo.getRevenuePrecision());
            // Example: position Gravity.BOTTOM gives "bottom", and any other gravity, such as
            // Gravity.TOP, gives "top".
            ad.put("Placement", position == Gravity.BOTTOM ? "bottom" : "top");
            ad.put("CurrencyCode", "USD");
            LogAdRevenue.getInstance().log(ad);
            String data = new JSONObject(ad).toString();
            _adsCallback.onImpression(data);
            LogAdRevenue.Ads_Banner_Value(ad);
        } catch (Exception ignored) {
        }
    }

    private String getCreativeId(MCAdInfo adInfo) {
        String adId = adInfo.getMediationPlacementId();
        // A null mediation placement id is reported as "undefined".
        if (adId != null) {
            return adId;
        } else {
            return "undefined";
        }
    }
}
