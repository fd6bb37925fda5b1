/*
 * Checks that purchase data was signed by Google Play: the app's Base64 X.509 RSA public key must
 * verify the Base64 SHA1withRSA signature of the signed data. Empty input, a malformed key or a
 * malformed signature is logged and counts as not verified.
 */
package com.meldaro.StoreKit;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Security {
    private static final String LOG_TAG = "IABUtil/Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Returns true only when signature is a valid signature of signedData under base64PublicKey.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(LOG_TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(generatePublicKey(base64PublicKey));
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on bad Base64.
            Log.w(LOG_TAG, "Purchase verification failed: malformed key or signature.", e);
            return false;
        }
    }

    private static PublicKey generatePublicKey(String base64PublicKey) throws GeneralSecurityException {
        byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
        return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
    }
}
