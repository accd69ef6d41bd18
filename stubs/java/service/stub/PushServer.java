/*
 * STAND-IN for the game's push server (a game's server, not rebuilt). A plain HTTP server on
 * 127.0.0.1 that keeps the form of each GetPush request MyService sends and answers it with the
 * next push given to push(...), in the JSON form MyService.parse reads
 * ({"aps":{"alert":{"loc-args":[...]}}}), or with {} when none waits.
 * Point the game at it with the system property push.url = url().
 * Run alone: java ... PushServer [port [loc-args...]].
 */
package service.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushServer {

    private final HttpServer server;
    private final Queue<String> pushes = new ArrayDeque<>();
    /** Each GetPush request received, in order, as "METHOD form" (the body of a POST, else the query). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/stoneageapi/GetPush", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/stoneageapi/GetPush";
    }

    /** Queues one push; its loc-args make the notification's title. Returns the JSON it will send. */
    public synchronized String push(String... locArgs) {
        StringBuilder json = new StringBuilder("{\"aps\":{\"alert\":{\"loc-args\":[");
        for (int i = 0; i < locArgs.length; i++) {
            json.append(i > 0 ? "," : "").append('"')
                    .append(locArgs[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        String s = json.append("]}}}").toString();
        pushes.add(s);
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PushServer s = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            s.push(java.util.Arrays.copyOfRange(args, 1, args.length));
        }
        System.out.println(s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String form = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                form = new String(in.readAllBytes(), "UTF-8");
            }
        }
        requests.add(ex.getRequestMethod() + " " + form);
        String push;
        synchronized (this) {
            push = pushes.poll();
        }
        byte[] body = (push != null ? push : "{}").getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
