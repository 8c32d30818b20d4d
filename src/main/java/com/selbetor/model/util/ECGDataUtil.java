package com.selbetor.model.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Diagnosis results (ECGData/ECGDataPassHelper autoDiagnosisResult and manulDiagnosisResult) are the
 * JSON of {@link ECGDataResultHelper}: {"classfy":{code:text,...},"result":{code:text,...}}.
 */
public class ECGDataUtil {

    private static final Gson GSON = new Gson();
    private static final String JOINER = "，";

    public static class ECGDataResultHelper {
        private Map<String, String> classfy = new LinkedHashMap<>();
        private Map<String, String> result = new LinkedHashMap<>();

        public Map<String, String> getClassfy() {
            return classfy;
        }

        public Map<String, String> getResult() {
            return result;
        }
    }

    public static String encodeResult(ECGDataResultHelper helper) {
        return GSON.toJson(helper);
    }

    /** An empty helper when the text is empty or not a result. */
    public static ECGDataResultHelper decodeResult(String json) {
        ECGDataResultHelper h = null;
        try {
            h = GSON.fromJson(json, ECGDataResultHelper.class);
        } catch (JsonParseException e) {
            // not a result: shown as empty
        }
        if (h == null) {
            h = new ECGDataResultHelper();
        }
        if (h.classfy == null) {
            h.classfy = new LinkedHashMap<>();
        }
        if (h.result == null) {
            h.result = new LinkedHashMap<>();
        }
        return h;
    }

    /** The class texts, joined with "，"; "" when there are none. */
    public static String getClassByJson(String json) {
        return join(decodeResult(json).getClassfy());
    }

    /** The finding texts, joined with "，"; "" when there are none. */
    public static String getResultByJson(String json) {
        return join(decodeResult(json).getResult());
    }

    private static String join(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (String v : m.values()) {
            if (v != null && !v.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : JOINER).append(v);
            }
        }
        return sb.toString();
    }
}
