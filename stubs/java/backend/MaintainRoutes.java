/*
 * Part of the backend stand-in (see BackendServer): the maintain paths (maintenance services of a
 * model, promo codes, orders and their evaluation).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MaintainRoutes {

    static final String[] CATEGORIES = {"EngineOils", "OilFilters", "AirFilters", "AirCondFilters", "PM25ACFilters"};
    static final String[] PART_IDS = {"OilId", "FilterId", "AirFilterId", "ACFilterId", "PM25ACFilterId"};

    static void register(final BackendServer s) {
        s.route("/appapi/maintain/getmtservice", r -> {
            Map<String, Object> service = s.find("mtservices", "ModelId", r.get("MTModelId"));
            if (service == null) return BackendServer.fail("4001", "该车型暂无保养服务");
            Map<String, Object> mt = new LinkedHashMap<String, Object>(service);
            for (String category : CATEGORIES) {
                List<Map<String, Object>> parts = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> part : s.table("mtparts")) {
                    if (category.equals(part.get("Category"))) parts.add(part);
                }
                mt.put(category, parts);
            }
            Map<String, Object> result = BackendServer.ok();
            result.put("MTService", mt);
            return result;
        });
        s.route("/appapi/maintain/selectpromocode", r -> {
            Map<String, Object> code = s.find("promocodes", "Value", r.get("Value"));
            if (code == null) return BackendServer.fail("4002", "优惠码不存在");
            if ("1".equals(code.get("IsUsed"))) return BackendServer.fail("4003", "优惠码已使用");
            if ("1".equals(code.get("IsLate"))) return BackendServer.fail("4004", "优惠码已过期");
            List<Object> codes = new ArrayList<Object>();
            codes.add(code);
            Map<String, Object> result = BackendServer.ok();
            result.put("PromoCode", codes);
            return result;
        });
        s.route("/appapi/maintain/submitorder", r -> {
            if (!r.get("UserName").isEmpty() && s.user(r) == null) return BackendServer.fail("1001", "用户名或密码错误");
            Map<String, Object> service = s.find("mtservices", "ModelId", r.get("ModelId"));
            if (service == null) return BackendServer.fail("4001", "该车型暂无保养服务");
            String type = r.get("Type");
            int[] used = type.equals("type1") ? new int[] {0, 1} : type.equals("type2") ? new int[] {0, 1, 2, 3}
                    : type.equals("typePM25") ? new int[] {4} : null;
            if (used == null) return BackendServer.fail("4005", "保养类型错误");
            int total = Integer.parseInt(BackendServer.text(service.get(
                    type.equals("type1") ? "M1ServicePrice" : type.equals("type2") ? "M2ServicePrice" : "PM25ServicePrice")));
            if (!r.get("IsSelfParts").equals("1")) {
                for (int i : used) {
                    Map<String, Object> part = s.find("mtparts", "Id", r.get(PART_IDS[i]));
                    if (part == null) return BackendServer.fail("4006", "配件不存在");
                    total += Integer.parseInt(BackendServer.text(part.get("Price")));
                }
            }
            Map<String, Object> code = r.get("PromoCode").isEmpty() ? null : s.find("promocodes", "Value", r.get("PromoCode"));
            if (code != null && !"1".equals(code.get("IsUsed")) && !"1".equals(code.get("IsLate"))) {
                total -= Integer.parseInt(BackendServer.text(code.get("PromoCutPrice")));
                code.put("IsUsed", "1");
            }
            Map<String, Object> order = new LinkedHashMap<String, Object>();
            order.put("Id", s.nextId());
            for (String f : new String[] {"PhoneNumber", "Name", "ModelId", "Type", "OilId", "FilterId", "AirFilterId",
                    "ACFilterId", "PM25ACFilterId", "IsSelfParts", "PromoCode", "Address", "Remark"}) {
                order.put(f, r.get(f));
            }
            order.put("TotlePrice", String.valueOf(total));
            order.put("ServiceStatus", "toconfirm");
            order.put("CustomerStatus", "submitted");
            order.put("CarNumber", "");
            order.put("Mileage", "待服务时确认");
            order.put("MaintainTime", "");
            order.put("NextMaintainTip", "");
            order.put("CheckResult", "");
            order.put("CreateTime", BackendServer.now());
            s.table("mtorders").add(order);
            Map<String, Object> result = BackendServer.ok();
            result.put("NotFoundCar", "false");
            return result;
        });
        s.route("/appapi/maintain/getmtrecords", r -> {
            if (s.user(r) == null) return BackendServer.fail("1001", "用户名或密码错误");
            List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> order : s.table("mtorders")) {
                if (!r.get("PhoneNumber").equals(BackendServer.text(order.get("PhoneNumber")))) continue;
                Map<String, Object> rec = new LinkedHashMap<String, Object>();
                for (String f : new String[] {"Id", "Type", "CarNumber", "Mileage", "NextMaintainTip", "MaintainTime",
                        "QScore", "AScore", "ServiceStatus"}) {
                    rec.put(f, order.get(f));
                }
                rec.put("ImageUrl", car(s, order).get("ImageUrl"));
                rec.put("CreateTime", order.get("CreateTime"));
                records.add(rec);
            }
            records.sort((a, b) -> BackendServer.text(b.get("CreateTime")).compareTo(BackendServer.text(a.get("CreateTime"))));
            Map<String, Object> result = BackendServer.ok();
            result.put("MTRecords", records);
            return result;
        });
        s.route("/appapi/maintain/getmtrecord", r -> {
            if (s.user(r) == null) return BackendServer.fail("1001", "用户名或密码错误");
            Map<String, Object> order = s.find("mtorders", "Id", r.get("OrderId"));
            if (order == null || !r.get("UserName").equals(BackendServer.text(order.get("PhoneNumber")))) {
                return BackendServer.fail("4007", "订单不存在");
            }
            Map<String, Object> rec = car(s, order);
            for (String f : new String[] {"CarNumber", "Mileage", "MaintainTime", "NextMaintainTip", "CheckResult", "Address",
                    "TotlePrice", "QScore", "AScore", "CustomerStatus", "IsSelfParts"}) {
                rec.put(f, order.get(f));
            }
            String[] prefixes = {"Oil", "Filter", "AF", "ACF", "PM25ACF"};
            for (int i = 0; i < prefixes.length; i++) {
                Map<String, Object> part = s.find("mtparts", "Id", BackendServer.text(order.get(PART_IDS[i])));
                rec.put(prefixes[i] + "Brand", part == null ? "" : part.get("Brand"));
                rec.put(prefixes[i] + "DisplayName", part == null ? "" : part.get("DisplayName"));
            }
            Map<String, Object> result = BackendServer.ok();
            result.put("MTRecord", rec);
            return result;
        });
        s.route("/appapi/maintain/evaluate", r -> {
            if (s.user(r) == null) return BackendServer.fail("1001", "用户名或密码错误");
            Map<String, Object> order = s.find("mtorders", "Id", r.get("OrderId"));
            if (order == null || !r.get("UserName").equals(BackendServer.text(order.get("PhoneNumber")))) {
                return BackendServer.fail("4007", "订单不存在");
            }
            if ("submitted".equals(order.get("CustomerStatus"))) return BackendServer.fail("4008", "订单尚未完成，无法评价");
            if ("commented".equals(order.get("CustomerStatus"))) return BackendServer.fail("4009", "您已评价过了");
            if (r.get("Comment").trim().isEmpty()) return BackendServer.fail("4010", "请输入评价内容");
            order.put("Comment", r.get("Comment"));
            order.put("AScore", r.get("AScore"));
            order.put("QScore", r.get("QScore"));
            order.put("CommentUserId", r.get("UserId"));
            order.put("CustomerStatus", "commented");
            return BackendServer.status(true, "0", "评价成功");
        });
    }

    /** The car of an order, from the catalogue's maintenance models and series: FactoryName, SeriesName, ModelName, ImageUrl. */
    static Map<String, Object> car(BackendServer s, Map<String, Object> order) {
        Map<String, Object> model = s.find("mtmodels", "Id", BackendServer.text(order.get("ModelId")));
        Map<String, Object> series = model == null ? null : s.find("mtseries", "Id", BackendServer.text(model.get("MTSeriesId")));
        Map<String, Object> car = new LinkedHashMap<String, Object>();
        car.put("FactoryName", series == null ? "" : series.get("FactoryName"));
        car.put("SeriesName", series == null ? "" : series.get("SeriesName"));
        car.put("ModelName", model == null ? "" : model.get("ModelName"));
        car.put("ImageUrl", series == null ? "" : series.get("ImageUrl"));
        return car;
    }
}
