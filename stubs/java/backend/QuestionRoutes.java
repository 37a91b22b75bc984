/*
 * Part of the backend stand-in (see BackendServer): the question paths. Table "questions" holds
 * one record a question (Id, OwnerId, BrandId, ModelId, BrandName, ModelName, Type "1" = brand
 * only, Question, CreateTime, ResolveTime, FavCount, ImageUrl0..5), table "replies" one a reply
 * (Id, QuestionId, OwnerId, PreOwnerId, Content, CreateTime, UpdateTime, AdoptTime, FavCount,
 * IsAdopted). Owners come from table "users"; ReplyCount and LastReplyTime are counted from the
 * replies.
 */
package backend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class QuestionRoutes {

    static void register(final BackendServer s) {
        s.route("/appapi/question/gethots", r -> {
            List<Map<String, Object>> list = rows(s, r, null);
            list.sort(Comparator.comparing((Map<String, Object> q) -> Integer.parseInt((String) q.get("ReplyCount")))
                    .thenComparing(q -> (String) q.get("LastReplyTime")).reversed());
            return BackendServer.page(r, "Questions", list);
        });
        s.route("/appapi/question/getcust", r -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> q : rows(s, r, null)) {
                // brand owners' questions: the brand's own, and those of the asker's model
                if (r.get("BrandId").equals(text(q, "BrandId")) && (r.get("ModelId").isEmpty()
                        || text(q, "ModelId").isEmpty() || r.get("ModelId").equals(text(q, "ModelId")))) {
                    list.add(q);
                }
            }
            list.sort(Comparator.comparing((Map<String, Object> q) -> (String) q.get("LastReplyTime")).reversed());
            return BackendServer.page(r, "Questions", list);
        });
        s.route("/appapi/question/getmy", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            List<Map<String, Object>> list = rows(s, r, BackendServer.text(u.get("Id")));
            list.sort(Comparator.comparing((Map<String, Object> q) -> (String) q.get("CreateTime")).reversed());
            return BackendServer.page(r, "Questions", list);
        });
        s.route("/appapi/question/getdetail", r -> {
            Map<String, Object> q = s.find("questions", "Id", r.get("QuestionId"));
            if (q == null) return BackendServer.fail("3001", "问题不存在");
            List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> reply : replies(s, q)) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(reply);
                row.put("Owner", owner(s, text(reply, "OwnerId")));
                String pre = text(reply, "PreOwnerId");
                if (!pre.isEmpty() && !pre.equals("-1")) row.put("PreOwner", owner(s, pre));
                replies.add(row);
            }
            // the adopted answer first, then the others in the order they came
            replies.sort(Comparator.comparing((Map<String, Object> reply) -> !"1".equals(reply.get("IsAdopted")))
                    .thenComparing(reply -> (String) reply.get("CreateTime")));
            Map<String, Object> result = BackendServer.page(r, "Replys", replies);
            result.put("Question", row(s, q));
            return result;
        });
        s.route("/appapi/question/reply", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            Map<String, Object> q = s.find("questions", "Id", r.get("QuestionId"));
            if (q == null) return BackendServer.fail("3001", "问题不存在");
            // the app URL-encodes the text before it goes into the form
            String content = URLDecoder.decode(r.get("Reply"), "UTF-8").trim();
            if (content.isEmpty()) return BackendServer.fail("3002", "请输入内容");
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("Id", s.nextId());
            reply.put("QuestionId", text(q, "Id"));
            reply.put("OwnerId", BackendServer.text(u.get("Id")));
            reply.put("PreOwnerId", r.get("PreOwnerId"));
            reply.put("Content", content);
            reply.put("CreateTime", BackendServer.now());
            reply.put("UpdateTime", reply.get("CreateTime"));
            reply.put("AdoptTime", "");
            reply.put("FavCount", "0");
            reply.put("IsAdopted", "0");
            s.table("replies").add(reply);
            return BackendServer.status(true, "0", "回复成功");
        });
        s.route("/appapi/question/add", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            String question = URLDecoder.decode(r.get("Question"), "UTF-8").trim();
            if (question.isEmpty()) return BackendServer.fail("3002", "请输入问题");
            Map<String, Object> q = new LinkedHashMap<String, Object>();
            q.put("Id", s.nextId());
            q.put("OwnerId", BackendServer.text(u.get("Id")));
            q.put("BrandId", r.get("BrandId"));
            q.put("ModelId", r.get("ModelId"));
            Map<String, Object> brand = s.find("brands", "Id", r.get("BrandId"));
            Map<String, Object> model = s.find("models", "Id", r.get("ModelId"));
            q.put("BrandName", brand == null ? "" : text(brand, "Name"));
            q.put("ModelName", model == null ? "" : text(model, "ModelName"));
            q.put("Type", r.get("ModelId").isEmpty() ? "1" : "0");
            q.put("Question", question);
            q.put("CreateTime", BackendServer.now());
            q.put("ResolveTime", "");
            q.put("FavCount", "0");
            for (int i = 0; i < 6; i++) {
                byte[] image = r.files.get("ImageUrl" + i);
                q.put("ImageUrl" + i, image == null ? "" : s.storeFile(image));
            }
            s.table("questions").add(q);
            return BackendServer.status(true, "0", "提问成功");
        });
        s.route("/appapi/question/adopt", r -> {
            Map<String, Object> u = s.user(r);
            if (u == null) return BackendServer.fail("1001", "用户名或密码错误");
            Map<String, Object> q = s.find("questions", "Id", r.get("QuestionId"));
            if (q == null) return BackendServer.fail("3001", "问题不存在");
            if (!text(q, "OwnerId").equals(BackendServer.text(u.get("Id")))) return BackendServer.fail("3003", "只有提问者可以采纳");
            Map<String, Object> adopted = null;
            for (Map<String, Object> reply : replies(s, q)) {
                if ("1".equals(reply.get("IsAdopted"))) return BackendServer.fail("3004", "已采纳过回答");
                if (r.get("ReplyId").equals(text(reply, "Id"))) adopted = reply;
            }
            if (adopted == null) return BackendServer.fail("3005", "回答不存在");
            adopted.put("IsAdopted", "1");
            adopted.put("AdoptTime", BackendServer.now());
            q.put("ResolveTime", adopted.get("AdoptTime"));
            return BackendServer.status(true, "0", "采纳成功");
        });
    }

    /** The questions, as list rows, that hold the request's Keyword (and are the owner's, when one is given). */
    static List<Map<String, Object>> rows(BackendServer s, BackendServer.Request r, String ownerId) {
        String keyword = r.get("Keyword").trim();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : s.table("questions")) {
            if (ownerId != null && !ownerId.equals(text(q, "OwnerId"))) continue;
            if (!keyword.isEmpty() && !text(q, "Question").contains(keyword)) continue;
            list.add(row(s, q));
        }
        return list;
    }

    /** A question in the shape of CarQuestionItemDto. */
    static Map<String, Object> row(BackendServer s, Map<String, Object> q) {
        Map<String, Object> row = new LinkedHashMap<String, Object>(q);
        List<Map<String, Object>> replies = replies(s, q);
        String last = text(q, "CreateTime");
        for (Map<String, Object> reply : replies) {
            if (text(reply, "CreateTime").compareTo(last) > 0) last = text(reply, "CreateTime");
        }
        row.put("ReplyCount", String.valueOf(replies.size()));
        row.put("LastReplyTime", last);
        row.put("Owner", owner(s, text(q, "OwnerId")));
        return row;
    }

    static List<Map<String, Object>> replies(BackendServer s, Map<String, Object> q) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> reply : s.table("replies")) {
            if (text(q, "Id").equals(text(reply, "QuestionId"))) list.add(reply);
        }
        return list;
    }

    /** The public part of a user (UserDto): Id, NickName, HeadUrl. */
    static Map<String, Object> owner(BackendServer s, String id) {
        Map<String, Object> u = s.find("users", "Id", id);
        Map<String, Object> owner = new LinkedHashMap<String, Object>();
        owner.put("Id", id);
        owner.put("NickName", u == null ? "" : text(u, "NickName"));
        owner.put("HeadUrl", u == null ? "" : text(u, "HeadUrl"));
        return owner;
    }

    static String text(Map<String, Object> rec, String field) {
        return BackendServer.text(rec.get(field));
    }
}
