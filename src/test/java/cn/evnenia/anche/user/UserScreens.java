package cn.evnenia.anche.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.server.user.UserInfo;

/** Small helpers the account tests share: a user of their own on the stand-in, and what a screen shows or starts. */
class UserScreens {

    /**
     * Adds a user (password 123456) to the stand-in and logs the session in as that user, with the
     * profile the login answer gives, so tests that change a user touch no one else's.
     */
    static Map<String, Object> signInNewUser() {
        String id = AppTestCase.backend.nextId();
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("Id", id);
        user.put("PhoneNo", "1370000" + (1000 + Integer.parseInt(id) % 9000));
        user.put("UserName", user.get("PhoneNo"));
        user.put("Password", "e10adc3949ba59abbe56e057f20f883e");
        user.put("NickName", "车友" + id);
        user.put("Score", "5");
        user.put("Sex", "男");
        user.put("Birthday", "1988-08-08");
        user.put("OwnerName", "李雷");
        user.put("HeadUrl", "");
        user.put("Referee", "0");
        AppTestCase.backend.table("users").add(user);
        UserSession.getInstance().setUserName((String) user.get("PhoneNo"));
        UserSession.getInstance().setPassword((String) user.get("Password"));
        UserSession.getInstance().setUserId(id);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("User", user);
        Gson gson = new Gson();
        UserSession.getInstance().setUserInfo(gson.fromJson(gson.toJson(answer), UserInfo.class));
        return user;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The class name of the next activity the screen started. */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
