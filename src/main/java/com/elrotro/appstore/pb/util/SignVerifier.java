/*
 * Verifies signed pay results. toSignString rebuilds the exact text that was signed from the
 * result's parameters. verify then checks a Base64 signature over that text with an RSA public
 * key. Call toSignString first and pass its output to verify as content.
 */
package com.elrotro.appstore.pb.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Checks the RSA signature (SHA256WithRSA) of a pay result against the Base64 X.509 public key.
 */
public class SignVerifier {

    /**
     * Keys in ascending order as key=value joined by '&'. Null values and the sign fields are left
     * out.
     */
    public static String toSignString(Map<String, Object> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Uses String natural order, which compares character codes, so "Z" sorts before "a".
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            // Example: {b=2, a=1, sign=x, c=null} gives "a=1&b=2".
            if (value == null || "sign".equals(key) || "signType".equals(key)) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            // Values are added with their toString form and no URL encoding, so the text must
            // match the signed text byte for byte.
            content.append(key).append('=').append(value);
        }
        return content.toString();
    }

    /**
     * Any failure (no sign, a bad key, a bad signature) counts as not verified.
     */
    public static boolean verify(String content, String sign, String publicKeyBase64) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(publicKey);
            // The UTF-8 bytes must match how the signed text was encoded, or any non-ASCII value
            // fails verification.
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
