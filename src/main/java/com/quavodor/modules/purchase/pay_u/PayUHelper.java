/*
 * Fills the PayU SDK's PayuHashes object in one of two ways. One way copies hashes already held in
 * a MerchantServerPayUHash. The other computes each hash locally with PayUChecksum from a key, a
 * command name, a var1 value and a salt. Both paths write through the same PayuHashes setters, so
 * whichever runs last wins for a given hash. The class also normalises an email address by
 * stripping a "+tag" and stray plus signs.
 */
package com.quavodor.modules.purchase.pay_u;

import android.text.TextUtils;

import com.payu.india.Extras.PayUChecksum;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuHashes;
import com.payu.paymentparamhelper.PostData;

public class PayUHelper {

    /**
     * The payment hash is copied every time, even when it is null or empty. Each other hash is
     * copied only when it is non-empty, so a blank value leaves whatever payuHashes already held
     * for that hash.
     */
    public static void initialisePacUHashes(PayuHashes payuHashes,MerchantServerPayUHash merchantServerPayUHash){
        payuHashes.setPaymentHash(merchantServerPayUHash.getPaymentHash());
        if(!TextUtils.isEmpty(merchantServerPayUHash.getPayment_related_details_for_mobile_sdk_hash())) {
            payuHashes.setPaymentRelatedDetailsForMobileSdkHash(merchantServerPayUHash.getPayment_related_details_for_mobile_sdk_hash());
        }
        if(!TextUtils.isEmpty(merchantServerPayUHash.getVas_for_mobile_sdk_hash())) {
            payuHashes.setVasForMobileSdkHash(merchantServerPayUHash.getVas_for_mobile_sdk_hash());
        }
        if(!TextUtils.isEmpty(merchantServerPayUHash.getIbiboCodesHash())) {
            payuHashes.setMerchantIbiboCodesHash(merchantServerPayUHash.getIbiboCodesHash());
        }
        if(!TextUtils.isEmpty(merchantServerPayUHash.getDelete_user_card_hash())) {
            payuHashes.setDeleteCardHash(merchantServerPayUHash.getDelete_user_card_hash());
        }
        if(!TextUtils.isEmpty(merchantServerPayUHash.getFetch_user_cards_hash())) {
            // The source field is named fetch_user_cards_hash, but the SDK setter is
            // setStoredCardsHash. Keep these two paired if either name changes.
            payuHashes.setStoredCardsHash(merchantServerPayUHash.getFetch_user_cards_hash());
        }
        if(!TextUtils.isEmpty(merchantServerPayUHash.getEdit_user_card_hash())) {
            payuHashes.setEditCardHash(merchantServerPayUHash.getEdit_user_card_hash());
        }
        if(!TextUtils.isEmpty(merchantServerPayUHash.getSave_user_card_hash())) {
            payuHashes.setSaveCardHash(merchantServerPayUHash.getSave_user_card_hash());
        }
    }

    /**
     * Each command's result is stored only when calculateHash returns a non-null PostData whose
     * code is 0. A failed command leaves the earlier value on payuHashes untouched. With null
     * credentials, three hashes are computed (payment details, VAS and ibibo codes). With real
     * credentials, the four card hashes are added, for seven in all.
     */
    public static void generatePayUHashesForTesting(PaymentParams mPaymentParams, PayuHashes payuHashes){
        String user_cred;
        // Null credentials become the literal "default". That same value switches off the card
        // hashes at the check further down.
        if(mPaymentParams.getUserCredentials() == null){
            user_cred =  "default";
        } else {
            user_cred =  mPaymentParams.getUserCredentials();
        }

        String key = mPaymentParams.getKey();
        String salt = "YOUR_PAYU_SALT";
        PostData postData = new PostData();

        // payment related details

        postData = calculateHash(key,
                "payment_related_details_for_mobile_sdk", user_cred, salt);
        if (postData != null && postData.getCode() == 0) {
            payuHashes.setPaymentRelatedDetailsForMobileSdkHash(postData.getResult());
        }

        // vas
        postData = calculateHash(key, "vas_for_mobile_sdk", "default",
                salt);
        // The VAS and ibibo-code hashes always use "default" as var1, whatever the user's
        // credentials are.
        if (postData != null && postData.getCode() == 0) {
            payuHashes.setVasForMobileSdkHash(postData.getResult());
        }

        // ibibo
        postData = calculateHash(key, "get_merchant_ibibo_codes",
                "default", salt);
        if (postData != null && postData.getCode() == 0) {
            payuHashes.setMerchantIbiboCodesHash(postData.getResult());
        }


        // contentEquals compares exact contents. A user whose credential string is literally
        // "default" is therefore treated as having none, and gets no card hashes.
        if (!user_cred.contentEquals("default")) {

            //get user card
            postData = calculateHash(key, "get_user_cards", user_cred,
                    salt); // Assign post data first then check for success
            if (postData != null && postData.getCode() == 0) {
                payuHashes.setStoredCardsHash(postData.getResult());
            }
            //save user card
            postData = calculateHash(key, "save_user_card", user_cred,
                    salt); // Assign post data first then check for success
            if (postData != null && postData.getCode() == 0) {
                payuHashes.setSaveCardHash(postData.getResult());
            }
            //delete user card
            postData = calculateHash(key, "delete_user_card", user_cred,
                    salt); // Assign post data first then check for success
            if (postData != null && postData.getCode() == 0) {
                payuHashes.setDeleteCardHash(postData.getResult());
            }
            //edit user card
            postData = calculateHash(key, "edit_user_card", user_cred,
                    salt); // Assign post data first then check for success
            if (postData != null && postData.getCode() == 0) {
                payuHashes.setEditCardHash(postData.getResult());
            }
        }
    }

    /**
     * Builds a fresh PayUChecksum on each call, sets its key, command, var1 and salt, and returns
     * getHash() as-is. Callers treat code 0 as success and then read getResult().
     */
    private static PostData calculateHash(String key, String command, String var1, String salt) {
        PayUChecksum checksum = new PayUChecksum();
        checksum.setKey(key);
        checksum.setCommand(command);
        checksum.setVar1(var1);
        checksum.setSalt(salt);
        return checksum.getHash();
    }

    // Drops a "+tag" before the '@' and any remaining '+' characters
    public static String sanitiseEmailForPayU(String email){
        if(email.contains("+") && email.contains("@") && (email.indexOf('+') < email.indexOf('@'))){
            email = email.replace(email.substring(email.indexOf('+'),email.indexOf('@')),"");
        }
        return email.replaceAll("\\+", "");
    }
}
