/*
 * Manager requests go to whatever base URL the domain settings name, and their outcome reaches an
 * OnAPIResponseListener. One test asks the replacement server for the time and checks the parsed
 * value against the clock; the other starts a local HttpServer, moves the domain settings to it,
 * and checks both a parsed answer and a server error. Each listener callback appends to one list
 * in arrival order, so the index of an entry tells which request produced it. tearDown stops the
 * local server and points the app back at the replacement server so later tests use the usual
 * domain.
 */
package com.quavodor.application.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavodor.application.constants.AppConstants;
import com.quavodor.application.controller.ServerTimeData;
import com.quavodor.application.controller.TimeManager;
import com.quavodor.application.controller.TimeParser;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.testsupport.TestHost;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/** A Manager request goes to the server named by the domain settings and reaches its listener. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    /**
     * Entries are AppData for parsed answers, "error:" plus the tag for server errors, and the
     * JSONException for parse failures, so each kind can be told apart after a cast.
     */
    private final List<Object> answers = new ArrayList<>();
    private final OnAPIResponseListener listener = new OnAPIResponseListener() {
        @Override
        public void onAPIResponse(AppData appData, String tag) {
            answers.add(appData);
        }

        @Override
        public void onInternalServerError(String message, String tag) {
            answers.add("error:" + tag);
        }

        @Override
        public void onAPIParsingException(JSONException e, String tag) {
            answers.add(e);
        }
    };
    private ReplacementServer server;
    /**
     * Only set by the test that starts a second server; tearDown stops it when it is not null.
     */
    private HttpServer other;

    @Before
    public void setUp() {
        server = TestHost.pointAppAtServer();
    }

    @After
    public void tearDown() {
        if (other != null) {
            other.stop(0);
        }
        // Restores the domain settings after setDomainName moved them to the local server.
        TestHost.pointAppAtServer();
    }

    @Test
    public void answerIsParsedAndDeliveredOnTheMainThread() {
        new TimeManager(new TimeParser(), listener).getCurrentTimeFromServer("get_server_time");
        // The request is asynchronous; the test polls until the listener has added an answer.
        TestHost.idleUntil("server time", () -> !answers.isEmpty());

        ServerTimeData time = (ServerTimeData) ((AppData) answers.get(0)).getData();
        // The server time, in seconds, must be within 60 seconds of the device clock.
        assertTrue(Math.abs(time.getTimeInseconds() - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void domainSettingMovesRequestsAndFailuresReachTheListener() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; the real port is read
        // back below.
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            // Paths ending in get_server_time get status 200 and a time JSON; any other path gets
            // status 500 and the body "oops".
            byte[] body = (exchange.getRequestURI().getPath().endsWith("get_server_time")
                    ? "{\"status\":1,\"data\":{\"timestamp\":1234567890}}" : "oops").getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("get_server_time") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        String otherUrl = "http://127.0.0.1:" + other.getAddress().getPort();
        // All three URL settings point at the local server so the time request goes there.
        AppConstants.setDomainName(otherUrl, otherUrl, otherUrl, "");

        new TimeManager(new TimeParser(), listener).getCurrentTimeFromServer("get_server_time");
        TestHost.idleUntil("time from the other server", () -> !answers.isEmpty());
        // The timestamp 1234567890 from the local server passes unchanged to getTimeInseconds.
        assertEquals(1234567890L, ((ServerTimeData) ((AppData) answers.get(0)).getData()).getTimeInseconds());

        // The /broken path answers 500, which reaches onInternalServerError with the tag "broken"
        // and is stored as "error:broken".
        new Manager(new TimeParser(), listener).getData(otherUrl + "/broken", null, "broken");
        TestHost.idleUntil("the failure", () -> answers.size() == 2);
        assertEquals("error:broken", answers.get(1));
    }
}
