/*
 * Part of the backend stand-in (see BackendServer): the shop paths. Table "shops" holds one record
 * a shop in ShopItemDto's shape (Type 1 4S / 2 维修保养 / 3 洗车美容 / 4 轮胎 / 5 喷漆; Score 0..100;
 * OrderCount its popularity); "prods" a shop's products (Id, ShopId, CatId, CatName, ProdName,
 * ProdDetail, MinPrice); "pitems" a product's priced items (Id, ProdId, ItemName, ItemDetail,
 * RealPrice, OrigPrice); "shopcomments" the reviews (Id, Type, ShopId, OwnerId, OrderId, ProdId, AScore,
 * QScore, Content, CreateTime); "shoporders" the quick bookings as sent.
 */
package backend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopRoutes {

    static void register(final BackendServer s) {
        s.route("/appapi/shop/getshops", r -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> shop : s.table("shops")) {
                if (text(shop, "City").equals(r.get("City"))
                        && (r.get("Area").equals("全城") || text(shop, "Area").equals(r.get("Area")))
                        && (r.get("ShopType").equals("6") || text(shop, "Type").equals(r.get("ShopType")))) {
                    list.add(withDistance(shop, r));
                }
            }
            String sort = r.get("SortType");
            if (sort.equals("1")) list.sort(Comparator.comparing((Map<String, Object> shop) -> (Double) shop.get("Metres")));
            if (sort.equals("2")) list.sort(Comparator.comparing((Map<String, Object> shop) -> number(shop, "Score")).reversed());
            if (sort.equals("3")) list.sort(Comparator.comparing((Map<String, Object> shop) -> number(shop, "OrderCount")).reversed());
            for (Map<String, Object> shop : list) shop.remove("Metres");
            return BackendServer.page(r, "Shops", list);
        });
        s.route("/appapi/shop/getprods", r -> {
            Map<String, Object> shop = s.find("shops", "Id", r.get("ShopId"));
            if (shop == null) return BackendServer.fail("3001", "店铺不存在");
            Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
            for (Map<String, Object> prod : s.table("prods")) {
                if (!text(prod, "ShopId").equals(r.get("ShopId"))) continue;
                Map<String, Object> group = groups.get(text(prod, "CatId"));
                if (group == null) {
                    group = new LinkedHashMap<String, Object>();
                    group.put("ProdId", text(prod, "CatId"));
                    group.put("CatName", text(prod, "CatName"));
                    group.put("Prods", new ArrayList<Object>());
                    groups.put(text(prod, "CatId"), group);
                }
                ((List<Object>) group.get("Prods")).add(prod);
            }
            Map<String, Object> answer = BackendServer.ok();
            answer.put("Shop", shop);
            answer.put("Groups", new ArrayList<Object>(groups.values()));
            return answer;
        });
        s.route("/appapi/shop/getpitems", r -> {
            Map<String, Object> prod = s.find("prods", "Id", r.get("ProdId"));
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> item : s.table("pitems")) {
                if (prod != null && text(prod, "ShopId").equals(r.get("ShopId")) && text(item, "ProdId").equals(r.get("ProdId"))) {
                    items.add(item);
                }
            }
            Map<String, Object> answer = BackendServer.ok();
            answer.put("Items", items);
            return answer;
        });
        s.route("/appapi/shop/getcomts", r -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : s.table("shopcomments")) {
                if (text(c, "ShopId").equals(r.get("ShopId")) && text(c, "Type").equals(r.get("Type"))) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>(c);
                    row.put("Owner", QuestionRoutes.owner(s, text(c, "OwnerId")));
                    list.add(row);
                }
            }
            list.sort(Comparator.comparing((Map<String, Object> c) -> text(c, "CreateTime")).reversed());
            return BackendServer.page(r, "Comments", list);
        });
        s.route("/appapi/shop/comment", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            Map<String, Object> shop = s.find("shops", "Id", r.get("ShopId"));
            if (shop == null) return BackendServer.fail("3001", "店铺不存在");
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("Id", s.nextId());
            c.put("Type", r.get("Type"));
            c.put("ShopId", r.get("ShopId"));
            c.put("OwnerId", text(u, "Id"));
            c.put("OrderId", r.get("OrderId"));
            c.put("ProdId", r.get("ProdId"));
            c.put("AScore", r.get("AScore"));
            c.put("QScore", r.get("QScore"));
            // the app URL-encodes the comment before the form encodes it again
            c.put("Content", URLDecoder.decode(r.get("Comment"), "UTF-8"));
            c.put("CreateTime", BackendServer.now());
            s.table("shopcomments").add(c);
            shop.put("CommentCnt", String.valueOf((int) number(shop, "CommentCnt") + 1));
            return BackendServer.status(true, "0", "评论成功");
        });
        s.route("/appapi/shop/addorder", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            if (!UserRoutes.sign(r.get("UserName"), r.get("UserId"), r.get("OwnerName"), r.get("OwnerMobile"),
                    r.get("LicenseNo"), r.get("ShopId"), r.get("OrderCnt"), r.get("OrderTime")).equals(r.get("Sign"))) {
                return BackendServer.fail("1003", "签名错误");
            }
            if (s.find("shops", "Id", r.get("ShopId")) == null) return BackendServer.fail("3001", "店铺不存在");
            Map<String, Object> order = new LinkedHashMap<String, Object>();
            order.put("Id", s.nextId());
            for (String field : new String[] {"UserId", "ShopId", "OwnerName", "OwnerMobile", "LicenseNo", "OrderCnt", "OrderTime"}) {
                order.put(field, r.get(field));
            }
            s.table("shoporders").add(order);
            return BackendServer.ok();
        });
    }

    /** A copy of the shop with Distance from the request's Latitude/Longitude (none without a fix). */
    static Map<String, Object> withDistance(Map<String, Object> shop, BackendServer.Request r) {
        Map<String, Object> row = new LinkedHashMap<String, Object>(shop);
        double metres = Double.MAX_VALUE;
        try {
            double lat = Double.parseDouble(r.get("Latitude"));
            double lng = Double.parseDouble(r.get("Longitude"));
            if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && !(lat == -1 && lng == -1)) {
                double dLat = Math.toRadians(number(shop, "Latitude") - lat);
                double dLng = Math.toRadians(number(shop, "Longitude") - lng);
                double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                        * Math.cos(Math.toRadians(number(shop, "Latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
                metres = 2 * 6371000 * Math.asin(Math.sqrt(h));
            }
        } catch (NumberFormatException e) {
            // no fix sent
        }
        row.put("Distance", metres == Double.MAX_VALUE ? ""
                : metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000));
        row.put("Metres", metres);
        return row;
    }

    static double number(Map<String, Object> rec, String field) {
        try {
            return Double.parseDouble(text(rec, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String text(Map<String, Object> rec, String field) {
        return BackendServer.text(rec.get(field));
    }

}
