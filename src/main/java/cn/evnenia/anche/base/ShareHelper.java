/*
 * Opens the ShareSDK one-key share screen for the given activity. The share carries the title,
 * text and image URL passed in. The content URL serves as the title link, the page URL and the
 * site URL. A fixed site name and a notification icon are also set.
 */
package cn.evnenia.anche.base;

import android.app.Activity;

import cn.evnenia.anche.R;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享到
 *
 */
public class ShareHelper {
	public static void share(Activity activity, String shareContent, String shareTitle, String shareImgUrl, String shareContentUrl, String shareParam) {
		// The SDK is initialized on every call, before the OnekeyShare instance is built.
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare(shareParam);
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 通知栏
		oks.setNotification(R.drawable.icon_share_notify, "示例应用");

		// 标题
		oks.setTitle(shareTitle);

		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareContentUrl);

		// text是分享文本
		oks.setText(shareContent);

		//分享网络图片
		oks.setUrl(shareContentUrl);
		// The image is given by URL and is not a local file.
		oks.setImageUrl(shareImgUrl);
		// site是分享此内容的网站名称
		oks.setSite("示例应用");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareContentUrl);

		// 启动分享GUI
		oks.show(activity);
	}
}
