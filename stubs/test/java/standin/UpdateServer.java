/*
 * Stand-in for the vendor's update server (http://www.weather-vendor.example/apps/windyVersion.txt),
 * which the app's update check reads with URL.openStream(). A small local HTTP server that serves the
 * version file a run gives it; the run points the JVM's http.proxyHost/http.proxyPort at port(), so
 * the app's request reaches it as a proxy request for the vendor's address. Other addresses get 404.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

    private final HttpServer server;

    /** Starts serving the given version file on a free local port. */
    public UpdateServer(String versionFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = versionFile.getBytes(StandardCharsets.UTF_8);
            boolean ours = "http://www.weather-vendor.example/apps/windyVersion.txt"
                    .equals(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(ours ? 200 : 404, ours ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (ours) out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
