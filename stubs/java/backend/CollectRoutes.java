/*
 * Part of the backend stand-in (see BackendServer): the collect (fav/*) paths. Table "favs" holds
 * one record a collect: UserId, FavType (1 question, 2 shop, 3 trouble light, 4 news), FavId, FavSubId.
 */
package backend;

import java.util.HashMap;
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
    }
}
