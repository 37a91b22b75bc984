/*
 * Part of the backend stand-in (see BackendServer): the violation query (illegal/query). Table
 * "violations" holds one record a traffic violation, filed under the car's LicenseNo, EngineNo and
 * StructNo, with the fields of IllegalHistorysDto (status "N" = not handled). A query answers the
 * records of the plate whose engine and frame numbers end with the ones asked for, in the query
 * city. Data: backend/illegal.json.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class IllegalRoutes {

    static void register(final BackendServer s) {
        s.route("/appapi/illegal/query", r -> {
            if (CollectRoutes.userById(s, r) == null) return BackendServer.fail("1001", "用户名或密码错误");
            List<Map<String, Object>> list = violations(s, r.get("LicenseNo"), r.get("EngineNo"), r.get("StructNo"), r.get("City"));
            Map<String, Object> totals = totals(list);
            Map<String, Object> violation = new LinkedHashMap<String, Object>();
            violation.put("status", "查询成功");
            violation.put("count", totals.get("Count"));
            violation.put("total_money", totals.get("TotalMoney"));
            violation.put("total_score", totals.get("TotalScore"));
            violation.put("historys", list);
            Map<String, Object> result = BackendServer.ok();
            result.put("Violation", violation);
            return result;
        });
    }

    /** The car's violations in its query city, as the garage lists them: Count, TotalScore, TotalMoney of the unhandled ones. */
    static Map<String, Object> totals(BackendServer s, Map<String, Object> car) {
        return totals(violations(s, BackendServer.text(car.get("LicenseNo")), BackendServer.text(car.get("EngineNo")),
                BackendServer.text(car.get("StructNo")), BackendServer.text(car.get("QueryCity"))));
    }

    static List<Map<String, Object>> violations(BackendServer s, String licenseNo, String engineNo, String structNo, String city) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> v : s.table("violations")) {
            if (BackendServer.text(v.get("LicenseNo")).equals(licenseNo) && BackendServer.text(v.get("EngineNo")).endsWith(engineNo)
                    && BackendServer.text(v.get("StructNo")).endsWith(structNo) && BackendServer.text(v.get("city_name")).contains(city)) {
                list.add(v);
            }
        }
        return list;
    }

    static Map<String, Object> totals(List<Map<String, Object>> list) {
        int count = 0, score = 0, money = 0;
        for (Map<String, Object> v : list) {
            if (!"N".equals(BackendServer.text(v.get("status")))) continue;
            count++;
            score += Integer.parseInt(BackendServer.text(v.get("fen")));
            money += Integer.parseInt(BackendServer.text(v.get("money")));
        }
        Map<String, Object> totals = new LinkedHashMap<String, Object>();
        totals.put("Count", String.valueOf(count));
        totals.put("TotalScore", String.valueOf(score));
        totals.put("TotalMoney", String.valueOf(money));
        return totals;
    }
}
