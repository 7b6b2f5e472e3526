// Stand-in for the audio package store (key exchange and download of language packs). Its client-key check is a
// licence check that the project cannot pass: every request is refused, and nothing is handed out.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

final class PackageStoreServer {
    static final String PREFIX = "/store.example/packagedownloads";

    private PackageStoreServer() {
    }

    static void handle(HttpExchange ex) throws IOException {
        String packageId = LocalServer.query(ex).getOrDefault("packageId", "");
        LocalServer.send(ex, 200, "application/json", ("{\"status\":\"refused\",\"packageId\":\"" + packageId.replaceAll("[^\\w.]", "")
                + "\",\"message\":\"Licence check failed: client key not accepted\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
