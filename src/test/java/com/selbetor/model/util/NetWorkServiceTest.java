/*
 * Checks the Retrofit clients NetWorkService builds. Before each test, a JDK HttpServer on
 * loopback takes a free port. One handler records the Authorization header and answers /rec with
 * JSON and every other path with plain text. Each test then builds a client against host and calls
 * it, and the server is stopped after each test.
 */
package com.selbetor.model.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Header;

@RunWith(RobolectricTestRunner.class)
public class NetWorkServiceTest {

    /**
     * Gson fills these fields by name, so they must match the keys time and wave in the served
     * JSON.
     */
    public static class Rec {
        Date time;
        byte[] wave;
    }

    interface Api {
        @GET("/rec")
        Rec rec(@Header("Authorization") String auth);

        @GET("/text")
        String text();
    }

    private HttpServer server;
    private String host;
    private String seenAuth;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and host reads the chosen one back after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The header is overwritten on every request and becomes null when a request has none.
            seenAuth = ex.getRequestHeaders().getFirst("Authorization");
            byte[] body = (ex.getRequestURI().getPath().equals("/rec")
                    ? "{\"time\":1500000000000,\"wave\":\"AQID\"}" : "not json").getBytes(StandardCharsets.UTF_8);
            // The length is sent up front as body.length, which counts UTF-8 bytes rather than
            // characters.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void datesAreMillisAndBytesBase64() {
        // BEARER + "t1" reaches the server as "Bearer t1". The client reads time as epoch
        // milliseconds and wave as Base64, which decodes to {1, 2, 3}.
        Rec r = NetWorkService.createByteLongApi(Api.class, host).rec(NetWorkService.BEARER + "t1");
        assertEquals("Bearer t1", seenAuth);
        assertEquals(1500000000000L, r.time.getTime());
        assertArrayEquals(new byte[]{1, 2, 3}, r.wave);
        // gson() writes the record back in the same shape, millis and Base64, that the server
        // sent.
        assertEquals("{\"time\":1500000000000,\"wave\":\"AQID\"}", NetWorkService.gson().toJson(r));
    }

    @Test
    public void stringApiGivesRawBody() {
        // The string client returns the body as it is, so text that is not JSON does not fail to
        // parse.
        assertEquals("not json", NetWorkService.createStringApi(Api.class, host).text());
    }

    @Test
    public void unreachableServerReadsAsFailedToConnect() {
        // Stopping the server first makes the connection fail. fail() catches a call that returns
        // anyway, and the message is passed to assertTrue so a mismatch shows it.
        server.stop(0);
        try {
            NetWorkService.createApi(Api.class, host).text();
            fail();
        } catch (RetrofitError e) {
            assertTrue(e.getLocalizedMessage(), e.getLocalizedMessage().contains("failed to connect to"));
        }
    }
}
