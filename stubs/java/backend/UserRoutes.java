/*
 * Part of the backend stand-in (see BackendServer): the user paths (register, login, profile,
 * head image) and the user's cars. Table "users" holds the users (UserDto's fields, Password as
 * the app sends it), table "ucars" one car a record (Id, UserId, BrandId, ModelId, StructNo,
 * LicenseNo, BuyCarDate, EngineNo, QueryCity, IsDefault "1"/"0"; a violation-query car has a
 * QueryCity and no model); a car's Model is read from the catalogue's "brands"
 * and "models" tables. Data: backend/user.json.
 */
package backend;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Routes registered on a BackendServer answer the user and car paths from the in-memory tables
 * "users" and "ucars". Register runs first for a phone number: it creates the user or updates a
 * known one, stores the MD5 of a fresh six-digit password and returns that password in plain text.
 * Later calls authenticate through s.user or owner. The add, set and del car routes each leave
 * IsDefault "1" on one of the user's cars, and get reads each car's Model from the catalogue
 * tables.
 */
class UserRoutes {

    /** ServerRequest.signKey */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final Random RANDOM = new Random();

    static void register(final BackendServer s) {
        // 获取密码: registers a new phone number or gives a known one a new password, and answers
        // the new password in User.Password.
        s.route("/appapi/user/register", r -> {
            String phone = r.get("UserName");
            if (!phone.matches("1\\d{10}")) return BackendServer.fail("1003", "手机号码不正确");
            if (!sign(phone, r.get("DeviceId")).equals(r.get("Sign"))) return BackendServer.fail("1004", "签名错误");
            // nextInt(1000000) gives 0 to 999999, and %06d pads the value to six digits, so 42
            // becomes "000042".
            String password = String.format("%06d", RANDOM.nextInt(1000000));
            Map<String, Object> u = s.find("users", "PhoneNo", phone);
            if (u == null) {
                u = new LinkedHashMap<String, Object>();
                u.put("Id", s.nextId());
                u.put("UserName", phone);
                u.put("PhoneNo", phone);
                u.put("HeadUrl", "");
                u.put("NickName", phone);
                u.put("Score", "0");
                u.put("Sex", "");
                u.put("Birthday", "");
                u.put("OwnerName", "");
                u.put("Referee", "0");
                u.put("CreateTime", BackendServer.now());
                s.table("users").add(u);
            }
            u.put("Password", md5(password));
            u.put("UpdateTime", BackendServer.now());
            Map<String, Object> user = new LinkedHashMap<String, Object>(u);
            user.put("Password", password);
            Map<String, Object> result = BackendServer.ok();
            result.put("User", user);
            return result;
        });
        s.route("/appapi/user/login", r -> {
            Map<String, Object> u = s.find("users", "PhoneNo", r.get("UserName"));
            if (u == null) return BackendServer.fail("1001", "用户不存在");
            // The stored value is the MD5 hex that register wrote, so the client must send that
            // digest as Password, not the six digits.
            if (!BackendServer.text(u.get("Password")).equals(r.get("Password"))) return BackendServer.fail("1002", "密码错误");
            if (!r.get("RegId").isEmpty()) u.put("RegId", r.get("RegId"));
            String referee = BackendServer.text(u.get("Referee"));
            if (!r.get("Referee").isEmpty() && (referee.isEmpty() || referee.equals("0"))) u.put("Referee", r.get("Referee"));
            return withUser(u);
        });
        s.route("/appapi/user/setuser", r -> {
            Map<String, Object> u = owner(s, r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            for (String field : new String[] {"NickName", "Birthday", "Sex", "OwnerName"}) u.put(field, r.get(field));
            u.put("UpdateTime", BackendServer.now());
            return BackendServer.ok();
        });
        s.route("/appapi/user/setnickname", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            if (r.get("NickName").isEmpty()) return BackendServer.fail("1005", "请填写昵称");
            u.put("NickName", r.get("NickName"));
            return BackendServer.ok();
        });
        s.route("/appapi/user/setheadicon", r -> {
            Map<String, Object> u = owner(s, r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            if (r.files.isEmpty()) return BackendServer.fail("1006", "没有图片");
            u.put("HeadUrl", s.storeFile(r.files.values().iterator().next()));
            return withUser(u);
        });

        s.route("/appapi/ucar/add", r -> {
            Map<String, Object> u = owner(s, r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            if (r.get("QueryCity").isEmpty() && s.find("models", "Id", r.get("ModelId")) == null) return BackendServer.fail("2001", "车型不存在");
            Map<String, Object> car = new LinkedHashMap<String, Object>();
            car.put("Id", s.nextId());
            car.put("UserId", r.get("UserId"));
            car.put("IsDefault", cars(s, r.get("UserId")).isEmpty() ? "1" : "0");
            for (String field : new String[] {"BrandId", "ModelId", "StructNo", "LicenseNo", "BuyCarDate", "EngineNo", "QueryCity"}) car.put(field, r.get(field));
            s.table("ucars").add(car);
            return BackendServer.ok();
        });
        s.route("/appapi/ucar/get", r -> {
            Map<String, Object> u = owner(s, r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> car : cars(s, r.get("UserId"))) {
                Map<String, Object> item = new LinkedHashMap<String, Object>(car);
                item.put("Model", model(s, car));
                item.putAll(IllegalRoutes.totals(s, car));
                list.add(item);
            }
            Map<String, Object> result = BackendServer.ok();
            result.put("Ucars", list);
            return result;
        });
        s.route("/appapi/ucar/set", r -> {
            Map<String, Object> u = owner(s, r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            List<Map<String, Object>> cars = cars(s, r.get("UserId"));
            boolean found = false;
            for (Map<String, Object> car : cars) found |= BackendServer.text(car.get("Id")).equals(r.get("CarId"));
            if (!found) return BackendServer.fail("2002", "车辆不存在");
            for (Map<String, Object> car : cars) car.put("IsDefault", BackendServer.text(car.get("Id")).equals(r.get("CarId")) ? "1" : "0");
            return BackendServer.status(true, "0", "成功");
        });
        s.route("/appapi/ucar/edit", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            Map<String, Object> car = s.find("ucars", "Id", r.get("CarId"));
            if (car == null || !BackendServer.text(car.get("UserId")).equals(BackendServer.text(u.get("Id")))) {
                return BackendServer.fail("2002", "车辆不存在");
            }
            if (r.get("QueryCity").isEmpty() && s.find("models", "Id", r.get("ModelId")) == null) return BackendServer.fail("2001", "车型不存在");
            for (String field : new String[] {"BrandId", "ModelId", "StructNo", "LicenseNo", "BuyCarDate", "EngineNo", "QueryCity"}) {
                if (r.params.containsKey(field)) car.put(field, r.get(field));
            }
            return BackendServer.ok();
        });
        s.route("/appapi/ucar/del", r -> {
            Map<String, Object> u = owner(s, r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            List<String> ids = Arrays.asList(r.get("CarId").split(","));
            s.table("ucars").removeIf(car -> BackendServer.text(car.get("UserId")).equals(r.get("UserId"))
                    && ids.contains(BackendServer.text(car.get("Id"))));
            List<Map<String, Object>> left = cars(s, r.get("UserId"));
            // the first car left becomes the default when the default one was deleted
            if (!left.isEmpty() && left.stream().noneMatch(car -> "1".equals(BackendServer.text(car.get("IsDefault"))))) {
                left.get(0).put("IsDefault", "1");
            }
            return BackendServer.status(true, "0", "成功");
        });
    }

    /** The user the request's UserName and Password name, when its UserId is theirs too, or null. */
    static Map<String, Object> owner(BackendServer s, BackendServer.Request r) {
        Map<String, Object> u = s.user(r);
        return u != null && BackendServer.text(u.get("Id")).equals(r.get("UserId")) ? u : null;
    }

    /** An answer holding the user, without the password. */
    static Map<String, Object> withUser(Map<String, Object> u) {
        Map<String, Object> user = new LinkedHashMap<String, Object>(u);
        user.remove("Password");
        Map<String, Object> result = BackendServer.ok();
        result.put("User", user);
        return result;
    }

    static List<Map<String, Object>> cars(BackendServer s, String userId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> car : s.table("ucars")) {
            if (BackendServer.text(car.get("UserId")).equals(userId)) list.add(car);
        }
        return list;
    }

    /** The car's model from the catalogue, as CarModelItemDto. */
    static Map<String, Object> model(BackendServer s, Map<String, Object> car) {
        Map<String, Object> model = new LinkedHashMap<String, Object>();
        Map<String, Object> m = s.find("models", "Id", BackendServer.text(car.get("ModelId")));
        Map<String, Object> b = s.find("brands", "Id", BackendServer.text(car.get("BrandId")));
        model.put("Id", BackendServer.text(car.get("ModelId")));
        model.put("BrandId", BackendServer.text(car.get("BrandId")));
        model.put("BrandName", b == null ? "" : BackendServer.text(b.get("Name")));
        model.put("ModelName", m == null ? "" : BackendServer.text(m.get("ModelName")));
        model.put("ImageUrl", m == null ? "" : BackendServer.text(m.get("ImageUrl")));
        return model;
    }

    /** ServerRequest.getSign: the digest of the sorted values joined, with the key after them. */
    static String sign(String... values) throws Exception {
        String[] sorted = values.clone();
        Arrays.sort(sorted);
        return md5(String.join("", sorted) + SIGN_KEY);
    }

    /** DeviceInfo.digest: lowercase hex MD5 of the UTF-8 text. */
    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
