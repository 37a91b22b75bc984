/*
 * Stand-in for ShareSDK's onekeyshare panel. There is no panel or share service here: show()
 * records what would be shared in lastShared, a map with the keys "param" (the constructor's
 * argument), "title", "titleUrl", "text", "url", "imageUrl", "site" and "siteUrl".
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

    /** What the last show() would have shared. */
    public static Map<String, String> lastShared;

    private final Map<String, String> params = new HashMap<String, String>();

    public OnekeyShare(String param) {
        params.put("param", param);
    }

    /**
     * Empty here; in onekeyshare this makes authorisation go through a web page instead of the
     * platform's client app.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        lastShared = new HashMap<String, String>(params);
    }
}
