/*
 * Static entry point for HTTP calls: the get and post overloads all forward to one shared
 * async-http client, passing the URL through getAbsoluteUrl along with the caller's response
 * handler, which receives the outcome. isNetworkAvailable reports whether any network is
 * connected, and getSign digests the sorted parameter values joined with signKey.
 */
package cn.evnenia.anche.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.evnenia.anche.utils.DeviceInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ServerRequest {

    /**
     * One client is shared by every request. 8080 is passed to the constructor as the HTTP port.
     * Each request runs in its own context over the client's: the executing request's connection
     * is kept there, and two requests under way must not read each other's.
     */
    private static AsyncHttpClient client = new AsyncHttpClient(8080) {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext built on the shared one looks up missing attributes in it, while
            // attributes set during this request stay in the child.
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest,
                    contentType, responseHandler, context);
        }
    };
    static String signKey = "YOUR_SIGN_KEY";

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * This overload and the post one without params pass null params, sending the URL with no
     * added parameters.
     */
    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), null, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), null, responseHandler);
    }

    public static void post(String url, HttpEntity entity, String contentType,
                            AsyncHttpResponseHandler responseHandler) {
        // Sends the given entity as the body with contentType, and the Android context argument is
        // null.
        client.post(null, getAbsoluteUrl(url), entity, contentType,
                responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Returns the URL unchanged, so each URL given must already be absolute.
        return relativeUrl;
    }

    /**
     * 检测网络连接是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True as soon as any network reports CONNECTED, while a missing manager or network list
        // gives false.
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getSign(String[] paramValues) {
        String tmpStr = "";
        // Sorts the caller's array in place, so the result depends on the set of values, not their
        // order: {"b","a"} concatenates to "ab" followed by signKey before digesting.
        Arrays.sort(paramValues);
        for (int i = 0; i < paramValues.length; i++) {
            tmpStr += paramValues[i];
        }
        tmpStr += signKey;
        // The digest is URL-encoded so it can go into a query string, and if encoding fails the
        // unencoded digest is returned.
        String sign = DeviceInfo.digest(tmpStr);
        Log.d("ServerAPI", "getSign, sign=" + sign);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }
}
