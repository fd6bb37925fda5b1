/*
 * Stand-in for AppsFlyer's ad revenue module, which no registry serves. Each revenue is handed on
 * to the real AppsFlyer SDK as one af_ad_revenue in-app event for the application it was built
 * with, carrying the network, the mediation, the currency, the revenue and the extra parameters.
 */
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerAdRevenue {
    private static AppsFlyerAdRevenue _instance;
    private final Application _application;

    private AppsFlyerAdRevenue(Application application) {
        _application = application;
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        _instance = adRevenue;
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork,
                                    Currency currency, double revenue, Map<String, String> nonMandatory) {
        Map<String, Object> event = new HashMap<>(nonMandatory);
        event.put(AFInAppEventParameterName.AD_REVENUE_NETWORK_NAME, monetizationNetwork);
        event.put(AFInAppEventParameterName.AD_REVENUE_MEDIATED_NETWORK_NAME, mediationNetwork.name());
        event.put(AFInAppEventParameterName.CURRENCY, currency.getCurrencyCode());
        event.put(AFInAppEventParameterName.REVENUE, revenue);
        Log.i("AppsFlyerAdRevenue", "af_ad_revenue " + new JSONObject(event));
        AppsFlyerLib.getInstance().logEvent(_instance._application, "af_ad_revenue", event);
    }

    public static class Builder {
        private final Application _application;

        public Builder(Application application) {
            _application = application;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(_application);
        }
    }
}
