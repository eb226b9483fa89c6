// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
package server;

/**
 * A refused request. The router answers it in the common envelope,
 * {"status":0,"error":{"code":code,"message":message}}, with HTTP status httpStatus (200 unless said).
 *
 * Codes the app acts on (BaseActivity.handleCommonErrors, AppErrorCodes): 0 toast, 1 pop-up, 3 session
 * expired, 1475 / 1527 / 2007 / 10002 / 140011 log the user out, 12005 account already exists,
 * 140054 e-mail already registered.
 */
public class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public static final int TOAST = 0;
    public static final int POPUP = 1;
    public static final int INVALID_USER_ID = 1475;
    public static final int NOT_LOGGED_IN = 10002;
    public static final int ACCOUNT_EXISTS = 12005;
    public static final int EMAIL_REGISTERED = 140054;

    final int code;
    final int httpStatus;

    public ApiError(int code, String message) {
        this(code, message, 200);
    }

    public ApiError(int code, String message, int httpStatus) {
        super(message);
        this.code = code;
        this.httpStatus = httpStatus;
    }

    /** A form field that is missing or wrong: shown to the user as a toast. */
    public static ApiError invalid(String message) {
        return new ApiError(TOAST, message);
    }
}
