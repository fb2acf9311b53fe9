/*
 * Stand-in for Dropbox's API and content servers (api.dropboxapi.com, content.dropboxapi.com).
 * A small local HTTP server answers the two calls the app makes through dropbox-core-sdk:
 * files/upload stores the uploaded bytes under the given path in a folder and answers the file's
 * metadata; users/get_current_account answers an account. Both want the token the server was
 * made with (else 401 invalid_access_token, as Dropbox answers). The first server in a JVM sets a
 * URLStreamHandlerFactory (settable once per JVM) that sends https URLs of *.dropboxapi.com to
 * the running server as plain http (the SDK then only logs a certificate-pinning warning), or
 * fails them while none runs; other https URLs keep Java's own handler.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DropboxServer {

    private static final String PORT = "standin.dropbox.port";
    public final File folder;
    /** The calls answered, in order: "get_current_account" or "upload <path>". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final String token;
    private final HttpServer server;

    public DropboxServer(File folder, String token) throws IOException {
        this.folder = folder;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/2/files/upload", this::upload);
        server.createContext("/2/users/get_current_account", this::account);
        server.start();
        route();
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty(PORT);
        server.stop(0);
    }

    private void upload(HttpExchange ex) throws IOException {
        byte[] body = read(ex.getRequestBody());
        if (!authorized(ex)) return;
        Matcher m = Pattern.compile("\"path\"\\s*:\\s*\"([^\"]+)\"").matcher(ex.getRequestHeaders().getFirst("Dropbox-API-Arg"));
        m.find();
        String path = m.group(1);
        File file = new File(folder, path.substring(1));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = utc.format(new Date());
        answer(ex, 200, "{\".tag\":\"file\",\"name\":\"" + file.getName() + "\",\"id\":\"id:" + file.getName()
                + "\",\"client_modified\":\"" + now + "\",\"server_modified\":\"" + now
                + "\",\"rev\":\"0123456789abcdef\",\"size\":" + body.length + ",\"path_lower\":\""
                + path.toLowerCase() + "\",\"path_display\":\"" + path + "\"}");
        calls.add("upload " + path);
    }

    private void account(HttpExchange ex) throws IOException {
        read(ex.getRequestBody());
        if (!authorized(ex)) return;
        answer(ex, 200, "{\"account_id\":\"dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\",\"name\":{\"given_name\":\"Wind\","
                + "\"surname\":\"Watcher\",\"familiar_name\":\"Wind\",\"display_name\":\"Wind Watcher\",\"abbreviated_name\":\"WW\"},"
                + "\"email\":\"wind@example.com\",\"email_verified\":true,\"disabled\":false,\"locale\":\"en\","
                + "\"referral_link\":\"https://www.dropbox.com/referrals/standin\",\"is_paired\":false,"
                + "\"account_type\":{\".tag\":\"basic\"},\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}");
        calls.add("get_current_account");
    }

    private boolean authorized(HttpExchange ex) throws IOException {
        if (("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) return true;
        answer(ex, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
        return false;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sets the routing factory once per JVM (the flag is a system property, so it holds across class loaders). */
    private static synchronized void route() throws IOException {
        if (System.getProperty(PORT + ".routed") != null) return;
        final URL javaHttps = new URL("https://localhost/");   // keeps Java's own https handler
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return openConnection(u, Proxy.NO_PROXY);
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                if (!u.getHost().endsWith(".dropboxapi.com")) return new URL(javaHttps, u.toExternalForm()).openConnection(p);
                String port = System.getProperty(PORT);
                if (port == null) throw new IOException("no Dropbox stand-in server is running");
                return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection(p);
            }
        });
        System.setProperty(PORT + ".routed", "true");
    }
}
