// Stand-in for the news feed server (RSS, one <item> a line) and the cross-promotion server (JSON): serves the
// files shipped in stubs/localserver/data (news_feed.xml, promotions.json).
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

final class ReadingServer {
    static final String NEWS = "/feeds.bbci.co.uk/news/world/europe/rss.xml", PROMOTIONS = "/promotions.example/";

    private ReadingServer() {
    }

    static void news(HttpExchange ex) throws IOException {
        // This sends the same file on every request, unlike the live feed, which changes over
        // time.
        LocalServer.send(ex, 200, "application/rss+xml; charset=utf-8", file("news_feed.xml"));
    }

    static void promotions(HttpExchange ex) throws IOException {
        LocalServer.send(ex, 200, "application/json; charset=utf-8", file("promotions.json"));
    }

    private static byte[] file(String name) throws IOException {
        return Files.readAllBytes(Paths.get(System.getProperty("localserver.data", "stubs/localserver/data"), name));
    }
}
