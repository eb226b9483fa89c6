/*
 * Robolectric tests of the QR scanner opened from the dashboard's drawer. scanFromTheDrawer opens
 * the scanner for a result, hands a Barcode to its BarcodeReader fragment as its detector would,
 * and delivers the scanner's result back to the dashboard. Each test then checks what the
 * dashboard did with the code: a domain change rewrites the stored and constant server addresses
 * and signs the user out, a chat mode code stores the mode, and unknown text is shown in a dialog.
 */
package com.quavodor.modules.android_vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;
import com.quavodor.R;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.android_vision.barcodereader.BarcodeReader;
import com.quavodor.modules.android_vision.barcodereader.BarcodeReaderActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.dashboard.DashboardTest;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.testsupport.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.ReplacementServer;

/**
 * The drawer's QR scanner: a scanned terminal code comes back to the dashboard, which hands it to
 * QRCodeHandler. The camera is a device: the code is handed to the scanner as its detector would.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {

    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    @After
    public void tearDown() {
        // The same setup is run again after each test, following the domain-change test that
        // rewrites the stored server addresses.
        TestHost.pointAppAtServer();
    }

    /** Opens the scanner from the drawer, scans the code and returns the scanner's result to the dashboard. */
    private DashboardActivity scanFromTheDrawer(String code) {
        DashboardActivity dashboard = DashboardTest.openDashboard();
        // Clears what opening the dashboard started, so the next started activity is the scanner.
        shadowOf(dashboard).clearNextStartedActivities();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_scanner, 0);
        // The scanner is started for a result, so its intent and request code can be handed back
        // with receiveResult.
        ShadowActivity.IntentForResult scan = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(BarcodeReaderActivity.class.getName(), scan.intent.getComponent().getClassName());

        BarcodeReaderActivity scanner = Robolectric.buildActivity(BarcodeReaderActivity.class, scan.intent).setup().get();
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        ((BarcodeReader) scanner.getSupportFragmentManager().findFragmentById(R.id.barcode_fragment))
                .onBarcodesDetected(Collections.singletonList(barcode));
        // Lets the scanner handle the detected code and finish on the main looper.
        TestHost.idleFor(100);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Robolectric does not return results between separately built activities, so the
        // dashboard gets the scanner's result by hand.
        shadowOf(dashboard).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        return dashboard;
    }

    @Test
    public void aDomainChangeCodeSwitchesTheServersAndLogsOut() {
        DashboardTest.signInWithContent();
        // Both server URLs point at the same local replacement server, so the app keeps working
        // after the switch.
        String otherHost = "http://localhost:" + server.getPort();

        DashboardActivity dashboard = scanFromTheDrawer("mn_terminal://domain_name_change?api_server_url=" + otherHost
                + "&test_api_server_url=" + otherHost + "&web_page_url=" + otherHost
                + "&live_class_url=localhost:" + server.getPort() + "&message=Switched");

        assertEquals(otherHost, SharedPrefUtils.getDomainNameConfig());
        assertEquals(otherHost, CommonConstants.MN_DOMAIN_NAME);
        assertEquals(otherHost + "/help", CommonConstants.HELP_WEB_PAGE);
        // The toast is the message from the code, two spaces, then the new server URL.
        assertEquals("Switched  " + otherHost, ShadowToast.getTextOfLatestToast());
        assertFalse(new AuthManager().isUserLoggedIn());
        // Signed out, the dashboard goes on to the launch screen; the helper skips an opt-in
        // screen if one is started first.
        assertEquals(SplashActivity.class.getName(), DashboardTest.nextStartedSkippingOptIn(dashboard).getComponent().getClassName());
    }

    @Test
    public void aChatModeCodeStoresTheModeAndAnUnknownCodeIsShown() {
        DashboardTest.signInWithContent();

        // The %20 in the message is decoded, so the toast reads with a space.
        DashboardActivity dashboard = scanFromTheDrawer("mn_terminal://change_chat_mode?mode=3&message=Trainee%20mode");
        assertEquals(3, SharedPrefUtils.getChatQuestionNotificationMode());
        assertEquals("Trainee mode", ShadowToast.getTextOfLatestToast());
        // Changing the chat mode leaves the user signed in, unlike a domain change.
        assertTrue(new AuthManager().isUserLoggedIn());

        // Text that is not a terminal code is shown as it is, in a dialog's message view.
        scanFromTheDrawer("just some text");
        assertEquals("just some text", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }
}
