// Stand-in for the app's server: reads its seed file (stubs/seed.json, or the path in the system
// property selbetor.seed). Times in the seed are written relative to the moment of loading:
// "now-2d3h", "today+8h30m" (today's midnight plus an offset, never later than now), "now".
package com.selbetor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Seed {
    private static final Pattern WHEN = Pattern.compile("(now|today)((?:[+-](?:\\d+[dhms])+)*)");
    private static final Pattern STEP = Pattern.compile("([+-]?)(\\d+)([dhms])");

    private Seed() {
    }

    static JsonObject load() {
        String path = System.getProperty("selbetor.seed", "stubs/seed.json");
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return (JsonObject) resolve(new JsonParser().parse(text), System.currentTimeMillis());
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + path + ": " + e);
        }
    }

    static JsonElement resolve(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) kv.setValue(resolve(kv.getValue(), now));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = WHEN.matcher(e.getAsString());
            if (m.matches()) return new JsonPrimitive(time(m, now));
        }
        return e;
    }

    private static long time(Matcher m, long now) {
        long t = now;
        if (m.group(1).equals("today")) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            t = c.getTimeInMillis();
        }
        Matcher s = STEP.matcher(m.group(2));
        int sign = 1;
        while (s.find()) {
            if (!s.group(1).isEmpty()) sign = s.group(1).equals("-") ? -1 : 1;
            long unit = "d".equals(s.group(3)) ? 86400000L : "h".equals(s.group(3)) ? 3600000L : "m".equals(s.group(3)) ? 60000L : 1000L;
            t += sign * Long.parseLong(s.group(2)) * unit;
        }
        return m.group(1).equals("today") ? Math.min(t, now) : t;
    }
}
