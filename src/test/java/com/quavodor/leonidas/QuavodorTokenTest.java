/*
 * Checks the token Quavodor builds from an access key and a secret. The token is a Base64 JSON
 * payload and a hex HMAC-SHA256 signature, joined by one dot. A blank secret, a missing access key
 * or a request for 50001 tokens gives null.
 */
package com.quavodor.leonidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class QuavodorTokenTest {

    @Test
    public void tokenCarriesPayloadSignedWithTimeAndSecret() throws Exception {
        String token = new Quavodor().initAccessKey("app-1").initSecretKey("s3cret").getToken();

        String[] parts = token.split("\\.");
        assertEquals(2, parts.length);
        JSONObject payload = new JSONObject(new String(Base64.decode(parts[0], Base64.NO_WRAP)));
        assertEquals("app-1", payload.getString("applicationId"));
        assertEquals("10M", payload.getString("validity"));

        Mac mac = Mac.getInstance("HmacSHA256");
        // The HMAC key is the payload's own time field followed by the secret, so the test
        // recomputes the signature from the decoded payload instead of guessing the clock.
        mac.init(new SecretKeySpec((payload.getString("time") + "s3cret").getBytes(), "HmacSHA256"));
        Formatter hex = new Formatter();
        // The signature is computed over the Base64 text of the payload, not over the decoded
        // JSON, and written as two lowercase hex digits per byte.
        for (byte b : mac.doFinal(parts[0].getBytes())) {
            hex.format("%02x", b);
        }
        assertEquals(hex.toString(), parts[1]);
    }

    @Test
    public void missingKeyOrTooManyTokensGiveNull() {
        // A secret of only a space counts as missing, so the key is checked after trimming or for
        // blankness.
        assertNull(new Quavodor().initAccessKey("app-1").initSecretKey(" ").getToken());
        assertNull(new Quavodor().initSecretKey("s3cret").getToken());
        assertNull(new Quavodor().initAccessKey("a").initSecretKey("s").getTokens(50001));
        // Three tokens come back as one string joined by commas.
        assertEquals(3, new Quavodor().initAccessKey("a").initSecretKey("s").getTokens(3).split(",").length);
    }
}
