/*
 * Part of the backend stand-in (see BackendServer): the catalogue paths. Stands in for the quote
 * catalogue (home/getbrands, getmodels, getbrand, price/getstyles, getstyle), the maintenance
 * catalogue (maintain/getmtbrands, getmtseries, getmtmodel), the "car not found" form
 * (maintain/notfoundcar, stored in table "notfoundcars") and the trouble-light pictures
 * (home/getlightpic). Data: stubs/resources/backend/catalogue.json.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the catalogue paths on a BackendServer, each answering from its store through select,
 * which copies only the named fields of matching records. Handlers can therefore change those
 * copies without touching the stored data: getstyle removes Group, and getmtmodel adds SeriesName.
 * Matching compares as text, so an Id that Gson read from JSON as 1001.0 still equals a request's
 * "1001". byFactory and the parameter grouping in getstyle build nested lists in first-seen order.
 * A missing brand, model, style or light picture gives a failed Status with its own ErrCode.
 */
class CatalogueRoutes {

    @SuppressWarnings("unchecked")
    static void register(final BackendServer s) {
        s.route("/appapi/home/getbrands", r -> {
            Map<String, Object> result = BackendServer.ok();
            result.put("Brands", select(s, "brands", null, null, "Id", "Name", "Headword", "ImageUrl", "Description"));
            return result;
        });
        s.route("/appapi/home/getmodels", r -> {
            Map<String, Object> result = BackendServer.ok();
            result.put("Factorys", byFactory(select(s, "models", "BrandId", r.get("BrandId"),
                    "Id", "BrandId", "ModelName", "FactoryName", "ImageUrl", "Price", "HideInPrice"), "Models"));
            return result;
        });
        s.route("/appapi/home/getbrand", r -> {
            Map<String, Object> brand = s.find("brands", "Id", r.get("BrandId"));
            if (brand == null) return BackendServer.fail("3001", "没有该品牌");
            Map<String, Object> result = BackendServer.ok();
            result.put("Brand", pick(brand, "Id", "Name", "Headword", "ImageUrl", "Description"));
            return result;
        });
        s.route("/appapi/price/getstyles", r -> {
            Map<String, Object> model = s.find("models", "Id", r.get("ModelId"));
            if (model == null) return BackendServer.fail("3002", "没有该车型");
            Map<String, Object> result = BackendServer.ok();
            result.put("Factory", model.get("FactoryName"));
            result.put("Type", model.get("Type"));
            result.put("Fuel", model.get("Fuel"));
            result.put("Styles", select(s, "styles", "ModelId", r.get("ModelId"), "Id", "Name", "Price"));
            return result;
        });
        s.route("/appapi/price/getstyle", r -> {
            Map<String, Object> style = s.find("styles", "Id", r.get("StyleId"));
            if (style == null) return BackendServer.fail("3003", "没有该款式");
            Map<String, Object> model = s.find("models", "Id", BackendServer.text(style.get("ModelId")));
            Map<String, Object> result = BackendServer.ok();
            result.put("Id", style.get("Id"));
            result.put("Name", style.get("Name"));
            result.put("ModelId", style.get("ModelId"));
            result.put("ModelName", model == null ? "" : model.get("ModelName"));
            result.put("Price", style.get("Price"));
            Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
            for (Map<String, Object> p : select(s, "parameters", "StyleId", r.get("StyleId"), "Group", "Name", "Value")) {
                String name = BackendServer.text(p.remove("Group"));
                if (!groups.containsKey(name)) {
                    Map<String, Object> group = new LinkedHashMap<String, Object>();
                    group.put("Name", name);
                    group.put("Params", new ArrayList<Object>());
                    groups.put(name, group);
                }
                ((List<Object>) groups.get(name).get("Params")).add(p);
            }
            result.put("Groups", new ArrayList<Object>(groups.values()));
            return result;
        });
        s.route("/appapi/maintain/getmtbrands", r -> {
            Map<String, Object> result = BackendServer.ok();
            result.put("AMTBrands", select(s, "mtbrands", null, null, "Id", "BrandName", "HeadWord", "ImageUrl", "UpdateTime"));
            return result;
        });
        s.route("/appapi/maintain/getmtseries", r -> {
            Map<String, Object> result = BackendServer.ok();
            result.put("Factorys", byFactory(select(s, "mtseries", "MTBrandId", r.get("MTBrandId"),
                    "Id", "MTBrandId", "SeriesName", "FactoryName", "ImageUrl"), "MTSeries"));
            return result;
        });
        s.route("/appapi/maintain/getmtmodel", r -> {
            Map<String, Object> series = s.find("mtseries", "Id", r.get("MTSeriesId"));
            List<Map<String, Object>> models = select(s, "mtmodels", "MTSeriesId", r.get("MTSeriesId"),
                    "Id", "ModelName", "MTSeriesId", "UpdateTime");
            for (Map<String, Object> m : models) m.put("SeriesName", series == null ? "" : series.get("SeriesName"));
            Map<String, Object> result = BackendServer.ok();
            result.put("AMTModels", models);
            return result;
        });
        s.route("/appapi/maintain/notfoundcar", r -> {
            Map<String, Object> car = new LinkedHashMap<String, Object>();
            car.put("Id", s.nextId());
            car.put("PhoneNumber", r.get("PhoneNumber"));
            car.put("Model", r.get("Model"));
            car.put("Type", r.get("Type"));
            car.put("UserName", r.get("UserName"));
            s.table("notfoundcars").add(car);
            return BackendServer.ok();
        });
        s.route("/appapi/home/getlightpic", r -> {
            Map<String, Object> pic = s.find("lightpics", "LightId", r.get("LightId"));
            if (pic == null) return BackendServer.fail("3004", "没有该故障灯图片");
            Map<String, Object> result = BackendServer.ok();
            result.put("LightPic", pic.get("LightPic"));
            return result;
        });
    }

    /** Copies of the table's records whose field equals the value (all when field is null), holding the named fields. */
    static List<Map<String, Object>> select(BackendServer s, String table, String field, String value, String... fields) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> rec : s.table(table)) {
            if (field == null || BackendServer.text(rec.get(field)).equals(value)) list.add(pick(rec, fields));
        }
        return list;
    }

    static Map<String, Object> pick(Map<String, Object> rec, String... fields) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (String f : fields) copy.put(f, rec.get(f));
        return copy;
    }

    /** Groups the items by FactoryName, in order of first appearance: [{FactoryName, <listField>: [...]}]. */
    @SuppressWarnings("unchecked")
    static List<Object> byFactory(List<Map<String, Object>> items, String listField) {
        Map<String, Map<String, Object>> factories = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> item : items) {
            String name = BackendServer.text(item.get("FactoryName"));
            if (!factories.containsKey(name)) {
                Map<String, Object> factory = new LinkedHashMap<String, Object>();
                factory.put("FactoryName", name);
                factory.put(listField, new ArrayList<Object>());
                factories.put(name, factory);
            }
            ((List<Object>) factories.get(name).get(listField)).add(item);
        }
        return new ArrayList<Object>(factories.values());
    }
}
