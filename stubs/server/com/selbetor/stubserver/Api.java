// Stand-in for the app's server: the server side of each of the app's Retrofit interfaces, working
// on the state in Store. Dispatcher routes the requests here by the interfaces' own annotations.
package com.selbetor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.enumutil.BloodSugarType;
import com.selbetor.model.domain.enumutil.OrderStatus;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.BloodPressure;
import com.selbetor.model.domain.model.BloodSugar;
import com.selbetor.model.domain.model.CompanySetting;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorGroupMember;
import com.selbetor.model.domain.model.DoctorLicensePhoto;
import com.selbetor.model.domain.model.DoctorPhoto;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.domain.model.ECGPhoto;
import com.selbetor.model.domain.model.HeadPhoto;
import com.selbetor.model.domain.model.Hospital;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.domain.model.OrderCommentHelper;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.PatientUploadPhoto;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.RegisteredUserPhoto;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.interfaces.inter_doctor.DoctorAccountSettleTransactionList;
import com.selbetor.model.interfaces.inter_doctor.DoctorAccountTransactionList;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctor;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctorAccountSettleTransaction;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctorAccountTransaction;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctorLicense;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctorPhoto;
import com.selbetor.model.interfaces.inter_other.SelbeTorCompanySet;
import com.selbetor.model.interfaces.inter_other.SelbeTorEASEIM;
import com.selbetor.model.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.interfaces.inter_other.SelbeTorSms;
import com.selbetor.model.interfaces.inter_other.SelbeTorToken;
import com.selbetor.model.interfaces.inter_other.SelbetorTokenFree;
import com.selbetor.model.interfaces.inter_register.OrderList;
import com.selbetor.model.interfaces.inter_register.SelbeTorECGPhoto;
import com.selbetor.model.interfaces.inter_register.SelbeTorOrder;
import com.selbetor.model.interfaces.inter_register.SelbeTorPatient;
import com.selbetor.model.interfaces.inter_register.SelbeTorPatientUploadPhoto;
import com.selbetor.model.interfaces.inter_register.SelbeTorRecharge;
import com.selbetor.model.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.interfaces.inter_register.SelbetorRegisterUserPhoto;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.ECGDataUtil;
import com.selbetor.model.util.IDCardValidator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static com.selbetor.stubserver.Store.GSON;
import static com.selbetor.stubserver.Store.copy;
import static com.selbetor.stubserver.Store.page;
import static com.selbetor.stubserver.Store.pageNo;
import static com.selbetor.stubserver.Store.where;

final class Api {
    private static final String[] LEAD_FIELDS = {"vI", "vII", "vIII", "aVr", "aVl", "aVf", "v1", "v2", "v3", "v4", "v5", "v6"};
    private final Store store;
    private final Set<String> checkedCards = new HashSet<>();

    private Api(Store store) {
        this.store = store;
    }

    static void register(Dispatcher d, Store store) {
        Api a = new Api(store);
        d.register(SelbeTorToken.class, a::authorize);
        d.register(SelbetorTokenFree.class, a.tokenFree());
        d.register(SelbeTorSms.class, a.sms());
        d.register(SelbeTorDoctor.class, a.doctor());
        d.register(SelbeTorDoctorPhoto.class, a.doctorPhoto());
        d.register(SelbeTorDoctorLicense.class, a.license());
        d.register(SelbeTorDoctorAccountSettleTransaction.class, a::settles);
        d.register(SelbeTorDoctorAccountTransaction.class, a::transactions);
        d.register(SelbeTorCompanySet.class, a::setting);
        d.register(SelbeTorEASEIM.class, a.easeim());
        d.register(SelbeTorECGData.class, a.ecgData());
        d.register(SelbeTorECGPhoto.class, a.ecgPhoto());
        d.register(SelbeTorPatientUploadPhoto.class, a.uploadPhoto());
        d.register(SelbeTorOrder.class, a.order());
        d.register(SelbeTorPatient.class, a.patient());
        d.register(SelbeTorRegisteredUser.class, a.registeredUser());
        d.register(SelbetorRegisterUserPhoto.class, a::userPhoto);
        d.register(SelbeTorRecharge.class, a::checkBankCard);
    }

    static ResultPassHelper rph(String name, String value) {
        ResultPassHelper r = new ResultPassHelper();
        r.setName(name);
        r.setValue(value);
        return r;
    }

    private static Dispatcher.HttpError error(int status, String msg) {
        return new Dispatcher.HttpError(status, msg);
    }

    /** The doctor the token was issued to. */
    private Doctor me(String auth) {
        Doctor d = store.doctorById(store.principal(auth));
        if (d == null) throw error(403, "not a doctor's token");
        return d;
    }

    /** The token's doctor, who must be the one named in the request. */
    private Doctor meAs(String auth, String idCardNo) {
        Doctor d = me(auth);
        if (!d.getIdCardNo().equals(idCardNo)) throw error(403, "another doctor's data");
        return d;
    }

    private static Doctor pub(Doctor d) {
        Doctor c = copy(d, Doctor.class);
        if (c != null) c.setPassword(null);
        return c;
    }

    private static boolean isImage(byte[] b) {
        return b != null && b.length > 8 && ((b[0] == (byte) 0x89 && b[1] == 'P') || (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8));
    }

    private static boolean in(Date t, long start, long end) {
        return t != null && (start < 0 || t.getTime() >= start) && (end < 0 || t.getTime() <= end);
    }

    // --- sign-in, token-free calls, SMS

    private synchronized AuthToken authorize(String grant, String clientId, String username, String password) {
        String principal = null;
        if ("AppUserRegister".equals(clientId)) {
            Store.Sms m = store.sms.get(password);
            if (m != null && m.verified && m.phone.equals(username)) principal = "phone:" + username;
        } else {
            Doctor d = store.doctor(x -> username != null && (username.equals(x.getUsername()) || username.equals(x.getIdCardNo())));
            if (d != null && d.getPassword() != null && d.getPassword().equalsIgnoreCase(password)) principal = d.getIdCardNo();
        }
        if (principal == null) throw error(401, "用户名或密码错误");
        AuthToken t = new AuthToken();
        t.setAccess_token(store.issueToken(principal));
        return t;
    }

    private SelbetorTokenFree tokenFree() {
        return new SelbetorTokenFree() {
            public ResultPassHelper checkUserExist(String username) {
                if (!DataUtil.checkUserAvailable(username)) return rph("Error", "用户名格式不对");
                return rph("Result", store.doctor(d -> username.equalsIgnoreCase(d.getUsername())) == null ? "useable" : "exist");
            }

            public List<Hospital> listNames(String province, String city, String district, String keywords, int first, int max) {
                synchronized (store) {
                    return pageNo(where(store.hospitals, h -> (province == null || province.equals(h.getProvince()))
                            && (city == null || city.equals(h.getCity()))
                            && (district == null || district.equals(h.getDistrict()))
                            && (keywords == null || h.getName().contains(keywords))), first, max);
                }
            }

            public AppVersion getNewVersion(AppType appType, int versionCode) {
                AppVersion v = store.version;
                return v.getAppType() == appType && v.getVersionCode() > versionCode ? v : null;
            }

            public ResultPassHelper uploadInfo(String appType, String info, String appVersion, String deviceInfo) {
                Dispatcher.log("client info " + appType + " " + appVersion + " " + deviceInfo + ": " + info);
                return rph("Result", "success");
            }

            public ResultPassHelper changePassword(String phone, String key, String password, String username) {
                synchronized (store) {
                    Store.Sms m = store.sms.get(key);
                    if (m == null || !m.verified) return rph("Error", "验证码错误");
                    if (!m.phone.equals(phone)) return rph("Error", "参数错误:1.");
                    if (password == null || password.isEmpty()) return rph("Error", "密码为空");
                    Doctor d = store.doctor(x -> username != null && (username.equals(x.getUsername()) || username.equals(x.getIdCardNo())));
                    if (d == null) return rph("Error", "找不到对应的医生");
                    if (!phone.equals(d.getCellPhone())) return rph("Error", "医生手机号不对");
                    d.setPassword(password);
                    d.setUpdateTime(new Date());
                    store.sms.remove(key);
                    return rph("Result", "success");
                }
            }
        };
    }

    private SelbeTorSms sms() {
        return new SelbeTorSms() {
            public ResultPassHelper doctorAppChangePasswordVerify(String phone, String idCardNo, String appType) {
                if (store.doctor(d -> Objects.equals(phone, d.getCellPhone())) == null) return rph("Error", "该手机号未注册");
                return rph("Result", store.sendSms(phone));
            }

            public ResultPassHelper doctorAppRegisterVerify(String phone, String appType) {
                if (store.doctor(d -> Objects.equals(phone, d.getCellPhone())) != null)
                    return rph("Error", "该手机号已注册过，请更换手机号码注册");
                return rph("Result", store.sendSms(phone));
            }

            public ResultPassHelper commonPhoneCheck(String phone, String idCardNo, String appType) {
                return rph("Result", store.sendSms(phone));
            }

            public ResultPassHelper verifyCode(String key, String code) {
                synchronized (store) {
                    Store.Sms m = store.sms.get(key);
                    if (m == null || code == null || !m.code.equals(code.trim())) return rph("Error", "verify_failed");
                    m.verified = true;
                    return rph("Result", "verify_passed");
                }
            }
        };
    }

    // --- doctors

    private SelbeTorDoctor doctor() {
        return new SelbeTorDoctor() {
            public Doctor getDoctor(String t, String idCardNo) {
                return pub(store.doctorById(idCardNo));
            }

            public Doctor getByUsername(String t, String username) {
                return pub(store.doctor(d -> username.equals(d.getUsername())));
            }

            public Doctor getByEasemobUsername(String t, String ease) {
                return pub(store.doctor(d -> ease.equals(d.getEasemobUserName())));
            }

            public Doctor registerDoctor(String t, Doctor d) {
                synchronized (store) {
                    if (!("phone:" + d.getCellPhone()).equals(store.principal(t))) throw error(403, "phone not verified");
                    if (!IDCardValidator.isValidateIDCard(d.getIdCardNo()) || !DataUtil.checkUserAvailable(d.getUsername())
                            || d.getPassword() == null || d.getPassword().isEmpty()) throw error(400, "invalid doctor");
                    if (store.doctor(x -> d.getIdCardNo().equals(x.getIdCardNo()) || d.getUsername().equalsIgnoreCase(x.getUsername())
                            || d.getCellPhone().equals(x.getCellPhone())) != null) throw error(409, "doctor exists");
                    d.setProved(false);
                    d.setEasemobUserName("d_" + d.getUsername());
                    d.setEasemobPassword("hx_" + d.getUsername());
                    d.setBalance(null);
                    d.setCreateTime(new Date());
                    d.setUpdateTime(d.getCreateTime());
                    store.doctors.add(d);
                    EMClient.getInstance().createAccount(d.getEasemobUserName(), d.getEasemobPassword());
                    return pub(d);
                }
            }

            public Doctor updateDoctor(String t, Doctor d) {
                synchronized (store) {
                    Doctor cur = meAs(t, d.getIdCardNo());
                    if (d.getUsername() != null && (!DataUtil.checkUserAvailable(d.getUsername())
                            || store.doctor(x -> x != cur && d.getUsername().equalsIgnoreCase(x.getUsername())) != null))
                        throw error(409, "username taken");
                    if (d.getCellPhone() != null && store.doctor(x -> x != cur && d.getCellPhone().equals(x.getCellPhone())) != null)
                        throw error(409, "phone taken");
                    String card = d.getBankAccountId();
                    if (card != null && !card.isEmpty() && !card.equals(cur.getBankAccountId())
                            && !checkedCards.contains(cur.getIdCardNo() + ":" + card)) throw error(400, "bank card not checked");
                    JsonObject merged = GSON.toJsonTree(cur).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(d).getAsJsonObject().entrySet()) merged.add(e.getKey(), e.getValue());
                    for (String k : new String[]{"password", "proved", "easemobUserName", "easemobPassword", "balance", "createTime"})
                        merged.add(k, GSON.toJsonTree(cur).getAsJsonObject().get(k));
                    Doctor n = GSON.fromJson(merged, Doctor.class);
                    n.setUpdateTime(new Date());
                    store.doctors.set(store.doctors.indexOf(cur), n);
                    return pub(n);
                }
            }

            public Doctor addToCache(String t, Doctor d) {
                Doctor me = me(t);
                synchronized (store) {
                    if (!store.online.contains(me.getIdCardNo())) store.online.add(me.getIdCardNo());
                }
                return pub(me);
            }

            public Doctor removeFromCache(String t, Doctor d) {
                Doctor me = me(t);
                synchronized (store) {
                    store.online.remove(me.getIdCardNo());
                }
                return pub(me);
            }

            public ResultPassHelper checkPhoneExists(String t, String phone) {
                return rph(store.doctor(d -> phone.equals(d.getCellPhone())) == null ? "useable" : "exist", phone);
            }

            public ResultPassHelper checkIdCardExists(String t, String idCardNo) {
                return rph("Result", store.doctorById(idCardNo) == null ? "useable" : "exist");
            }

            public ResultPassHelper getDoctorInCome(String t, String idCardNo) {
                Doctor d = meAs(t, idCardNo);
                return rph("Result", d.getBalance() == null ? null : String.valueOf(d.getBalance()));
            }

            public ResultPassHelper changeOldPassword(String t, String idCardNo, String oldPassword, String newPassword) {
                synchronized (store) {
                    Doctor d = store.doctorById(idCardNo);
                    if (d == null) return rph("Error", "用户不存在");
                    meAs(t, idCardNo);
                    if (!d.getPassword().equalsIgnoreCase(oldPassword)) return rph("Error", "旧密码错误");
                    if (newPassword == null || newPassword.isEmpty()) return rph("Error", "新密码为空");
                    d.setPassword(newPassword);
                    d.setUpdateTime(new Date());
                    return rph("Result", "success");
                }
            }

            public ResultPassHelper becomeOnDutyDoctor(String t, String idCardNo, long startTime, long endTime) {
                meAs(t, idCardNo);
                if (endTime <= startTime) return rph("Error", "时间段无效");
                synchronized (store) {
                    store.duty.put(idCardNo, new long[]{startTime, endTime});
                }
                return rph("Result", "success");
            }

            public ResultPassHelper cancelOnDuty(String t, String idCardNo) {
                meAs(t, idCardNo);
                synchronized (store) {
                    return store.duty.remove(idCardNo) == null ? rph("Error", "不在值班") : rph("Result", "success");
                }
            }

            public ResultPassHelper dealPerferRequest(String t, String idCardNo, String registeredUserId, boolean accept) {
                meAs(t, idCardNo);
                synchronized (store) {
                    for (String[] r : store.preferRequests) {
                        if (r[0].equals(registeredUserId) && r[1].equals(idCardNo)) {
                            store.preferRequests.remove(r);
                            if (accept) store.preferDoctor.put(registeredUserId, idCardNo);
                            return rph("Result", "success");
                        }
                    }
                }
                return rph("Error", "没有该患者的请求");
            }
        };
    }

    private DoctorPhoto setPhoto(DoctorPhoto out, Store.Photo p, Long version) {
        out.setVersion(p.version);
        if (version == null || version != p.version) out.setPhoto(p.data);
        return out;
    }

    private SelbeTorDoctorPhoto doctorPhoto() {
        return new SelbeTorDoctorPhoto() {
            public DoctorPhoto getPhoto(String t, String idCardNo, Long version) {
                if (store.doctorById(idCardNo) == null) return null;
                DoctorPhoto dp = new DoctorPhoto();
                dp.setIdCardNo(idCardNo);
                return setPhoto(dp, store.photo("doctor:" + idCardNo), version);
            }

            public ResultPassHelper newCreateDoctorPhoto(String t, DoctorPhoto p) {
                return newUpdateDoctorPhoto(t, p);
            }

            public ResultPassHelper newUpdateDoctorPhoto(String t, DoctorPhoto p) {
                Doctor d = meAs(t, p.getIdCardNo());
                if (!isImage(p.getPhoto())) return rph("failed", "不是图片");
                return rph("success", String.valueOf(store.putPhoto("doctor:" + d.getIdCardNo(), p.getPhoto())));
            }
        };
    }

    private SelbeTorDoctorLicense license() {
        return new SelbeTorDoctorLicense() {
            public DoctorLicensePhoto getPhoto(String t, String licenseNo, Long version) {
                if (!store.photos.containsKey("license:" + licenseNo) && store.doctor(d -> Objects.equals(licenseNo, d.getLicenseNo())) == null)
                    return null;
                Store.Photo p = store.photo("license:" + licenseNo);
                DoctorLicensePhoto lp = new DoctorLicensePhoto();
                lp.setLicenseNo(licenseNo);
                lp.setVersion(p.version);
                if (version == null || version != p.version) lp.setPhoto(p.data);
                return lp;
            }

            public DoctorLicensePhoto createDoctorLicensePhoto(String t, DoctorLicensePhoto p) {
                return updateDoctorLicensePhoto(t, p);
            }

            public DoctorLicensePhoto updateDoctorLicensePhoto(String t, DoctorLicensePhoto p) {
                me(t);
                if (p.getLicenseNo() == null || p.getLicenseNo().trim().isEmpty() || !isImage(p.getPhoto()))
                    throw error(400, "licence number or image missing");
                p.setVersion(store.putPhoto("license:" + p.getLicenseNo(), p.getPhoto()));
                return p;
            }
        };
    }

    private RegisteredUserPhoto userPhoto(String t, String idCardNo, Long version) {
        if (store.users.stream().noneMatch(u -> idCardNo.equals(u.getIdCardNo()))) return null;
        Store.Photo p = store.photo("user:" + idCardNo);
        RegisteredUserPhoto r = new RegisteredUserPhoto();
        r.setIdCardNo(idCardNo);
        r.setVersion(p.version);
        if (version == null || version != p.version) r.setPhoto(p.data);
        return r;
    }

    // --- money

    private DoctorAccountSettleTransactionList settles(String t, String doctorId, long start, long end) {
        meAs(t, doctorId);
        DoctorAccountSettleTransactionList l = new DoctorAccountSettleTransactionList();
        synchronized (store) {
            l.addAll(where(store.settles, x -> doctorId.equals(x.getDoctorIdNo()) && in(x.getCreationTime(), start, end)));
        }
        return l;
    }

    private DoctorAccountTransactionList transactions(String t, Long settleId, String doctorId) {
        meAs(t, doctorId);
        DoctorAccountTransactionList l = new DoctorAccountTransactionList();
        synchronized (store) {
            l.addAll(where(store.transactions, x -> doctorId.equals(x.getDoctorIdNo()) && Objects.equals(settleId, x.getSettleId())));
        }
        return l;
    }

    private CompanySetting setting(String t, String shortName) {
        String v;
        synchronized (store) {
            v = store.settings.get(shortName);
        }
        if (v == null) return null;
        CompanySetting c = new CompanySetting();
        c.setShortName(shortName);
        c.setValue(v);
        return c;
    }

    private synchronized ResultPassHelper checkBankCard(String t, int checkType, String accountName, String cardNo, String idCardNo, String phone) {
        Doctor d = me(t);
        if (!Media.luhn(cardNo)) return rph("Error", "银行卡号无效");
        if (checkType == 4) {
            synchronized (store) {
                if (phone == null || store.sms.values().stream().noneMatch(m -> m.verified && m.phone.equals(phone)))
                    return rph("Error", "预留手机号未验证");
            }
        }
        boolean same = Objects.equals(d.getName(), accountName) && Objects.equals(d.getIdCardNo(), idCardNo);
        if (same) checkedCards.add(d.getIdCardNo() + ":" + cardNo);
        return rph("success", same ? "success" : "fail");
    }

    // --- the doctors' chat group

    private List<DoctorGroupMember> members(String groupId) {
        List<DoctorGroupMember> out = new ArrayList<>();
        if (!store.groupId.equals(groupId)) return out;
        for (String ease : store.groupMembers) {
            Doctor d = store.doctor(x -> ease.equals(x.getEasemobUserName()));
            if (d == null) continue;
            DoctorGroupMember m = new DoctorGroupMember();
            m.setEaseId(ease);
            m.setGroupId(groupId);
            m.setNickname(d.getName() + " " + d.getHospital());
            m.setType(0);
            m.setUpdateTime(d.getUpdateTime());
            out.add(m);
        }
        return out;
    }

    private List<HeadPhoto> headPhotos(List<String> easeIds) {
        List<HeadPhoto> out = new ArrayList<>();
        for (String ease : easeIds) {
            Doctor d = store.doctor(x -> ease.equals(x.getEasemobUserName()));
            if (d == null) continue;
            Store.Photo p = store.photo("doctor:" + d.getIdCardNo());
            HeadPhoto h = new HeadPhoto();
            h.setPhotoId(ease);
            h.setPhoto(p.data);
            h.setVersion(p.version);
            h.setCreateTime(d.getUpdateTime());
            out.add(h);
        }
        return out;
    }

    private SelbeTorEASEIM easeim() {
        return new SelbeTorEASEIM() {
            public List<DoctorGroupMember> getNewestRecord(String t, String groupId, long time) {
                return where(members(groupId), m -> m.getUpdateTime() != null && m.getUpdateTime().getTime() > time);
            }

            public List<DoctorGroupMember> getAllDoctorMembers(String t, String groupId, Integer first, Integer max) {
                return page(members(groupId), first, max);
            }

            public List<DoctorGroupMember> getLackedMembers(String t, List<String> easeIds) {
                return where(members(store.groupId), m -> easeIds.contains(m.getEaseId()));
            }

            public ResultPassHelper getDoctorsHeadPhotoCount(String t, String groupId) {
                return rph("Result", String.valueOf(members(groupId).size()));
            }

            public List<HeadPhoto> getAllDoctorsHeadPhoto(String t, String groupId, int first, int max) {
                List<String> ids = new ArrayList<>();
                for (DoctorGroupMember m : page(members(groupId), first, max)) ids.add(m.getEaseId());
                return headPhotos(ids);
            }

            public List<HeadPhoto> getLackedDoctorsHeadPhoto(String t, List<String> easeIds) {
                return headPhotos(easeIds);
            }
        };
    }

    // --- ECG records and review tasks

    private Store.Ecg ecg(long id) {
        synchronized (store) {
            return store.ecgs.stream().filter(e -> e.id == id).findFirst().orElse(null);
        }
    }

    private String take(String t, String doctorId, Long id, String task) {
        Doctor d = meAs(t, doctorId);
        Store.Ecg e = id == null ? null : ecg(id);
        synchronized (store) {
            if (e == null || !task.equals(e.task)) return "该读图任务不存在";
            if (!d.isProved()) return "您还未通过认证，不能读图";
            if (e.manulDiagnosisResult != null) return "该心电图已经读图完毕";
            if (e.taskDoctor != null && !e.taskDoctor.equals(doctorId)) return "该任务已被其他医生接受";
            e.taskDoctor = doctorId;
            return "";
        }
    }

    /** Stores a reviewer's result; null when done, else the reason it was not taken. */
    private String answer(String t, String doctorId, long id, String task, String result, String advice) {
        meAs(t, doctorId);
        Store.Ecg e = ecg(id);
        synchronized (store) {
            if (e == null || !task.equals(e.task) || !doctorId.equals(e.taskDoctor)) return "not_available";
            if (e.manulDiagnosisResult != null) return "该心电图已经读图完毕";
            ECGDataUtil.ECGDataResultHelper h = ECGDataUtil.decodeResult(result);
            if (h.getClassfy().isEmpty() && h.getResult().isEmpty()) return "error_occur";
            e.manulDiagnosisResult = result;
            e.doctorComment = advice;
            return null;
        }
    }

    private SelbeTorECGData ecgData() {
        return new SelbeTorECGData() {
            public ECGData getECGDataById(String t, long id) {
                Store.Ecg e = ecg(id);
                if (e == null) throw error(404, "no ECG record " + id);
                JsonObject o = GSON.toJsonTree(e).getAsJsonObject();
                o.addProperty("qtc", Math.round(e.qt / Math.sqrt(60.0 / e.heartRate)));
                Patient p = store.patients().stream().filter(x -> e.patientId.equals(x.getIdCardNo())).findFirst().orElse(null);
                if (p != null) o.addProperty("patiName", p.getName());
                double[][] mv = Media.ecgMillivolts(e.heartRate);
                for (int i = 0; i < 12; i++) o.add(LEAD_FIELDS[i], GSON.toJsonTree(Media.packLead(mv[i], e.version)));
                return GSON.fromJson(o, ECGData.class);
            }

            public ECGDataPassHelper getHelperById(String t, Long id) {
                return copy(ecg(id), ECGDataPassHelper.class);
            }

            public List<ECGDataPassHelper> getECGDataHelperByIdCard(String t, String idCardNo, long start, long end, int page, int pageSize) {
                List<Store.Ecg> l;
                synchronized (store) {
                    l = where(store.ecgs, e -> idCardNo.equals(e.patientId) && in(e.time, start, end));
                }
                l.sort(Comparator.comparing((Store.Ecg e) -> e.time).reversed());
                List<ECGDataPassHelper> out = new ArrayList<>();
                for (Store.Ecg e : pageNo(l, page, pageSize)) out.add(copy(e, ECGDataPassHelper.class));
                return out;
            }

            public String acceptManualDiagnosisTask(String t, String doctorId, long taskId, boolean accept, String refuseReason) {
                if (accept) return take(t, doctorId, taskId, "manual");
                meAs(t, doctorId);
                Dispatcher.log("doctor " + doctorId + " refused ECG task " + taskId + ": " + refuseReason);
                return "";
            }

            public String acceptFreeDiagnosisTask(String t, String doctorId, Long ecgDataId) {
                return take(t, doctorId, ecgDataId, "free");
            }

            public ResultPassHelper uploadManualDiagnosisResult(String t, String doctorId, long id, String result, String advice) {
                String why = answer(t, doctorId, id, "manual", result, advice);
                return why == null ? rph("success", "success") : rph("failed", why.equals("error_occur") ? why : "not_available");
            }

            public ResultPassHelper uploadRegularCheckResult(String t, String doctorId, long id, String result, String advice) {
                String why = answer(t, doctorId, id, "regular", result, advice);
                return why == null ? rph("Result", "success") : rph("Error", why);
            }

            public ResultPassHelper uploadFreeCheckResult(String t, String doctorId, long id, String result, String advice) {
                String why = answer(t, doctorId, id, "free", result, advice);
                return why == null ? rph("Result", "success") : rph("Error", why);
            }
        };
    }

    private SelbeTorECGPhoto ecgPhoto() {
        return new SelbeTorECGPhoto() {
            public ECGPhoto getById(String t, Long id) {
                ECGPhoto p = copy(store.ecgPhotos.stream().filter(x -> x.getId().equals(id)).findFirst().orElse(null), ECGPhoto.class);
                if (p != null) p.setPhoto(store.photo("ecgphoto:" + id).data);
                return p;
            }

            public List<ECGPhoto> queryList(String t, Long patientId, Integer page, Integer pageSize) {
                List<ECGPhoto> l = where(store.ecgPhotos, x -> x.getPatientId().equals(patientId));
                l.sort(Comparator.comparing(ECGPhoto::getDiagnoseTime).reversed());
                return pageNo(l, page, pageSize);
            }
        };
    }

    private SelbeTorPatientUploadPhoto uploadPhoto() {
        return new SelbeTorPatientUploadPhoto() {
            public PatientUploadPhoto getById(String t, Long id) {
                PatientUploadPhoto p = copy(store.uploadPhotos.stream().filter(x -> x.getId().equals(id)).findFirst().orElse(null), PatientUploadPhoto.class);
                if (p != null) p.setPhoto(store.photo("upload:" + id).data);
                return p;
            }

            public List<PatientUploadPhoto> queryListPUP(String t, Long patientId, Integer page, Integer pageSize) {
                List<PatientUploadPhoto> l = where(store.uploadPhotos, x -> x.getPatientId().equals(patientId));
                l.sort(Comparator.comparing(PatientUploadPhoto::getCreateTime).reversed());
                return pageNo(l, page, pageSize);
            }
        };
    }

    // --- orders, patients, registered users

    private SelbeTorOrder order() {
        return new SelbeTorOrder() {
            private OrderList of(String doctorId, boolean open) {
                OrderList l = new OrderList();
                synchronized (store) {
                    for (Order o : store.orders) {
                        boolean isOpen = o.getStatus() == OrderStatus.placed.ordinal() || o.getStatus() == OrderStatus.accepted.ordinal();
                        if (doctorId.equals(o.getDoctorId()) && isOpen == open) l.add(copy(o, Order.class));
                    }
                }
                l.sort(null);
                return l;
            }

            public OrderList getOpenOrdersByDorctorId(String t, String doctorId) {
                meAs(t, doctorId);
                return of(doctorId, true);
            }

            public OrderList getClosedOrdersByDorctorId(String t, String doctorId) {
                meAs(t, doctorId);
                return of(doctorId, false);
            }

            public List<OrderCommentHelper> getMyOrderCommentHelper(String t, String doctorId, int page, int pageSize) {
                meAs(t, doctorId);
                List<OrderCommentHelper> out = new ArrayList<>();
                for (Order o : of(doctorId, false)) {
                    if (o.getEvaluation() == null || o.getStatus() != OrderStatus.completed.ordinal()) continue;
                    OrderCommentHelper c = new OrderCommentHelper();
                    Patient p = store.patients().stream().filter(x -> x.getIdCardNo().equals(o.getPatientId())).findFirst().orElse(null);
                    c.setPatientName(p != null ? p.getName() : o.getUserName());
                    c.setEvaluation(o.getEvaluation());
                    c.setSatisfy(o.isSatisfy());
                    c.setUpdateTime(o.getUpdateTime());
                    out.add(c);
                }
                return pageNo(out, page, pageSize);
            }

            public Order updateOrder(String t, Order order) {
                Doctor d = me(t);
                synchronized (store) {
                    Order o = store.orders.stream().filter(x -> x.getId().equals(order.getId())).findFirst().orElse(null);
                    if (o == null) throw error(404, "no order " + order.getId());
                    if (!d.getIdCardNo().equals(o.getDoctorId())) throw error(403, "another doctor's order");
                    int from = o.getStatus(), to = order.getStatus();
                    boolean ok = from == OrderStatus.placed.ordinal() && (to == OrderStatus.accepted.ordinal() || to == OrderStatus.rejected.ordinal())
                            || from == OrderStatus.accepted.ordinal() && to == OrderStatus.completed.ordinal();
                    if (!ok) throw error(409, "order " + o.getId() + " cannot go from " + from + " to " + to);
                    o.setStatus(to);
                    o.setUpdateTime(new Date());
                    return copy(o, Order.class);
                }
            }
        };
    }

    private SelbeTorPatient patient() {
        return new SelbeTorPatient() {
            public Patient getPatient(String t, String idCardNo) {
                return store.patients().stream().filter(p -> idCardNo.equals(p.getIdCardNo())).findFirst().orElse(null);
            }

            public List<BloodSugar> queryBloodSugar(String t, long start, long end, String patientId, BloodSugarType type,
                                                    long page, long pageSize, String orderBy, Boolean asc) {
                List<BloodSugar> l = where(store.sugars, b -> b.getPatientId().equals(patientId) && in(b.getCreateTime(), start, end)
                        && (type == null || type == b.getType()));
                Comparator<BloodSugar> c = Comparator.comparing(BloodSugar::getCreateTime);
                l.sort(asc == null || asc ? c : c.reversed());
                return pageNo(l, page, pageSize);
            }

            public List<BloodPressure> queryBloodPressure(String t, long start, long end, String patientId,
                                                          long page, long pageSize, String orderBy, Boolean asc) {
                List<BloodPressure> l = where(store.pressures, b -> b.getPatientId().equals(patientId) && in(b.getTestTime(), start, end));
                Comparator<BloodPressure> c = Comparator.comparing(BloodPressure::getTestTime);
                l.sort(asc == null || asc ? c : c.reversed());
                return pageNo(l, page, pageSize);
            }
        };
    }

    private SelbeTorRegisteredUser registeredUser() {
        return new SelbeTorRegisteredUser() {
            public RegisteredUser getRegisteredUser(String t, String idCardNo) {
                return store.users.stream().filter(u -> idCardNo.equals(u.getIdCardNo())).findFirst().orElse(null);
            }

            public RegisteredUser getByEasemobUsername(String t, String ease) {
                return store.users.stream().filter(u -> ease.equals(u.getEasemobUserName())).findFirst().orElse(null);
            }

            public List<RegisteredUser> userPreferedTheDoctor(String t, String doctorId) {
                synchronized (store) {
                    return where(store.users, u -> doctorId.equals(store.preferDoctor.get(u.getIdCardNo())));
                }
            }
        };
    }
}
