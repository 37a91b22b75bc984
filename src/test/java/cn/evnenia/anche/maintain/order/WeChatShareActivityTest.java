/*
 * Starts WeChatShareActivity with the four share extras, clicks the WeChat image, and checks what
 * Platform recorded in its static lastSharedTo and lastShared fields. Title, text and image URL
 * pass through unchanged, a plain http page link loses its scheme, and secure or scheme-less links
 * are passed whole.
 */
package cn.evnenia.anche.maintain.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.evnenia.anche.R;
import cn.sharesdk.framework.Platform;

/** The WeChat share screen hands its extras to the WeChat platform and toasts the outcome. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareActivityTest {

    @Test
    public void sharingHandsTheExtrasToWeChatAndToastsTheOutcome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeChatShareActivity.class);
        intent.putExtra(WeChatShareActivity.SHARE_URL, "http://www.carcare.example/order?id=5001");
        intent.putExtra(WeChatShareActivity.SHARE_IMAGE_URL, "http://img.maintain.example/parts/2001.png");
        intent.putExtra(WeChatShareActivity.SHARE_TITLE, "我的保养订单");
        intent.putExtra(WeChatShareActivity.SHARE_CONTENT, "小保养已完成");
        WeChatShareActivity share = Robolectric.buildActivity(WeChatShareActivity.class, intent).setup().get();
        share.findViewById(R.id.wechat_image).performClick();

        assertEquals("Wechat", Platform.lastSharedTo);
        Platform.ShareParams sent = Platform.lastShared;
        assertEquals(Arrays.asList("我的保养订单", "小保养已完成", "http://img.maintain.example/parts/2001.png",
                "www.carcare.example/order?id=5001"), Arrays.asList(sent.getTitle(), sent.getText(), sent.getImageUrl(), sent.getUrl()));
        assertEquals(Platform.SHARE_WEBPAGE, sent.getShareType());

        // The outcome toast is read only after the main looper's queued work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void aSecureOrShortLinkIsSharedWhole() {
        // Neither an https link nor one without any scheme is trimmed.
        for (String url : Arrays.asList("https://www.carcare.example/order?id=5001", "a.cn")) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeChatShareActivity.class);
            intent.putExtra(WeChatShareActivity.SHARE_URL, url);
            Robolectric.buildActivity(WeChatShareActivity.class, intent).setup().get().findViewById(R.id.wechat_image).performClick();
            // lastShared is replaced by each share, so every round checks its own link.
            assertEquals(url, Platform.lastShared.getUrl());
        }
    }
}
