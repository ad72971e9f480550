/*
 * Verifies purchase data against its store signature with the platform's KeyFactory, Signature and
 * Base64 classes. The public key is decoded and parsed again on every Check call. Every failure,
 * from a malformed key to bad Base64 in the signature, comes back only as false, so a caller
 * cannot tell a mismatched signature from an unusable key.
 */
package app.common;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class CipherUtil {
    /**
     * The app's IAP public key (Base64, X.509), from the store's console. The app owner fills it
     * in; until then no purchase checks out.
     */
    private static final String PUBLIC_KEY = "";

    /**
     * True only when sign (Base64) is a SHA256WithRSA signature of content (UTF-8) under the IAP
     * public key; false for empty input, bad Base64 or any other failure.
     */
    public static boolean Check(String content, String sign) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            // Also catches the IllegalArgumentException that Base64.decode throws on malformed
            // input, not only the checked security exceptions.
            return false;
        }
    }
}
