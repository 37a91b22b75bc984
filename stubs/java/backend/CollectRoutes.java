/*
 * Part of the backend stand-in (see BackendServer): the collect (fav/*) paths. Table "favs" holds
 * one record a collect: UserId, FavType (1 question, 2 shop, 3 trouble light, 4 news), FavId, FavSubId.
 * The fav lists join the favs with the records of "shops", "questions" (shaped by QuestionRoutes.row)
 * and "news" (by Id and Index). Also the user's coupons (table "coupons": Id, Code, UserId, Title,
 * CutPrice, Detail, StartTime, EndTime, Used), the point activities (table "activities") and the gifts
 * bought with points (table "gifts": Id, UserId, ActivityId, UseScore, Status, CreateTime).
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CollectRoutes {

    static void register(final BackendServer s) {
        s.route("/appapi/fav/add", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            for (Map<String, Object> f : s.table("favs")) {
                if (BackendServer.text(f.get("UserId")).equals(BackendServer.text(u.get("Id")))
                        && r.get("FavType").equals(f.get("FavType")) && r.get("FavId").equals(f.get("FavId"))
                        && r.get("FavSubId").equals(f.get("FavSubId"))) {
                    return BackendServer.fail("2001", "已收藏");
                }
            }
            Map<String, Object> fav = new HashMap<String, Object>();
            fav.put("UserId", BackendServer.text(u.get("Id")));
            fav.put("FavType", r.get("FavType"));
            fav.put("FavId", r.get("FavId"));
            fav.put("FavSubId", r.get("FavSubId"));
            s.table("favs").add(fav);
            return BackendServer.ok();
        });
        s.route("/appapi/fav/getshops", r -> favList(s, r, "Shops", "shops"));
        s.route("/appapi/fav/getquestions", r -> favList(s, r, "Questions", "questions"));
        s.route("/appapi/fav/getnews", r -> favList(s, r, "News", "news"));
        s.route("/appapi/fav/getlights", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            List<Object> ids = new ArrayList<Object>();
            for (Map<String, Object> f : favs(s, u, r.get("FavType"))) ids.add(f.get("FavId"));
            return BackendServer.page(r, "Lights", ids);
        });
        s.route("/appapi/fav/del", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            List<String> ids = Arrays.asList(r.get("FavId").split(","));
            for (Map<String, Object> f : favs(s, u, r.get("FavType"))) {
                if (ids.contains(BackendServer.text(f.get("FavId")))) s.table("favs").remove(f);
            }
            return BackendServer.ok();
        });
        s.route("/appapi/fav/delnews", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            // NewsId is "Id+Index,…" sent with the '+' unencoded, so it arrives as a space
            List<String> ids = Arrays.asList(r.get("NewsId").replace(' ', '+').split(","));
            for (Map<String, Object> f : favs(s, u, r.get("FavType"))) {
                if (ids.contains(BackendServer.text(f.get("FavId")) + "+" + BackendServer.text(f.get("FavSubId")))) {
                    s.table("favs").remove(f);
                }
            }
            return BackendServer.ok();
        });

        s.route("/appapi/coupon/get", r -> {
            Map<String, Object> u = userById(s, r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> c : s.table("coupons")) {
                if (BackendServer.text(c.get("UserId")).equals(BackendServer.text(u.get("Id")))) list.add(coupon(c));
            }
            Map<String, Object> answer = BackendServer.page(r, "Coupons", list);
            Map<?, ?> status = (Map<?, ?>) answer.get("Status");
            answer.put("PageIndex", BackendServer.text(status.get("PageIndex")));
            answer.put("PageCount", status.get("PageCount"));
            answer.put("PageSize", status.get("PageSize"));
            return answer;
        });
        s.route("/appapi/coupon/exchange", r -> {
            Map<String, Object> u = userById(s, r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            Map<String, Object> c = s.find("coupons", "Code", r.get("Code"));
            if (c == null) return BackendServer.fail("3001", "优惠码无效");
            if (!BackendServer.text(c.get("UserId")).isEmpty()) return BackendServer.fail("3002", "优惠码已被兑换");
            c.put("UserId", BackendServer.text(u.get("Id")));
            return BackendServer.ok();
        });

        s.route("/appapi/activity/get", r -> {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> a : s.table("activities")) {
                Map<String, Object> item = new LinkedHashMap<String, Object>(a);
                item.put("Url", s.url() + a.get("Url"));
                list.add(item);
            }
            Map<String, Object> answer = BackendServer.ok();
            answer.put("Activitys", list);
            return answer;
        });
        for (final Map<String, Object> a : s.table("activities")) {
            s.route(BackendServer.text(a.get("Url")), r -> "<html><body><h3>" + a.get("Title") + "</h3><p>" + a.get("Content")
                    + "</p><p>" + r.get("PhoneNo") + "</p></body></html>");
        }
        s.route("/appapi/activity/myactivity", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> g : s.table("gifts")) {
                if (BackendServer.text(g.get("UserId")).equals(BackendServer.text(u.get("Id")))
                        && BackendServer.text(g.get("Status")).equals(r.get("Status"))) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>(g);
                    item.put("Activity", s.find("activities", "Id", BackendServer.text(g.get("ActivityId"))));
                    list.add(item);
                }
            }
            Map<String, Object> answer = BackendServer.ok();
            answer.put("MyActivitys", list);
            return answer;
        });
    }

    /** The user's favs of one type, in the order they were added. */
    static List<Map<String, Object>> favs(BackendServer s, Map<String, Object> u, String favType) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : s.table("favs")) {
            if (BackendServer.text(f.get("UserId")).equals(BackendServer.text(u.get("Id")))
                    && BackendServer.text(f.get("FavType")).equals(favType)) {
                list.add(f);
            }
        }
        return list;
    }

    /** One page of the records of a table that the user's favs of the request's type name. */
    static Map<String, Object> favList(BackendServer s, BackendServer.Request r, String field, String table) {
        Map<String, Object> u = s.user(r);
        if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> f : favs(s, u, r.get("FavType"))) {
            for (Map<String, Object> rec : s.table(table)) {
                // a news item is named by its Id and its Index in its group
                if (BackendServer.text(rec.get("Id")).equals(BackendServer.text(f.get("FavId"))) && (!table.equals("news")
                        || BackendServer.text(rec.get("Index")).equals(BackendServer.text(f.get("FavSubId"))))) {
                    list.add(table.equals("questions") ? QuestionRoutes.row(s, rec) : rec);
                }
            }
        }
        return BackendServer.page(r, field, list);
    }

    /** The user whose Id and encoded Password the request carries (the coupon paths send no UserName). */
    static Map<String, Object> userById(BackendServer s, BackendServer.Request r) {
        Map<String, Object> u = s.find("users", "Id", r.get("UserId"));
        return u != null && BackendServer.text(u.get("Password")).equals(r.get("Password")) ? u : null;
    }

    /** A coupon as the app reads it, its Status from Used and the validity dates. */
    static Map<String, Object> coupon(Map<String, Object> c) {
        Map<String, Object> item = new LinkedHashMap<String, Object>(c);
        item.remove("Code");
        String now = BackendServer.now();
        if ("1".equals(BackendServer.text(c.get("Used")))) item.put("Status", "used");
        else if (now.compareTo(BackendServer.text(c.get("StartTime"))) < 0) item.put("Status", "undue");
        else if (now.compareTo(BackendServer.text(c.get("EndTime"))) > 0) item.put("Status", "expired");
        else item.put("Status", "unused");
        return item;
    }
}
