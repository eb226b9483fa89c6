/*
 * Produces tokens of the form base64 JSON payload, a dot, then a hex HMAC-SHA256 signature. Each
 * payload holds the access key as applicationId plus a fresh time string, and that same time
 * string prefixed to the secret key forms the HMAC key, so checking a token needs the time read
 * from its payload. getToken builds one token marked with validity 10M; getTokens reuses one
 * payload object across a loop and joins the tokens with commas.
 */
package com.quavodor.leonidas;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

class TokenGenerator {

    private String secretKey;
    private String accessKey;
    private static final String HMAC_SHA256 = "HmacSHA256";


    public TokenGenerator(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public String getToken() throws JSONException {

        JSONObject newJsonToken = new JSONObject();
        newJsonToken.put("applicationId", accessKey);
        newJsonToken.put("validity", "10M");

        return generateToken(newJsonToken);
    }

    public String getTokens(int numberOfTokens) throws JSONException, MnException {
        if (numberOfTokens > 50000) {
            throw new MnException("Invalid numberOfTokens: Can not generate more than 50000 tokens");
        }
        
        JSONObject newJsonToken = new JSONObject();
        newJsonToken.put("applicationId", accessKey);

        List<String> tokenList = new ArrayList<String>();
        // Zero or a negative count skips the loop, so join returns an empty string.
        for (int i = 0; i < numberOfTokens; i++) {
            tokenList.add(generateToken(newJsonToken));
            System.out.println("Time - " + System.currentTimeMillis());
        }

        return join(",", tokenList);
    }

    /**
     * Puts the delimiter between elements, e.g. ["a","b","c"] with "," gives "a,b,c"; an empty
     * iterable returns "".
     */
    private String join(CharSequence delimiter, Iterable tokens) {
        Iterator it = tokens.iterator();
        if (!it.hasNext()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(it.next());
        while (it.hasNext()) {
            sb.append(delimiter);
            sb.append(it.next());
        }
        return sb.toString();
    }

    // Token format: base64(json payload) + "." + hex HMAC-SHA256 of the payload keyed with time + secretKey
    private String generateToken(JSONObject newJsonToken) throws JSONException {

        String time = "" + getUTCTimeStamp();
        // Overwrites any earlier time, so a payload object reused by getTokens carries only the
        // latest stamp.
        newJsonToken.put("time", "" + time);

        String token = "";
        byte[] dataArray = newJsonToken.toString().getBytes();
        String basicAuthPayload = Base64.encodeToString(dataArray, Base64.NO_WRAP);

        token += basicAuthPayload + "." + getSignature(time, basicAuthPayload);

        return token;
    }

    // UTC milliseconds followed by a random suffix scaled up to three digits
    private String getUTCTimeStamp() {
        Date date = new Date();
        // Subtracts the default time zone's offset at this instant from the current epoch
        // milliseconds.
        Date tzoffDiff = new Date(date.getTime() - Calendar.getInstance().getTimeZone().getOffset(date.getTime()));

        long timeInMillis = tzoffDiff.getTime();
        int random = new Random().nextInt(1000);
        // Values below 10 are multiplied by 100, e.g. 7 becomes 700, and the next line multiplies
        // remaining values below 100 by 10, e.g. 42 becomes 420; 0 passes through both unchanged,
        // so its suffix is the single digit 0.
        random = (random < 10) ? (random * 100) : random;
        random = (random < 100) ? (random * 10) : random;

        return timeInMillis + "" + random;
    }


    private String getSignature(String time, String basicAuthPayload) {
        // The key changes with each token's time string, not just with the secret.
        String key = time + this.secretKey;
        String signature = null;
        try {
            signature = calculateHMAC(basicAuthPayload, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    private String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            // Each byte yields two lowercase hex digits, so a 32-byte HMAC-SHA256 result becomes
            // 64 characters.
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    private String calculateHMAC(String data, String key)
            throws SignatureException, NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA256);
        Mac mac = Mac.getInstance(HMAC_SHA256);
        mac.init(signingKey);

        return toHexString(mac.doFinal(data.getBytes()));
    }

}
