// Stand-in for the app's server: routes each HTTP request to the server-side implementation of the
// app's own Retrofit interface, matched by that interface's annotations (verb, path, @Path, @Query,
// @Field, @Header, @Body), and writes the reply as the app's converters read it.
package com.selbetor.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.Header;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

final class Dispatcher implements HttpHandler {

    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Route {
        String verb;
        Pattern pattern;
        List<String> names = new ArrayList<>();
        Map<String, String> fixedQuery = new LinkedHashMap<>();
        Method method;
        Object impl;
    }

    private final List<Route> routes = new ArrayList<>();
    /** Names of the interface methods that answer with no data (JSON null), as StubServer.answerNull sets. */
    static final Set<String> nullAnswers = ConcurrentHashMap.newKeySet();
    private final Function<Method, Gson> gsonFor;
    private final Predicate<String> tokenValid;
    private final Function<String, byte[]> files;

    Dispatcher(Function<Method, Gson> gsonFor, Predicate<String> tokenValid, Function<String, byte[]> files) {
        this.gsonFor = gsonFor;
        this.tokenValid = tokenValid;
        this.files = files;
    }

    <T> void register(Class<T> iface, T impl) {
        for (Method m : iface.getMethods()) {
            Route r = new Route();
            String path = null;
            for (Annotation a : m.getAnnotations()) {
                if (a instanceof GET) path = ((GET) a).value();
                else if (a instanceof POST) path = ((POST) a).value();
                else if (a instanceof PUT) path = ((PUT) a).value();
                else if (a instanceof DELETE) path = ((DELETE) a).value();
                else if (a instanceof PATCH) path = ((PATCH) a).value();
                else if (a instanceof HEAD) path = ((HEAD) a).value();
                else continue;
                r.verb = a.annotationType().getSimpleName();
            }
            if (path == null) continue;
            int q = path.indexOf('?');
            if (q >= 0) {
                r.fixedQuery.putAll(firstValues(parseQuery(path.substring(q + 1))));
                path = path.substring(0, q);
            }
            Matcher v = Pattern.compile("\\{([a-zA-Z][a-zA-Z0-9_-]*)\\}").matcher(path);
            StringBuilder re = new StringBuilder();
            int last = 0;
            while (v.find()) {
                re.append(Pattern.quote(path.substring(last, v.start()))).append("([^/]+)");
                r.names.add(v.group(1));
                last = v.end();
            }
            re.append(Pattern.quote(path.substring(last)));
            r.pattern = Pattern.compile(re.toString());
            r.method = m;
            r.impl = impl;
            routes.add(r);
        }
        // Sorting by the count of path variables makes literal paths win over templated ones in
        // this stub, so a path like /users/me is tried before /users/{id}; the sort is stable, so
        // ties keep registration order.
        routes.sort(Comparator.comparingInt(x -> x.names.size()));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            if (rawPath.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                byte[] f = files.apply(decode(rawPath.substring(7)));
                if (f == null) throw new HttpError(404, "no file");
                reply(ex, 200, "application/octet-stream", f);
                return;
            }
            Map<String, List<String>> query = parseQuery(ex.getRequestURI().getRawQuery());
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(rawPath);
                // A route whose annotation path carries fixed query pairs only matches when each
                // pair is present in the request; any further query parameters do not stop a
                // match.
                if (!r.verb.equals(ex.getRequestMethod()) || !m.matches() || !fixedMatch(r, query)) continue;
                invoke(ex, r, m, query);
                return;
            }
            throw new HttpError(404, "no route " + ex.getRequestMethod() + " " + rawPath);
        } catch (HttpError e) {
            log(e.status + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e.getMessage());
            reply(ex, e.status, "text/plain; charset=UTF-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void invoke(HttpExchange ex, Route r, Matcher m, Map<String, List<String>> query) throws Exception {
        Gson gson = gsonFor.apply(r.method);
        byte[] raw = readAll(ex.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, List<String>> form = ctype != null && ctype.startsWith("application/x-www-form-urlencoded")
                ? parseQuery(body) : new LinkedHashMap<>();
        Type[] types = r.method.getGenericParameterTypes();
        Annotation[][] anns = r.method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Annotation a : anns[i]) {
                if (a instanceof Path) {
                    args[i] = convert(gson, decode(m.group(r.names.indexOf(((Path) a).value()) + 1)), types[i]);
                } else if (a instanceof Query) {
                    args[i] = convertAll(gson, query.get(((Query) a).value()), types[i]);
                } else if (a instanceof Field) {
                    args[i] = convertAll(gson, form.get(((Field) a).value()), types[i]);
                } else if (a instanceof Header) {
                    String h = ex.getRequestHeaders().getFirst(((Header) a).value());
                    // Only a header parameter named Authorization is checked, and only through the
                    // tokenValid predicate; a method with no such parameter is answered without
                    // any token check in this stub.
                    if ("Authorization".equalsIgnoreCase(((Header) a).value()) && !tokenValid.test(h))
                        throw new HttpError(401, "Unauthorized");
                    args[i] = convert(gson, h, types[i]);
                } else if (a instanceof Body) {
                    args[i] = gson.fromJson(body, types[i]);
                }
            }
        }
        Object result;
        try {
            result = r.method.invoke(r.impl, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        // The implementation still runs before its result is dropped, so its side effects happen
        // even for names in nullAnswers, and the name match covers every overload of that name.
        if (nullAnswers.contains(r.method.getName())) result = null;
        if (r.method.getReturnType() == String.class) {
            reply(ex, 200, "text/plain; charset=UTF-8", (result == null ? "" : (String) result).getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 200, "application/json; charset=UTF-8",
                    gson.toJson(result, r.method.getGenericReturnType()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean fixedMatch(Route r, Map<String, List<String>> query) {
        for (Map.Entry<String, String> e : r.fixedQuery.entrySet()) {
            List<String> v = query.get(e.getKey());
            if (v == null || !v.contains(e.getValue())) return false;
        }
        return true;
    }

    private static Object convertAll(Gson gson, List<String> values, Type t) {
        Class<?> c = raw(t);
        if (Collection.class.isAssignableFrom(c)) {
            Type el = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : String.class;
            List<Object> out = new ArrayList<>();
            if (values != null) for (String s : values) out.add(convert(gson, s, el));
            return out;
        }
        if (c.isArray()) {
            int n = values == null ? 0 : values.size();
            Object arr = Array.newInstance(c.getComponentType(), n);
            for (int i = 0; i < n; i++) Array.set(arr, i, convert(gson, values.get(i), c.getComponentType()));
            return arr;
        }
        return convert(gson, values == null || values.isEmpty() ? null : values.get(0), t);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Gson gson, String s, Type t) {
        Class<?> c = raw(t);
        if (s == null) {
            if (c.isPrimitive()) throw new HttpError(400, "missing value for " + c);
            return null;
        }
        try {
            if (c == String.class) return s;
            if (c == long.class || c == Long.class) return Long.valueOf(s);
            if (c == int.class || c == Integer.class) return Integer.valueOf(s);
            if (c == boolean.class || c == Boolean.class) return Boolean.valueOf(s);
            if (c == double.class || c == Double.class) return Double.valueOf(s);
            if (c == float.class || c == Float.class) return Float.valueOf(s);
            if (c == short.class || c == Short.class) return Short.valueOf(s);
            if (c.isEnum()) return Enum.valueOf((Class<Enum>) c, s);
            return gson.fromJson(s, t);
        } catch (RuntimeException e) {
            throw new HttpError(400, "bad value '" + s + "' for " + c.getSimpleName());
        }
    }

    private static Class<?> raw(Type t) {
        return t instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) t).getRawType() : (Class<?>) t;
    }

    private static Map<String, List<String>> parseQuery(String q) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return out;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = decodeForm(e < 0 ? kv : kv.substring(0, e));
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(e < 0 ? "" : decodeForm(kv.substring(e + 1)));
        }
        return out;
    }

    private static Map<String, String> firstValues(Map<String, List<String>> m) {
        Map<String, String> out = new LinkedHashMap<>();
        m.forEach((k, v) -> out.put(k, v.get(0)));
        return out;
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            throw new HttpError(400, "bad encoding");
        }
    }

    private static String decode(String s) {
        // Turning + into %2B before form decoding keeps a literal plus in path segments and file
        // names, while parseQuery decodes + in query and form values as a space.
        return decodeForm(s.replace("+", "%2B"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // With an empty body the length -1 tells the JDK HttpServer to send no body, so an empty
        // String reply reaches the client with no content.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
    }
}
