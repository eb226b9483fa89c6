/*
 * Acts on text decoded from a QR code by parsing it as a URI. When the URI has a host and the
 * mn_terminal scheme, the host is treated as a command and the query parameters as its arguments.
 * domain_name_change stores new server and page addresses, then passes a LOG_OUT_USER code to the
 * hosting BaseActivity's common error handling. change_chat_mode stores a numeric notification
 * mode, shows a toast and records a tracking event. Text without a host is shown in a popup
 * instead, and other schemes or hosts are ignored.
 */
package com.quavodor.modules.android_vision.barcodereader;

import android.app.Activity;
import android.net.Uri;

import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.application.constants.AppConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;

import java.util.HashMap;

public class QRCodeHandler {

    private Activity activity;

    public QRCodeHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(String qrString) {
        Uri scannedUri = Uri.parse(qrString);

        if(scannedUri==null) return;

        String uriHost = scannedUri.getHost();

        if(uriHost!=null)
            redirectAccordingToUri(scannedUri, uriHost);
        else if(activity instanceof BaseActivity){
            ((BaseActivity) activity).showPopupMessage(qrString,"QR Code Result","OK");
        }
    }

    private void redirectAccordingToUri(Uri scannedUri, String uriHost) {
        String uriScheme  = scannedUri.getScheme();

        if(uriScheme==null) return;

        switch(uriScheme){

            case QRCodeHandler.MN_TERMINAL.SCHEME_MN_TERMINAL:
                handleTerminalCommands(scannedUri, uriHost);
                break;
        }
    }

    private void handleTerminalCommands(Uri scannedUri, String terminalCommand) {

        switch(terminalCommand){
            case MN_TERMINAL.DOMAIN_NAME_CHANGE:
                String domainName = scannedUri.getQueryParameter("api_server_url");
                String testDomainName = scannedUri.getQueryParameter("test_api_server_url");
                String webURL = scannedUri.getQueryParameter("web_page_url");
                String classURL = scannedUri.getQueryParameter("live_class_url");
                String message = scannedUri.getQueryParameter("message");

                // All four values come straight from the query, so any parameter absent from the
                // URI arrives here as null.
                AppConstants.setDomainName(domainName,testDomainName,webURL,classURL);

                if(activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showShortToast(message+"  "+domainName);
                    // An AppData carrying LOG_OUT_USER is sent through the activity's common error
                    // handling right after the domain switch.
                    AppData data = new AppData();
                    data.setErrorCode(AppErrorCodes.LOG_OUT_USER);
                    ((BaseActivity) activity).handleCommonErrors(data);
                }

                break;
            case MN_TERMINAL.COMMAND_CHANGE_CHAT_MODE:
                String chatModeStr = scannedUri.getQueryParameter("mode");
                String chatModeMsg = scannedUri.getQueryParameter("message");
                // 1 is given to parseInt as the fallback value for the mode.
                int mode = AppUtils.parseInt(chatModeStr, 1);
                SharedPrefUtils.setChatQuestionNotificationMode(mode);

                if(activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showLongToast(chatModeMsg);
                }
                //Track web engage events for QR code mode changed
                HashMap<String, Object> map = new HashMap<>();
                // getModeType turns the stored mode into the event label, so mode 3 gives
                // "Trainee", while 2 or any unlisted value gives "NotDefined".
                map.put("Type", getModeType(mode));
                AppUtils.trackWebEngageEvent("DOC_Qr", map);
        }
    }

    private String getModeType(int mode) {

        switch (mode){

            case 1:
                return "Live";
            case 3:
                return "Trainee";
            case 4:
                return "QA";
            case 5:
                return "Premium";
            default:
                return "NotDefined";

        }
    }

    public interface MN_TERMINAL{
         String SCHEME_MN_TERMINAL = "mn_terminal";

         String COMMAND_CHANGE_CHAT_MODE= "change_chat_mode";

         String DOMAIN_NAME_CHANGE = "domain_name_change";
    }
}
