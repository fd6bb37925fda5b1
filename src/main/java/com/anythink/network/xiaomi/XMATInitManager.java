/*
 * Shared init manager for the Xiaomi adapters. initSDK initialises the Xiaomi ad SDK once per
 * process with the "app_id" from serverExtra and then reports success; later calls succeed at
 * once. It also picks the bid value a load passes to setBid, gets bid tokens from the SDK (after
 * making sure it is initialised), forwards user consent, and reports the network's name and SDK
 * version.
 */
package com.anythink.network.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.zeus.gmc.sdk.mobileads.columbus.common.ColumbusSdk;

import java.util.Map;

public class XMATInitManager {

    private static final XMATInitManager INSTANCE = new XMATInitManager();

    private boolean initialized;

    private XMATInitManager() {
    }

    public static XMATInitManager getInstance() {
        return INSTANCE;
    }

    public void initSDK(Context context, Map<String, Object> serverExtra, MediationInitCallback callback) {
        if (initialized) {
            callback.onSuccess();
            return;
        }
        String appId = ATInitMediation.getStringFromMap(serverExtra, "app_id");
        if (TextUtils.isEmpty(appId)) {
            callback.onFail("xiaomi: app_id is empty");
            return;
        }
        ColumbusSdk.init(context, appId, new ColumbusSdk.InitCallback() {
            @Override
            public void onSuccess() {
                initialized = true;
                callback.onSuccess();
            }

            @Override
            public void onFailed(String message) {
                callback.onFail(message);
            }
        });
    }

    /** The bid for setBid: the payload when both bid token and payload are non-empty, else "". */
    public String getBid(String bidToken, String payload) {
        if (!TextUtils.isEmpty(bidToken) && !TextUtils.isEmpty(payload)) {
            return payload;
        }
        return "";
    }

    /**
     * Initialises the SDK from serverExtra if needed, then asks it for a bid token. The boolean is
     * not used.
     */
    public void getBidRequestInfo(Context context, Map<String, Object> serverExtra, boolean unused, ATBidRequestInfoListener listener) {
        initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                ColumbusSdk.getBidToken(context, new ColumbusSdk.BidTokenCallback() {
                    @Override
                    public void onSuccess(String bidToken) {
                        listener.onSuccess(bidToken);
                    }

                    @Override
                    public void onFailed(String message) {
                        listener.onFailed(message);
                    }
                });
            }

            @Override
            public void onFail(String message) {
                listener.onFailed(message);
            }
        });
    }

    public boolean setUserDataConsent(Context context, boolean result, boolean isEUTraffic) {
        ColumbusSdk.setUserConsent(result, isEUTraffic);
        return true;
    }

    public String getNetworkName() {
        return "Xiaomi";
    }

    public String getNetworkVersion() {
        return ColumbusSdk.getSdkVersion();
    }
}
