/* Stand-in for the plug-in's update server, which can't be had here: on 127.0.0.1 only, it
 * answers GET /files/tmw with the version line it is given. The plug-in reaches it as an HTTP
 * proxy, started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. */
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves the newest version's number
 */
public class UpdateServer {

    /**
     * Start serving
     *
     * @param port port on 127.0.0.1, 0 for any free one
     * @param version the version line to serve
     * @return the running server
     * @throws IOException when the port cannot be opened
     */
    public static HttpServer start(int port, String version) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/files/tmw", exchange -> {
            byte[] body = (version + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * @param args the port, then the version to serve
     * @throws IOException when the port cannot be opened
     */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Serving version " + args[1] + " on 127.0.0.1:" + args[0]);
    }
}
