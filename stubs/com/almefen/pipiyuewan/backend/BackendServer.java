/*
 * Stand-in for the app's REST backend (the real server can't be had): a small HTTP/1.1 server on
 * 127.0.0.1 that answers the paths in Routes from the in-memory Store, one thread per connection,
 * one request per connection. Replies are JSON in the shape the app reads ({"code", "desc",
 * "data"}, or "errorCode" for the presenter calls; see Reply), or a file's bytes (Reply.file) for
 * a path under a folder route ("<folder>/*").
 *
 * Start: BackendServer.start(0) picks a free port (tests); `main` takes an optional port
 * (default 8480, the port Env's test setting names when no other is given).
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int DEFAULT_PORT = 8480;

    private final ServerSocket serverSocket;
    private final Store store;
    private final Map<String, Handler> routes;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-worker");
        t.setDaemon(true);
        return t;
    });

    private BackendServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        store = new Store(baseUrl());
        routes = Routes.table(store);
        Thread acceptor = new Thread(this::acceptLoop, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on " + baseUrl());
    }

    private static BackendServer shared;

    /**
     * The shared server, started on a free port at the first call (in tests: one per Robolectric
     * sandbox, started by AppTestRunner before the app and handed out by TestBackend).
     */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    /** Starts a server on port (0: any free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** "http://127.0.0.1:<port>/", the base the app's paths are appended to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() throws IOException {
        serverSocket.close();
        workers.shutdownNow();
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                log("accept failed: " + e);
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Request request = Request.read(in);
            if (request == null) {
                return;
            }
            JSONObject body;
            int status = 200;
            Handler handler = routes.get(request.path());
            int slash = request.path().lastIndexOf('/');
            if (handler == null && slash > 0) {
                // a file under a folder route ("music/file/*")
                handler = routes.get(request.path().substring(0, slash + 1) + "*");
            }
            if (handler == null) {
                status = 404;
                body = Reply.error(404, "no such path: " + request.path());
            } else {
                try {
                    body = handler.handle(request);
                } catch (RuntimeException e) {
                    log(request.path() + " failed: " + e);
                    status = 500;
                    body = Reply.error(500, "server error");
                }
            }
            log(request.method() + " /" + request.path() + " -> " + body.getIntValue("code"));
            if (body.get(Reply.FILE) instanceof byte[]) {
                write(s.getOutputStream(), status, body.getString(Reply.FILE_TYPE), (byte[]) body.get(Reply.FILE));
            } else {
                write(s.getOutputStream(), status, "application/json; charset=utf-8",
                        body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            log("connection failed: " + e);
        }
    }

    private static void write(OutputStream out, int status, String contentType, byte[] bytes) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        Thread.currentThread().join();
    }
}
