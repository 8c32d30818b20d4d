/*
 * Builds Retrofit 1 API proxies for a host, all sharing one Gson with fixed mappings for Date and
 * byte[]. Each factory picks a converter and a connect and read timeout pair and passes them to
 * build. build installs a client provider that produces TimeoutClient instances. TimeoutClient
 * applies the timeouts to every HttpURLConnection and rewords connection failures with a fixed
 * prefix. StringConverter lets methods declared to return String receive the body text, while
 * every other type still goes through Gson.
 */
package com.selbetor.model.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.Base64;
import java.util.Date;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit 1 clients of the app's server. JSON bodies use {@link #gson()}: java.util.Date as epoch
 * milliseconds, byte[] as a Base64 string.
 */
public class NetWorkService {

    /**
     * The standard OAuth bearer prefix for an Authorization header value.
     */
    public static final String BEARER = "Bearer ";

    /**
     * Built once and reused by every converter here; a Gson instance can be shared across threads.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date d) throws IOException {
                    // A Date is written as a JSON number: a Date 1000 ms after the epoch becomes
                    // 1000.
                    if (d == null) out.nullValue(); else out.value(d.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    // A JSON null must be consumed with nextNull; otherwise the reader stays on it
                    // and the next read fails.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // nextLong also accepts a quoted number string; any other token throws.
                    return new Date(in.nextLong());
                }
            })
            .registerTypeAdapter(byte[].class, new TypeAdapter<byte[]>() {
                @Override
                public void write(JsonWriter out, byte[] b) throws IOException {
                    // Standard Base64 with padding, so the bytes {1, 2, 3} become "AQID".
                    if (b == null) out.nullValue(); else out.value(Base64.getEncoder().encodeToString(b));
                }

                @Override
                public byte[] read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // The basic decoder throws IllegalArgumentException on characters outside the
                    // Base64 alphabet, line breaks included.
                    return Base64.getDecoder().decode(in.nextString());
                }
            })
            .create();

    /** The JSON mapping shared with the server. */
    public static Gson gson() {
        return GSON;
    }

    public static <T> T createApi(Class<T> api, String host) {
        return build(host, new GsonConverter(GSON), 15000, 20000).create(api);
    }

    /**
     * Uses the same converter and timeouts as createApi: 15 s to connect and 20 s to read.
     */
    public static <T> T createByteApi(Class<T> api, String host) {
        return build(host, new GsonConverter(GSON), 15000, 20000).create(api);
    }

    /** As createByteApi, with timeouts long enough for whole ECG records. */
    public static <T> T createByteLongApi(Class<T> api, String host) {
        // 30 s to connect and 2 minutes to read.
        return build(host, new GsonConverter(GSON), 30000, 120000).create(api);
    }

    /** Methods returning String get the raw response body; other types are JSON. */
    public static <T> T createStringApi(Class<T> api, String host) {
        // Keeps the timeouts of createApi, but String results skip JSON parsing.
        return build(host, new StringConverter(), 15000, 20000).create(api);
    }

    /**
     * The timeouts are final so the anonymous provider can capture them; every client it hands out
     * uses the same pair.
     */
    private static RestAdapter build(String host, Converter converter, final int connectMs, final int readMs) {
        return new RestAdapter.Builder()
                .setEndpoint(host)
                .setConverter(converter)
                .setClient(new Client.Provider() {
                    @Override
                    public Client get() {
                        return new TimeoutClient(connectMs, readMs);
                    }
                })
                .build();
    }

    private static class TimeoutClient extends UrlConnectionClient {
        private final int connectMs;
        private final int readMs;

        TimeoutClient(int connectMs, int readMs) {
            this.connectMs = connectMs;
            this.readMs = readMs;
        }

        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            // The parent opens the connection, and the timeouts are set on it before any request
            // is written or reply read.
            HttpURLConnection c = super.openConnection(request);
            c.setConnectTimeout(connectMs);
            c.setReadTimeout(readMs);
            return c;
        }

        /** Callers recognise an unreachable server by the device's wording, "failed to connect to". */
        @Override
        public Response execute(Request request) throws IOException {
            try {
                return super.execute(request);
            } catch (ConnectException e) {
                // Only a ConnectException is rewrapped, and it keeps that type so existing catch
                // blocks still match it; initCause keeps the original exception for the stack
                // trace. Other IOExceptions pass through unchanged.
                ConnectException ce = new ConnectException("failed to connect to " + request.getUrl() + ": " + e.getMessage());
                ce.initCause(e);
                throw ce;
            }
        }
    }

    private static class StringConverter implements Converter {
        /**
         * Handles every type except String, and every request body.
         */
        private final GsonConverter json = new GsonConverter(GSON);

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            // The class is compared exactly, so a List<String> or any other generic type still
            // goes to Gson.
            if (type != String.class) {
                return json.fromBody(body, type);
            }
            try (InputStream in = body.in()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads in 4 KB chunks until read returns -1; the try block closes the body
                // stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    bos.write(buf, 0, n);
                }
                String mime = body.mimeType();
                // The charset comes from the Content-Type, so "text/plain; charset=GBK" decodes as
                // GBK; with no charset given, UTF-8 is used.
                return new String(bos.toByteArray(), mime == null ? "UTF-8" : MimeUtil.parseCharset(mime, "UTF-8"));
            } catch (IOException e) {
                // A read failure reaches Retrofit as a conversion error.
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            // Request bodies are always JSON, even for an API that reads String results.
            return json.toBody(object);
        }
    }
}
