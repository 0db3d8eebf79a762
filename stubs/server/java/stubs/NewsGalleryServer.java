/*
 * Stand-in for the app's two outside servers, the news API (news.example) and the photo gallery
 * API (iphone.gallery.example), and for the images they name. It serves its own data files from
 * stubs/server/data on loopback. The app keeps its URLs: the JVM's http proxy setting points at
 * this server, which answers by the request's path.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class NewsGalleryServer {

    private final HttpServer server;
    private final File dataDir;

    private NewsGalleryServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on a free loopback port and points the JVM's http proxy at it.
     */
    public static NewsGalleryServer startAsHttpProxy() throws IOException {
        NewsGalleryServer stub = new NewsGalleryServer(new File("stubs/server/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        File file = null;
        if (path.equals("/api/get_news.php")) {
            file = new File(dataDir, "news.json");
        } else if (path.equals("/get_gallery.php") && query != null && query.startsWith("gslug=")) {
            file = new File(dataDir, "gallery/" + query.substring("gslug=".length()) + ".json");
        } else if (path.startsWith("/images/")) {
            file = new File(dataDir, "images/" + new File(path).getName());
        }

        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json") ? "application/json" : "image/png");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
