// Replacement for the app's backend web API, which can't be had: part of the small server in stubs/server.
//
// DashboardApi serves the web pages the dashboard's drawer opens in WebViewActivity (the web-page domain
// setting points at this server):
//   GET  <each seed "webPages" path>, e.g. /help, /faq   -> an HTML page with the item's title and html body
// The dashboard's API calls (check-session, free-content access, popular videos, logout, profile update)
// are served by UserApi and ContentApi.
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class DashboardApi {

    private final Seed seed;

    DashboardApi(ReplacementServer server) {
        this.seed = server.seed();
    }

    void register(Router router) {
        for (final JSONObject page : seed.all("webPages")) {
            router.get(page.optString("path"), r -> Reply.bytes("text/html; charset=utf-8", html(page)));
        }
    }

    private static byte[] html(JSONObject page) {
        String title = page.optString("title");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + page.optString("html") + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
