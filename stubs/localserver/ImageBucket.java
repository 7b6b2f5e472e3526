// Stand-in for the app's image bucket (cloud storage at AppConfig.baseUrl): serves the files the build puts in
// target/bucket (image pack zips, images/<name> and category/<name>, cross-promotion pictures; build/data.py), 404 for
// any other name.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class ImageBucket {
    static final String PREFIX = "/storage.googleapis.com/example-bucket/";

    private ImageBucket() {
    }

    static void handle(HttpExchange ex) throws IOException {
        Path root = Paths.get(System.getProperty("localserver.bucket", "target/bucket")).toAbsolutePath().normalize();
        Path file = root.resolve(LocalServer.path(ex).substring(PREFIX.length())).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            LocalServer.sendText(ex, 404, "NoSuchKey");
            return;
        }
        String name = file.getFileName().toString();
        // Every name other than .zip or .png is sent as image/jpeg, while the real bucket sends
        // each object's stored content type.
        LocalServer.send(ex, 200, name.endsWith(".zip") ? "application/zip" : name.endsWith(".png") ? "image/png" : "image/jpeg",
                Files.readAllBytes(file));
    }
}
