/*
 * Provides the shared base that the app's activities extend. onCreate always blocks screenshots
 * and applies the theme. It then forwards to a pending upgrade/ad screen if the application holds
 * one, and may fix the orientation. Navigation helpers wrap startActivity with a right-to-left
 * slide; finish and back play the reverse slide, and finish can redirect deep-linked entries to
 * the dashboard or splash. Dialog, toast, snackbar and analytics helpers sit alongside a
 * permission flow in which requestPermission stores a listener and a rationale flag that
 * onRequestPermissionsResult later reads. handleCommonErrors turns AppData error codes into
 * toasts, popups, finishes or a full logout.
 */
package com.quavodor.application.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.upgrade.controller.UpgradeVersionPagerActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.webengage.sdk.android.WebEngage;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /**
     * State values accepted by showPaymentDialog; any other value builds a dialog with only the
     * cart icon and no title or text.
     */
    public static final int SHOW_DIALOG_PROCESSING = 0;
    public static final int SHOW_DIALOG_SUCCESS = 1;
    public static final int SHOW_DIALOG_FAILED = 2;

    //CONSTANT KEYS TO DECIDE LAYOUTS
    public int selectedTheme = THEME.GREEN;
    /**
     * Subclasses override these in field initializers or constructors, which run before onCreate
     * reads them.
     */
    public int isSessionCompulsory = SESSION_REQUIRED.NO;
    /**
     * Compared against _10INCH_TAB_COMPATIBILITY, whose YES is 1 and NO is 2, not against
     * SESSION_REQUIRED, whose numbering differs.
     */
    public int isThisActivity10InchCompatible = _10INCH_TAB_COMPATIBILITY.NO;
    protected final boolean disableScreenShots = true;


    /*
    *   LISTENERS
    * */

    //Permission
    private PermissionListener permissionGrantListener;
    /**
     * Holds whether the system wanted a rationale shown just before the latest request;
     * onRequestPermissionsResult uses it to tell "denied with never-ask just now" from "already
     * permanently denied".
     */
    boolean firstTimeCheckNever = false;
    private ProgressDialog progressDialog;
    /**
     * Built lazily by showProgressDialog and dropped to null by hideProgressDialog, so each show
     * after a hide builds a fresh dialog.
     */
    private Dialog loginLoaderWaitDialog;

    /**
     * Keeps only the most recently built payment dialog, which is the one hidePaymentDialog
     * dismisses.
     */
    private MaterialStyledDialog payDialog;


    public interface CustomPopupMessageOnClickListener {
        void onClickOk(boolean askAgain);
    }

    public interface OnToolbarViewActionEvents {
        void onToolbarCloseBtnClick(View searchToolBarCloseBtn);

        void onSearchViewFocussed(View searchView);

        void onQueryTextSubmit(String query);

        void onQueryTextChange(String newText);
    }

    public interface onProgressDialogDismissListener {
        void progressDialogDismissed();
    }

    /**
     * Request codes 100 to 102, kept apart from the 0 to 9 range in PermissionRequestCode so the
     * two kinds of result cannot be confused.
     */
    public interface AUTH_REQUEST_CODE {
        int LOGIN = 100;
        int REGISTER = 101;
        int AUTHENTICATION = 102;
    }

    public void makeStatusBarDim() {
        // LOW_PROFILE dims the status and navigation bar icons without hiding them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public void makeScreenFullScreen() {
        // requestWindowFeature must run before the content view is set, or Android throws, so
        // callers use this before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void sendGAEvents(String category,String action,String label) {
    }

    public void sendScreenView(String screenName) {
    }

    public void sendWEScreenView(String screenName) {
        // Reports the screen name to WebEngage; unlike the two methods above, this one actually
        // sends something.
        WebEngage.get().analytics().screenNavigated(screenName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Disable screenshots by default
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        applyTheme();
        // Runs on every activity creation, so a pending bundle redirects whichever screen opens
        // next.
        checkPullNotificationBundle();
        if (isThisActivity10InchCompatible == _10INCH_TAB_COMPATIBILITY.YES) {
            // Only activities that opt in with YES get their orientation forced; the others keep
            // the manifest or default orientation.
            changeScreenOrientationFor10InchTablet(this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkPullNotificationBundle() {
        // As long as getAdBundle returns a bundle, each onCreate starts the upgrade pager again;
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new copy.
        Bundle adBundle = QuavodorApplication.getInstance().getAdBundle();
        if (adBundle != null) {
            Intent intent = new Intent(BaseActivity.this, UpgradeVersionPagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtras(adBundle);
            openActivity(intent);
        }
    }

    private void applyTheme() {
        // Both theme values currently map to the same style; a selectedTheme outside THEME leaves
        // the manifest theme in place.
        switch (selectedTheme) {
            case THEME.GREEN:
                setTheme(R.style.MyMaterialTheme_Base);
                break;
            case THEME.LIGHT:
                setTheme(R.style.MyMaterialTheme_Base);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void showProgressDialog() {
        try {
            // Built once per show/hide cycle and made non-cancelable, so the user cannot dismiss
            // it with back while work is running.
            if (loginLoaderWaitDialog == null) {
                loginLoaderWaitDialog = new Dialog(this, R.style.CustomDialogTheme);
                loginLoaderWaitDialog.setContentView(R.layout.dialog_loader);
                loginLoaderWaitDialog.setCancelable(false);
            }
            // Skipping show while finishing avoids adding a window to an activity that is going
            // away; the isShowing check keeps repeated calls from stacking dialogs.
            if (!isFinishing() && !loginLoaderWaitDialog.isShowing()) {
                loginLoaderWaitDialog.show();
            }
        } catch (Exception e) {
            // Window errors here are only printed, so a failed show never crashes the caller.
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        try {
            if (loginLoaderWaitDialog != null && loginLoaderWaitDialog.isShowing()) {
                loginLoaderWaitDialog.dismiss();
                loginLoaderWaitDialog = null;
            }
        } catch (Exception e) {
        } finally {
            // The reference is cleared even when the dialog was not showing or dismiss threw, so
            // the next show always starts from a new dialog.
            loginLoaderWaitDialog = null;
        }
    }

    public void hidePaymentDialog() {
        try{
            if(payDialog != null)
                payDialog.dismiss();
        } catch (Exception e) {
        } finally {
            // Cleared in finally, so a second call after a failed dismiss does nothing.
            payDialog = null;
        }
    }


    public void showPaymentDialog(int state) {
        // Base builder shared by all three states; the switch below only adds the title, colours,
        // text or custom view for the chosen state.
        MaterialStyledDialog.Builder dialogHeaderBuilder = new MaterialStyledDialog.Builder(this)
                .setIcon(new IconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_shopping_cart).color(Color.WHITE))
                .withDialogAnimation(true)
                .setCancelable(true)
                .withDarkerOverlay(true);

        switch (state){
            case SHOW_DIALOG_PROCESSING:
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                // The processing state swaps the text body for an inflated layout with a looping
                // Lottie loader from assets and no positive button.
                View layout = inflater.inflate(R.layout.e_verifying_payment, null);
                LottieAnimationView animationView = (LottieAnimationView)layout.findViewById(R.id.animation_view);
                animationView.setAnimation("lottie/loader_anim.json");
                animationView.playAnimation();

                dialogHeaderBuilder.setCustomView(layout, 0, 0, 0, 0);
                dialogHeaderBuilder.setHeaderColor(R.color.orange);
                dialogHeaderBuilder.setTitle("Verifying payment ...");
                break;
            case SHOW_DIALOG_FAILED:
                dialogHeaderBuilder.setTitle("Payment Failed!");
                dialogHeaderBuilder.setDescription("Please try again :(");
                dialogHeaderBuilder.setHeaderColor(R.color.red);
                dialogHeaderBuilder.setPositiveText("Close");
                break;
            case SHOW_DIALOG_SUCCESS:
                dialogHeaderBuilder.setHeaderColor(R.color.green_theme_color);
                dialogHeaderBuilder.setTitle("Payment Successful!");
                dialogHeaderBuilder.setDescription("Chapter unlocked");
                dialogHeaderBuilder.setPositiveText("Close");
                break;
        }
        // The positive button only closes the dialog; no other action is tied to it.
        dialogHeaderBuilder.onPositive((dialog, which) -> {
        });
        // Each call builds and shows a new dialog and overwrites payDialog, so a processing dialog
        // should be hidden before a result dialog is shown.
        payDialog = dialogHeaderBuilder.build();
        payDialog.show();
    }


    public void showLongToast(final String toastMessage) {
        // Null or empty messages are dropped silently, so callers can pass error text straight
        // from a response.
        if (toastMessage == null || toastMessage.length() <= 0)
            return;
        // Posted to the UI thread so this can be called from background callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this,
                        toastMessage,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showShortToast(final String toastMessage) {
        if (toastMessage == null || toastMessage.length() <= 0)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this,
                        toastMessage,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showSnackBarShort(View view, String toastMessage) {
        // Unlike the toast helpers, this must run on the UI thread and does not guard against a
        // null message.
        Snackbar snackbar = Snackbar.make(view, toastMessage, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public Snackbar showSnackBarLong(View view, String toastMessage) {
        Snackbar snackbar = Snackbar.make(view, toastMessage, Snackbar.LENGTH_LONG);
        // The explicit 10000 ms replaces the LENGTH_LONG duration, so the bar stays for ten
        // seconds.
        snackbar.setDuration(10000);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMinimumHeight(100);
        textView.setGravity(Gravity.CENTER);
        // Returned without being shown; the caller must call show(), which lets it add an action
        // first.
        return snackbar;
    }

    public void profileIsNull() {
        // Builds a synthetic error so a missing profile follows the same logout path as a server
        // session error.
        AppData data = new AppData();
        data.setErrorCode(AppErrorCodes.LOG_OUT_USER);
        handleCommonErrors(data);
    }

    public void openActivity(Class clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        // Every forward navigation uses the slide-in-from-right pair; finish and onBackPressed use
        // the mirrored pair.
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    public void openActivity(Class clazz) {
        startActivity(new Intent(this, clazz));
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    public void openAppInfoActivity(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes Settings open this app's details page, where the user can
        // re-enable permanently denied permissions.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        openActivity(intent);
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    public void openActivityClearTask(Class clazz, Bundle bundle) {
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so the started screen
        // becomes the root and back leaves the app.
        Intent intent = new Intent(this, clazz).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide runs after super, so it applies to the transition back to the previous
        // screen.
        overridePendingTransition(R.anim.activity_mn_slide_in_left, R.anim.activity_mn_slide_out_right);
    }

    private void onActivityFinish() {
        // The first flag wins: an intent carrying both keys goes to the dashboard; an intent
        // carrying neither finishes normally with no redirect.
        if (getIntent().getBooleanExtra("isDeepLinkBundle", false)) {
            openActivityClearTask(DashboardActivity.class, null);
        } else if (getIntent().getBooleanExtra("isDeepLinkBundle_splash", false)) {
            openActivityClearTask(SplashActivity.class, null);
        }
    }

    /**
     * Every finish, including the ones in handleCommonErrors other than the session-expired case,
     * runs onActivityFinish after the back-navigation animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_mn_slide_in_left, R.anim.activity_mn_slide_out_right);
        // Runs after super.finish, so the redirect is started while this activity is already
        // finishing and becomes the only screen in a fresh task.
        onActivityFinish();
    }

    public void openActivityForResult(Class clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null)
            intent.putExtras(bundle);
        // The requestCode comes back in onActivityResult; the bundle is optional.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    public void openActivityForResultTestModule(Class clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clazz);
        if (checkIsTablet10Inch())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    public void showPopupMessage(String message, String errorType,
                                 String positiveButtonMessage, String negativeButtonMessage,
                                 DialogInterface.OnClickListener positiveClickListener,
                                 DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
        if (errorType != null) {
            dialog.setTitle(errorType);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        // Null labels fall back to "Cancel" and "OK"; a null title or message simply leaves that
        // part out.
        if (negativeButtonMessage == null) {
            negativeButtonMessage = "Cancel";
        }
        positiveButtonMessage = positiveButtonMessage == null ? "OK" : positiveButtonMessage;
        // A null listener is allowed; the button then only closes the dialog.
        dialog.setPositiveButton(positiveButtonMessage, positiveClickListener);
        dialog.setNegativeButton(negativeButtonMessage, negativeClickListener);
        dialog.show();
    }

    public void showPopupMessage(String message, String errorType,
                                 String positiveButtonMessage, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
        if (errorType != null) {
            dialog.setTitle(errorType);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        positiveButtonMessage = positiveButtonMessage == null ? "OK" : positiveButtonMessage;
        dialog.setPositiveButton(positiveButtonMessage, clickListener);
        dialog.show();
    }

    public void showPopupMessage(String message, String errorType,
                                 String positiveButtonMessage) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
        if (errorType != null) {
            dialog.setTitle(errorType);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        positiveButtonMessage = positiveButtonMessage == null ? "OK" : positiveButtonMessage;
        // This overload always gets a button that just dismisses, so the popup is purely
        // informational.
        dialog.setPositiveButton(positiveButtonMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }


    protected void setupToolbar() {

    }

    public void logoutUser() {
    }


    public void handleCommonErrors(AppData data) {
        // A null AppData is ignored; otherwise exactly one branch runs per error code.
        if (data != null) {
            switch (data.getErrorCode()) {
                case AppErrorCodes.SHOW_TOAST_MESSAGE:
                    showLongToast(data.getErrorMessage());
                    break;
                case AppErrorCodes.SHOW_POPUP_MESSAGE:
                    // With a null message nothing is shown, not even an empty dialog.
                    if (data.getErrorMessage() != null)
                        showPopupMessage(data.getErrorMessage(), "info", "OK");
                    break;
                case AppErrorCodes.DO_NOTHING:
                    // no handling for this code
                    break;
                case AppErrorCodes.SHOW_TOAST_MESSAGE_AND_FINISH_ACTIVITY:
                    showLongToast(data.getErrorMessage());
                    // The toast is posted to the UI thread before finishing, so it still appears
                    // after the screen closes.
                    BaseActivity.this.finish();
                    break;
                case AppErrorCodes.SHOW_POPUP_MESSAGE_AND_FINISH_ACTIVITY:
                    // The activity stays open until the user taps OK; with a null message no popup
                    // appears and the activity is not finished.
                    if (data.getErrorMessage() != null)
                        showPopupMessage(data.getErrorMessage(), "info", "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseActivity.this.finish();
                            }
                        });
                    break;
                // session is no longer usable: log the user out and restart from splash
                case AppErrorCodes.LOG_OUT_USER:
                case AppErrorCodes.UNAUTHORIZED_ACCESS_INVALID_USER_ID:
                case AppErrorCodes.UNAUTHORIZED_ACCESS_USER_API:
                case AppErrorCodes.USER_SESSION_DOES_NOT_EXIST:
                case AppErrorCodes.USER_NOT_LOGGED_IN:
                case AppErrorCodes.UNAUTHORIZED_ACCESS:
                    // Order matters: the stored user is deleted before the splash is opened, so
                    // the splash starts without a session.
                    showLongToast(data.getErrorMessage());
                    QuavodorApplication.getInstance().deleteUser();
                    openActivityClearTask(SplashActivity.class, null);
                    // Calls the superclass finish directly, skipping this class's finish override
                    // and its animation and deep-link redirect, since the splash task has already
                    // been started.
                    super.finish();
                    Bundle bundle = new Bundle();
                    bundle.putInt("Error Code", data.getErrorCode());
                    // The error code goes into the event bundle, so analytics can tell which of
                    // the six codes ended the session.
                    sendFireBaseAnalyticsEvent("Session Expired", bundle);
                    break;
                case AppErrorCodes.NOT_AUTHORIZED_MSG_ERROR_CODE:
                    // This finish goes through the override, so a deep-linked activity still
                    // redirects.
                    BaseActivity.this.finish();
                    break;

                default:
                    // Unknown codes fall back to a long toast; a null or empty message shows
                    // nothing.
                    showLongToast(data.getErrorMessage());
            }

        }
    }




    /*
    * CHECK PERMISION
    * AND REQUEST
    *
    * */

    public interface PermissionListener {
        /**
         * Receives the request code given to requestPermission. Exactly one of the three methods
         * is called for each result while a listener is set.
         */
        void permissionGranted(int requestCode);

        void permissionDenied(int requestCode);

        void permissionDeniedAndToldToNeverAsk(int requestCode);
    }

    public boolean checkPermission(String manifestPermission) {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                manifestPermission);
        // Checks the current grant state only and never shows a system prompt.
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(PermissionListener permissionGrantListener, final String manifestPermission, final int requestCodeAskPermission, String permissionMessage) {
        // The latest listener replaces any earlier one and is not cleared afterwards, so it also
        // receives every later permission result in this activity.
        this.permissionGrantListener = permissionGrantListener;
        // Must be read before the request, because after the user denies the prompt the system's
        // answer can change.
        firstTimeCheckNever = ActivityCompat.shouldShowRequestPermissionRationale(this, manifestPermission);
        ActivityCompat.requestPermissions(this,
                new String[]{manifestPermission},
                requestCodeAskPermission);
    }

    private boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            // Android delivers an empty results array when the request was interrupted, which
            // counts as not granted here.
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // With several permissions requested at once, one denial makes the whole request
                // fail.
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionGrantListener == null) {
            // Without a listener the result goes to the default handling, such as fragments that
            // made the request.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (verifyPermissions(grantResults)) {
            permissionGrantListener.permissionGranted(requestCode);
        } else {
            // Only the first permission is checked. After a denial, a rationale of false means the
            // system will not prompt again for it.
            boolean neverAsk = permissions.length < 1 ? false : !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            if (!neverAsk) {
                permissionGrantListener.permissionDenied(requestCode);
            } else {
                // True before and false after means the user picked "don't ask again" on this
                // prompt, which is reported once as a plain denial. False both times means no
                // prompt appeared, so the user must go to settings.
                if (firstTimeCheckNever) {
                    firstTimeCheckNever = false;
                    permissionGrantListener.permissionDenied(requestCode);
                } else {
                    permissionGrantListener.permissionDeniedAndToldToNeverAsk(requestCode);
                }
            }
        }
    }


    public void showProgressBar(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the UI thread so it can be called from network callbacks; showProgressBar is not
     * posted and must be called on the UI thread.
     */
    public void hideProgressBar(final ProgressBar progressDialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    return;
                }
                progressDialog.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Goes through the finish override, so the toolbar home button gets the same reverse
            // slide and deep-link redirect as other finishes.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setColorForStatusBar(int colorForStatusBar) {
        Window window = getWindow();

        // Status bar colouring needs API 21; on older devices this and setStatusBarColor leave the
        // bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(colorForStatusBar);
        }
    }

    public void setFullScreenMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Takes no arguments, so it overloads rather than replaces the framework's getColor(int).
     */
    private int getColor() {
        return ContextCompat.getColor(this, R.color.color_primary);
    }


    private int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.color_primary_dark);
    }

    public void setStatusBarColor() {
        int colorStatusBar = getStatusBarColor();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A translucent-status flag would make the window ignore the colour, so it is cleared
            // before setting it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(colorStatusBar);
        }
    }


    public void setViewBgColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public void setViewTextColor(View view, int color) {
        if (view == null)
            return;
        // Button is a TextView subclass, so a Button passes both checks and the second call sets
        // the same colour again.
        if (view instanceof Button) {
            Button button = (Button) view;
            button.setTextColor(color);
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextColor(color);
        }


    }

    public void showPermissionReason(final UserPermission askPermission) {
        // Only the title has a default; icon, header colour and message are passed through as the
        // UserPermission provides them.
        String title = askPermission.getTitle() != null ? askPermission.getTitle() : "Permission";
        new MaterialStyledDialog.Builder(this).setIcon(askPermission.getIcon())
                .withDialogAnimation(true)
                .setTitle(title)
                .setHeaderColor(askPermission.getHeaderColor())
                .setDescription(askPermission.getRequestMessage())
                .setPositiveText("Allow")
                .withDarkerOverlay(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The system prompt is shown only after the user taps Allow here; the null
                        // message argument is ignored by requestPermission.
                        requestPermission(askPermission.getPermissionGrantListener(), askPermission.getManifestPermission(), askPermission.getPermissionRequestTag(), null);
                    }
                })
                .setNegativeText("Deny")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Deny reports a plain denial straight to the listener without ever asking
                        // the system, so the rationale flag is not updated.
                        askPermission.getPermissionGrantListener().permissionDenied(askPermission.getPermissionRequestTag());
                    }
                })
                .show();
    }


    public void sendFireBaseAnalyticsEvent(String eventName) {
        // Sends the event with no parameters.
        sendFireBaseAnalyticsEvent(eventName, null);
    }

    public void sendFireBaseAnalyticsEvent(String eventName, Bundle bundle) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Names longer than 40 characters are cut to their first 39: a 45-character name is
            // logged as 39 characters, while a 40-character name stays whole.
            eventName = eventName.length() > 40 ? eventName.substring(0, 39) : eventName;
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            // Any failure, including a null event name, is recorded as a non-fatal exception
            // instead of crashing the caller.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    public interface SESSION_REQUIRED {
        int YES = 0;
        int NO = 1;
    }

    public interface _10INCH_TAB_COMPATIBILITY {
        int YES = 1;
        int NO = 2;

    }

    public void changeScreenOrientationFor10InchTablet(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation. For example, 800 gives landscape,
        // while 600 to 719 and anything under 600 give portrait.
        if (config.smallestScreenWidthDp >= 600) {
            if (config.smallestScreenWidthDp >= 720) {
                //TAB (10 inch)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                //TAB(7 inch)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
        } else {
            //Phone
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    public void animateCard(View view) {
        // The view must be non-null; the animation plays once from the view's current position.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.item_animation_from_bottom);
        view.startAnimation(animation);
    }

    public void animateRecyclerView(RecyclerView view) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.card_view_layout_animation_from_bottom);
        view.setLayoutAnimation(controller);
        // The adapter must already be set; notifying it rebinds the items so the scheduled layout
        // animation plays on them.
        view.getAdapter().notifyDataSetChanged();
        view.scheduleLayoutAnimation();
    }

    public boolean checkIsTablet10Inch() {
        Configuration config = this.getResources().getConfiguration();
        // Same thresholds as the orientation method: only 720dp and wider counts, so a 600dp
        // tablet returns false.
        if (config.smallestScreenWidthDp >= 600) {
            if (config.smallestScreenWidthDp >= 720) {
                //TAB (10 inch)
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void openActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    public interface PermissionRequestCode {
        /**
         * Codes 0 to 9 are all distinct, so the code passed back to a PermissionListener
         * identifies which permission was asked for.
         */
        int WRITE_STORAGE_PERMISSION_CODE = 0;
        int CAMERA_PERMISSION_CODE = 1;
        int READ_STORAGE_PERMISSION_CODE = 2;
        int CONTACTS_PERMISSION_TAG = 3;
        int LOCATION_PERMISSION_CODE = 4;
        int READ_PHONE_STATE_CODE = 5;
        int READ_STORAGE_PERMISSION_CODE_VALIDATE_USER = 6;
        int CALL_PHONE_CODE = 7;
        int SMS_PERMISSION_CODE = 8;
        int CALL_PHONE_CODE_NEW = 9;

        /**
         * Each message ends with a second line pointing the user to the permission settings for
         * the permanently denied case.
         */
        String STORAGE_PERMISSION_MESSAGE = "Allow app to access photos, media and storage permissions ?" + "\n" + "Go to permission setting";
        String CAMERA_PERMISSION_MESSAGE = "Allow app to access camera ?" + "\n" + "Go to permission setting";
        String READ_STORAGE_MESSAGE = "Allow app to access photos, media and storage permissions ?" + "\n" + "Go to permission setting";
        String CONTACTS_PERMISSISON_MSG = "Allow app to access your contacts ?" + "\n" + "Go to permission setting";
        String PHONE_CALL_PERMISSION_MESSAGE = "Allow app to access call ?" + "\n" + "Go to permission setting";
        String LOCATION_PERMISSION_MESSAGE = "Allow app to access location ?" + "\n" + "Go to permission setting";
        String SMS_PERMISSION_MESSAGE = "Allow app to read SMS to auto verify your number ?" + "\n" + "Go to permission setting";
    }

    public interface THEME {
        int GREEN = 0;
        int LIGHT = 1;
    }

    public void showCustomPopupMessage(String title, boolean showDontAskAgain, final CustomPopupMessageOnClickListener c) {
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        final Window window = dialog.getWindow();
        // A transparent window background lets the inflated layout supply its own rounded or
        // shaped background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getLayoutInflater().inflate(R.layout.view_custom_popup_message, null);
        final CheckBox chkDontAskAgain = view.findViewById(R.id.chkDontAskAgain);
        TextView tvMsgTitle = view.findViewById(R.id.tvMsgTitle);
        TextView tvBtnOk = view.findViewById(R.id.tvBtnOk);
        if (!TextUtils.isEmpty(title))
            tvMsgTitle.setText(title);


        // When hidden, the checkbox keeps its layout default, and askAgain is derived from it all
        // the same.
        if (!showDontAskAgain)
            chkDontAskAgain.setVisibility(View.GONE);


        tvBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes before the callback runs. askAgain is the inverse of the
                // checkbox, so a ticked box reports false.
                dialog.cancel();
                boolean askAgain = !chkDontAskAgain.isChecked();
                if (c != null) {
                    c.onClickOk(askAgain);
                }
            }
        });

        dialog.setView(view);
        dialog.show();
        // Applied after show and still effective, so back presses and outside taps do nothing and
        // only the OK text closes the dialog.
        dialog.setCancelable(false);
    }


    public int getAppNavigationMode(Bundle bundle) {
        // A missing bundle and a missing key both yield mode 1.
        return bundle == null ? 1 : bundle.getInt("APP_NAVIGATION_MODE_KEY", 1);
    }

    public int getCurrentOrientation() {
        // Returns the Configuration orientation constant, such as portrait or landscape, for the
        // current resources.
        return getResources().getConfiguration().orientation;
    }

    public void showOutputDialog(String message){
        // Uses the AppCompat dialog with the system alert icon and a single OK button that only
        // dismisses.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
