/*
 * Part of the backend stand-in (see BackendServer): the home paths (adverts, hot recommendations,
 * the news list), the /web/app/ pages (service flow, news, question, light) and the messages.
 * Table "scrollinfos" holds the news groups (Id, Banner "1" = shown in the home banner), table
 * "news" one news item a record (Id, ScrollId, Index within its group, Title, Content, ImageUrl),
 * table "hots" the hot recommendations (HotRecommendItem's fields), table "serviceflow" the steps
 * of the service-flow page (Title, Desc), table "messages" one unread message a record (UserId,
 * MsgType = the NewMessageDto list it goes in, MsgId, Read "0"/"1"). A Content or Url that starts
 * with "/" is a page of this server and is answered as a full URL. Data: backend/home.json.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes {

    static final String[] MSG_TYPES = {"FavShops", "CommentShops", "OwnerQuestions", "ReplayQuestions", "FavQuestions"};

    @SuppressWarnings("unchecked")
    static void register(final BackendServer s) {
        s.route("/appapi/home/getscrollinfo", r -> {
            Map<String, Object> result = BackendServer.ok();
            result.put("ScrollInfos", scrollInfos(s, true));
            return result;
        });
        s.route("/appapi/home/getallscrollinfo", r -> BackendServer.page(r, "ScrollInfos", scrollInfos(s, false)));
        s.route("/appapi/home/gethots", r -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<Object> hots = new ArrayList<Object>();
            for (Map<String, Object> hot : s.table("hots")) {
                if ("1".equals(BackendServer.text(hot.get("Enable")))
                        && BackendServer.text(hot.get("BeginDate")).compareTo(today) <= 0) {
                    hots.add(withUrl(s, hot, "Content"));
                }
            }
            Map<String, Object> result = BackendServer.ok();
            result.put("Hots", hots);
            return result;
        });

        s.route("/web/app/serviceflow", r -> {
            StringBuilder steps = new StringBuilder("<ol>");
            for (Map<String, Object> step : s.table("serviceflow")) {
                steps.append("<li><b>").append(esc(step.get("Title"))).append("</b> ").append(esc(step.get("Desc"))).append("</li>");
            }
            return page("服务流程", steps.append("</ol>").toString());
        });
        s.route("/web/app/news", r -> {
            for (Map<String, Object> n : s.table("news")) {
                if (BackendServer.text(n.get("Id")).equals(r.get("NId")) && BackendServer.text(n.get("Index")).equals(r.get("Idx"))) {
                    return page(esc(n.get("Title")), "<img src=\"" + esc(n.get("ImageUrl")) + "\"/><p>" + esc(n.get("Content")) + "</p>");
                }
            }
            return page("资讯不存在", "");
        });
        s.route("/web/app/question", r -> {
            Map<String, Object> q = s.find("questions", "Id", r.get("QId"));
            if (q == null) return page("问题不存在", "");
            StringBuilder body = new StringBuilder("<p>" + esc(q.get("BrandName")) + " " + esc(q.get("ModelName")) + " "
                    + esc(q.get("CreateTime")) + "</p><ul>");
            for (Map<String, Object> reply : s.table("replies")) {
                if (BackendServer.text(reply.get("QuestionId")).equals(r.get("QId"))) {
                    body.append("<li>").append(esc(reply.get("Content"))).append("</li>");
                }
            }
            return page(esc(q.get("Question")), body.append("</ul>").toString());
        });
        s.route("/web/app/light", r -> {
            Map<String, Object> pic = s.find("lightpics", "LightId", r.get("LId"));
            if (pic == null) return page("故障灯不存在", "");
            return page("故障灯 " + esc(r.get("LId")), "<img src=\"" + esc(pic.get("LightPic")) + "\"/>");
        });

        s.route("/appapi/msg/get", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            Map<String, Object> result = BackendServer.ok();
            for (String type : MSG_TYPES) result.put(type, new ArrayList<Object>());
            for (Map<String, Object> m : s.table("messages")) {
                if (BackendServer.text(m.get("UserId")).equals(BackendServer.text(u.get("Id")))
                        && !"1".equals(BackendServer.text(m.get("Read"))) && result.get(BackendServer.text(m.get("MsgType"))) != null) {
                    ((List<Object>) result.get(BackendServer.text(m.get("MsgType")))).add(BackendServer.text(m.get("MsgId")));
                }
            }
            return result;
        });
        s.route("/appapi/msg/read", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            for (Map<String, Object> m : s.table("messages")) {
                if (BackendServer.text(m.get("UserId")).equals(BackendServer.text(u.get("Id")))
                        && BackendServer.text(m.get("MsgType")).equals(r.get("MsgType"))
                        && BackendServer.text(m.get("MsgId")).equals(r.get("MsgId"))) {
                    m.put("Read", "1");
                    return BackendServer.ok();
                }
            }
            return BackendServer.fail("4001", "没有该消息");
        });
    }

    /** The news groups (only the banner's, or all), each with its news in Index order. */
    static List<Object> scrollInfos(BackendServer s, boolean bannerOnly) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> group : s.table("scrollinfos")) {
            if (bannerOnly && !"1".equals(BackendServer.text(group.get("Banner")))) continue;
            List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> n : s.table("news")) {
                if (BackendServer.text(n.get("ScrollId")).equals(BackendServer.text(group.get("Id")))) news.add(withUrl(s, n, "Content"));
            }
            news.sort((a, b) -> BackendServer.text(a.get("Index")).compareTo(BackendServer.text(b.get("Index"))));
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("Id", BackendServer.text(group.get("Id")));
            item.put("News", news);
            list.add(item);
        }
        return list;
    }

    /** A copy of the record whose field, when it names a page of this server ("/..."), is a full URL. */
    static Map<String, Object> withUrl(BackendServer s, Map<String, Object> rec, String field) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(rec);
        if (BackendServer.text(rec.get(field)).startsWith("/")) copy.put(field, s.url() + rec.get(field));
        return copy;
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    static String esc(Object v) {
        return BackendServer.text(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
