/* Stand-in for the video service's server, which can't be reached here: serves stubs/site (the catalog and small
   media files) over HTTP on this machine, and sets the NewPipe stand-in's setting newpipe.site to its address. */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

public class VideoSite {

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Path file = Paths.get("stubs/site", exchange.getRequestURI().getPath());
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(Files.size(file)));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, Files.size(file));
                // Paced at about 80 KB/s, as the service paces its streams.
                try (OutputStream body = exchange.getResponseBody(); InputStream in = Files.newInputStream(file)) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) > 0; LockSupport.parkNanos(100_000_000)) body.write(chunk, 0, n);
                }
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("newpipe.site", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }
}
