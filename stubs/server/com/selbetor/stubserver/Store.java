// Stand-in for the app's server: its state in memory, loaded from the seed, with the tokens,
// SMS codes and photos the calls issue and change.
package com.selbetor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.BloodPressure;
import com.selbetor.model.domain.model.BloodSugar;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorAccountSettleTransaction;
import com.selbetor.model.domain.model.DoctorAccountTransaction;
import com.selbetor.model.domain.model.ECGPhoto;
import com.selbetor.model.domain.model.Hospital;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.PatientUploadPhoto;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.util.ECGDataUtil;
import com.selbetor.model.util.NetWorkService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {

    /** An ECG record with the summary and the review task the seed gives it. */
    static final class Ecg {
        long id;
        String patientId;
        int version;
        Date time;
        int heartRate;
        String fhp, flp;
        int pr, qrs, qt, paxis, qrsaxis, taxis;
        double rv5, sv1;
        JsonElement auto, manual;
        String autoDiagnosisResult, manulDiagnosisResult, doctorComment;
        /** "manual" (any verified doctor may take it), "regular" (the preferred doctor's), "free", or null. */
        String task;
        String taskDoctor;
    }

    static final class Sms {
        String phone, code;
        boolean verified;
    }

    static final class Photo {
        byte[] data;
        long version;
    }

    static final Gson GSON = NetWorkService.gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    final Map<String, Photo> photos = new HashMap<>();
    final Map<String, String> settings = new HashMap<>();
    final Map<String, String> preferDoctor = new HashMap<>();
    final List<String[]> preferRequests = new ArrayList<>();
    final Map<String, long[]> duty = new HashMap<>();
    final List<String> online = new ArrayList<>();
    List<Doctor> doctors;
    List<RegisteredUser> users;
    List<Hospital> hospitals;
    List<Order> orders;
    List<Ecg> ecgs;
    List<ECGPhoto> ecgPhotos;
    List<PatientUploadPhoto> uploadPhotos;
    List<DoctorAccountSettleTransaction> settles;
    List<DoctorAccountTransaction> transactions;
    List<BloodSugar> sugars;
    List<BloodPressure> pressures;
    AppVersion version;
    String versionFile;
    String groupId;
    List<String> groupMembers;

    synchronized void load(JsonObject seed) {
        tokens.clear();
        sms.clear();
        lastCode.clear();
        photos.clear();
        settings.clear();
        preferDoctor.clear();
        preferRequests.clear();
        duty.clear();
        online.clear();
        doctors = list(seed, "doctors", Doctor.class);
        users = list(seed, "registeredUsers", RegisteredUser.class);
        for (JsonElement u : seed.getAsJsonArray("registeredUsers")) {
            JsonElement d = u.getAsJsonObject().get("preferDoctor");
            if (d != null) preferDoctor.put(u.getAsJsonObject().get("idCardNo").getAsString(), d.getAsString());
        }
        for (JsonElement r : seed.getAsJsonArray("preferRequests")) {
            preferRequests.add(new String[]{r.getAsJsonObject().get("registeredUserId").getAsString(),
                    r.getAsJsonObject().get("doctorId").getAsString()});
        }
        hospitals = new ArrayList<>();
        for (JsonElement g : seed.getAsJsonArray("hospitals")) {
            for (JsonElement name : g.getAsJsonObject().getAsJsonArray("names")) {
                Hospital h = GSON.fromJson(g, Hospital.class);
                h.setId((long) hospitals.size() + 1);
                h.setName(name.getAsString());
                hospitals.add(h);
            }
        }
        orders = list(seed, "orders", Order.class);
        ecgs = list(seed, "ecgRecords", Ecg.class);
        for (Ecg e : ecgs) {
            if (e.auto != null) e.autoDiagnosisResult = result(e.auto);
            if (e.manual != null) e.manulDiagnosisResult = result(e.manual);
        }
        ecgPhotos = list(seed, "ecgPhotos", ECGPhoto.class);
        uploadPhotos = list(seed, "uploadPhotos", PatientUploadPhoto.class);
        settles = list(seed, "settlements", DoctorAccountSettleTransaction.class);
        transactions = list(seed, "transactions", DoctorAccountTransaction.class);
        sugars = list(seed, "bloodSugar", BloodSugar.class);
        pressures = list(seed, "bloodPressure", BloodPressure.class);
        for (Map.Entry<String, JsonElement> s : seed.getAsJsonObject("companySettings").entrySet())
            settings.put(s.getKey(), s.getValue().getAsString());
        JsonObject v = seed.getAsJsonObject("appVersion");
        version = GSON.fromJson(v, AppVersion.class);
        versionFile = v.get("file").getAsString();
        version.setUrl("/files/" + versionFile);
        JsonObject g = seed.getAsJsonObject("doctorGroup");
        groupId = g.get("id").getAsString();
        groupMembers = list(seed.getAsJsonObject("doctorGroup"), "members", String.class);
    }

    private static <T> List<T> list(JsonObject seed, String key, Class<T> type) {
        List<T> l = new ArrayList<>();
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) l.add(GSON.fromJson(e, type));
        return l;
    }

    private static String result(JsonElement json) {
        return json.isJsonPrimitive() ? json.getAsString()
                : ECGDataUtil.encodeResult(GSON.fromJson(json, ECGDataUtil.ECGDataResultHelper.class));
    }

    static <T> T copy(Object o, Class<T> type) {
        return o == null ? null : GSON.fromJson(GSON.toJsonTree(o), type);
    }

    static <T> List<T> where(List<T> l, Predicate<T> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> l, Number first, Number max) {
        long from = first == null ? 0 : first.longValue();
        long n = max == null ? Long.MAX_VALUE : max.longValue();
        if (from < 0 || n < 0 || from >= l.size()) return new ArrayList<>();
        return new ArrayList<>(l.subList((int) from, (int) Math.min(l.size(), from + Math.min(n, l.size()))));
    }

    static <T> List<T> pageNo(List<T> l, Number page, Number size) {
        if (page == null || size == null) return l;
        long p = page.longValue(), s = size.longValue();
        if (p < 0 || s <= 0 || p > Integer.MAX_VALUE / s) return new ArrayList<>();
        return page(l, p * s, s);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    synchronized String issueToken(String principal) {
        String t = randomHex(16);
        tokens.put(t, principal);
        return t;
    }

    synchronized boolean tokenValid(String header) {
        return principal(header) != null;
    }

    synchronized String principal(String header) {
        if (header == null || !header.startsWith("Bearer ")) return null;
        return tokens.get(header.substring(7).trim());
    }

    /** Sends a code to the phone (that is, prints it) and returns the key verifyCode takes. */
    synchronized String sendSms(String phone) {
        Sms s = new Sms();
        s.phone = phone;
        s.code = String.format("%06d", RANDOM.nextInt(1000000));
        String key = randomHex(12);
        sms.put(key, s);
        lastCode.put(phone, s.code);
        Dispatcher.log("SMS to " + phone + ": 您的验证码是 " + s.code + " (key " + key + ")");
        return key;
    }

    synchronized String smsCode(String phone) {
        return lastCode.get(phone);
    }

    synchronized Photo photo(String key) {
        return photos.computeIfAbsent(key, k -> {
            Photo p = new Photo();
            p.data = Media.placeholderPng(k, 96);
            p.version = 1;
            return p;
        });
    }

    synchronized long putPhoto(String key, byte[] data) {
        Photo p = new Photo();
        p.data = data;
        p.version = photo(key).version + 1;
        photos.put(key, p);
        return p.version;
    }

    byte[] file(String name) {
        return name.equals(versionFile) ? Media.placeholderPng(name, 256) : null;
    }

    synchronized Doctor doctor(Predicate<Doctor> p) {
        return doctors.stream().filter(p).findFirst().orElse(null);
    }

    synchronized Doctor doctorById(String idCardNo) {
        return doctor(d -> d.getIdCardNo() != null && d.getIdCardNo().equals(idCardNo));
    }

    synchronized List<Patient> patients() {
        List<Patient> all = new ArrayList<>();
        for (RegisteredUser u : users) if (u.getPatients() != null) all.addAll(u.getPatients());
        return all;
    }
}
