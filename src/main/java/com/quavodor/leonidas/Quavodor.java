/*
 * Builds signed access tokens from an access key and a secret key set through chained init calls,
 * each of which returns this. getToken and getTokens both reject a null or blank key, create a new
 * TokenGenerator from the current keys and hand the work to it. Every exception, including the key
 * checks and TokenGenerator's count limit, is printed and swallowed, so callers get null instead
 * of an error.
 */
package com.quavodor.leonidas;

import org.json.JSONException;

public class Quavodor {

    private String secretKey;
    private String accessKey;

    public Quavodor initSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public Quavodor initAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public String getToken() {
        String mnToken = null;
        try {
            if (secretKey == null || secretKey.trim().length() == 0) {
                throw new MnException("invalid secretKey : Initialise secretKey using Quavodor.initSecretKey method");
            }

            if (accessKey == null || accessKey.trim().length() == 0) {
                throw new MnException("invalid accessKey : Initialise accessKey using Quavodor.initAccessKey method");
            }

            TokenGenerator tg = new TokenGenerator(accessKey, secretKey);
            mnToken = tg.getToken();
        } catch (JSONException | MnException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mnToken;
    }

    /**
     * Returns the tokens joined by commas, e.g. three tokens give "t1,t2,t3"; a count above 50000
     * fails inside TokenGenerator and ends here as null, while zero yields an empty string.
     */
    public String getTokens(int numberOfTokens) {
        String mnToken = null;
        try {
            if (secretKey == null || secretKey.trim().length() == 0) {
                throw new MnException("invalid secretKey : Initialise secretKey using Quavodor().initSecretKey method");
            }

            if (accessKey == null || accessKey.trim().length() == 0) {
                throw new MnException("invalid accessKey : Initialise accessKey using Quavodor.initAccessKey method");
            }

            TokenGenerator tg = new TokenGenerator(accessKey, secretKey);
            mnToken = tg.getTokens(numberOfTokens);
        } catch (JSONException | MnException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mnToken;
    }
}
