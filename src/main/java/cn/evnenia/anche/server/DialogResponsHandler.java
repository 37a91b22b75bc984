/*
 * Parses each HTTP reply body with Gson into the result class given to the constructor, and passes
 * it to onRequestSuccess when its status reports success. Otherwise onSuccess or onFailure only
 * records an error text in mErrMessage. onFinish, which the async-http library calls afterwards,
 * shows that text as a long Toast.
 */
package cn.evnenia.anche.server;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.server.item.BaseResult;
import cn.evnenia.anche.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 解析服务器返回JSON的回调对象<p>
 * 出错时在onFinish()中提示错误信息
 */
public abstract class DialogResponsHandler<E extends BaseResult> extends AsyncHttpResponseHandler {
    Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private String mErrMessage = null;
    /**
     * Generic text, used when parsing fails or a failure brings no body.
     */
    private String mNormalServerErr = null;
	Context mContext;
    Class<?> mResultClass;

    public DialogResponsHandler(Context context, Class<E> resultClass) {
        mContext = context;
        mResultClass = resultClass;
        mNormalServerErr = mContext.getString(R.string.server_error);
	}
	
	/**
	 * 数据请求成功
	 */
	public abstract void onRequestSuccess(E result);
	
	@Override
	public void onStart() {
	}

	/**
	 * 完成, 有错误时提示错误信息
	 */
    @Override
    public void onFinish() {
        if (mErrMessage != null) {
            Log.d("TAG", "logout1");
            Toast.makeText(mContext, mErrMessage, Toast.LENGTH_LONG).show();
        }
    }
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String responseString = new String(responseBody);
        LogUtils.log("DialogResponsHandler, onSuccess: ", responseString);
        // A non-200 code reaching onSuccess is treated as an error whose text is the raw body.
        if (statusCode != 200) {
            mErrMessage = responseString;
        } else {
            try {
                // Anything thrown here ends as the generic error, whether a null Status, a null
                // IsSuccess or an exception inside onRequestSuccess.
                BaseResult result = (BaseResult) mGson.fromJson(responseString, mResultClass);
                // Exact string match: "true" succeeds, while "True" or "1" counts as failure.
                if (result.Status.IsSuccess.equals("true")) {
                    onRequestSuccess((E)result);
                } else {
                    // For codes 1001 and 1002 the session is logged out and PASSWORD_ERROR is
                    // broadcast, and the server's ErrMsg is still shown.
                    if (result.Status.ErrCode.equals("1001") || result.Status.ErrCode.equals("1002")) {
                        UserSession.getInstance().logout();
                        mContext.sendBroadcast(new Intent("PASSWORD_ERROR"));
                    }
                    mErrMessage = result.Status.ErrMsg;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mErrMessage = mNormalServerErr;
            }
        }
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
        // With no body (a timeout or no network), the generic server error is shown.
        if (responseBody != null) {
            mErrMessage = new String(responseBody);
            Log.d("DialogResponsHandler", "onFailure, err msg=" + mErrMessage);
        } else {
            mErrMessage = mNormalServerErr;
        }
	}
	
}
