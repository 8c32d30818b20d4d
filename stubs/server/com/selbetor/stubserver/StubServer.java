// Stand-in for the app's server: a small HTTP server on loopback, started in-process by the tests
// and by the start command. It serves the app's Retrofit interfaces (see Api) from the state in
// Store, loaded from the seed file.
package com.selbetor.stubserver;

import com.selbetor.model.util.NetWorkService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StubServer {
    private static HttpServer server;
    private static String url;
    private static Store store;

    private StubServer() {
    }

    /** Starts the server once (its threads are daemons, so it ends with the JVM) (later calls return the same URL): "http://127.0.0.1:<port>". */
    public static synchronized String start() {
        if (url != null) return url;
        try {
            store = new Store();
            store.load(Seed.load());
            Dispatcher d = new Dispatcher(m -> NetWorkService.gson(), store::tokenValid, store::file);
            Api.register(d, store);
            InetAddress lo = InetAddress.getLoopbackAddress();
            server = HttpServer.create(new InetSocketAddress(lo, 0), 0);
            server.createContext("/", d);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            String host = lo instanceof Inet6Address ? "[" + lo.getHostAddress() + "]" : lo.getHostAddress();
            url = "http://" + host + ":" + server.getAddress().getPort();
            Dispatcher.log("listening on " + url);
            return url;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reloads the seed, so that each test starts from the same state; starts the server if needed. */
    public static synchronized void reset() {
        start();
        store.load(Seed.load());
        Dispatcher.nullAnswers.clear();
    }

    /** Makes the named interface method answer with no data (JSON null) until the next reset. */
    public static void answerNull(String method) {
        Dispatcher.nullAnswers.add(method);
    }

    /** Changes a company setting (e.g. bankCardRealnameCheck "4" for the phone check) until the next reset. */
    public static void setCompanySetting(String shortName, String value) {
        synchronized (store) {
            store.settings.put(shortName, value);
        }
    }

    /** The last SMS code sent to the phone (the server also prints it to its log). */
    public static String smsCode(String phone) {
        return store.smsCode(phone);
    }
}
