/*
 * Builds the server base URL from saved line settings and posts form requests to it with one
 * shared OkHttp client, turning every outcome into a MessageResponse. getHttp_IP picks the base
 * address and getHttp_URL appends the version path; GetReturnMsg uses both to build each request
 * URL. GetReturnMsg blocks through execute, so it must run off the main thread, as
 * MyAsyncTask.doInBackground does. Network, HTTP and parse failures come back as a response with
 * success "false" and a readable message, not as exceptions.
 */
package com.ixvoro.lvyeyuanwuliugenzong.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoro.lvyeyuanwuliugenzong.Appli_Child;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageRequest;
import com.ixvoro.lvyeyuanwuliugenzong.bean.MessageResponse;
import com.ixvoro.lvyeyuanwuliugenzong.util.ComConstants;
import com.ixvoro.lvyeyuanwuliugenzong.util.CommonMethod_Share;
import com.ixvoro.lvyeyuanwuliugenzong.util.LogConstants;

import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MyHttpReq {

    /**
     * 当前http连接器名称
     */
    public static final String Http_name_ydlt = "移动联通";
    /**
     * getHttp_IP never compares against this constant; any saved name that is neither empty nor
     * Http_name_ydlt selects dianxin.
     */
    public static final String Http_name_swdx = "省外电信";

    /**
     * Added as a path segment to every request URL, so the server paths depend on it.
     */
    private static final String VersionNumber = "V5.4";




    /**
     * Base addresses without a trailing slash; getHttp_URL adds the slash before the version.
     */
    private static final String dianxin = "http://203.0.113.20:70";
    private static final String liantong = "http://203.0.113.10:70";


    /**
     * Connect timeout in seconds; read and write timeouts are set to 60.
     */
    private static int connectTime = 15;

    /**
     * Falls back to liantong if reading the shared preferences throws.
     */
    public static String getHttp_IP() {
        String responseValue = liantong;

        try {
            Context ctx = Appli_Child.getInstance().mContext;
            String httpName = CommonMethod_Share.getFrShare(ctx, ComConstants.HTTP_Name);
            // A Network_Line value of "3" overrides any saved line name.
            if ("3".equals(CommonMethod_Share.getFrShare(ctx, ComConstants.Network_Line))) {
                // 自定义线路（SetInternetActivity 保存的 IP 和端口）
                responseValue = "http://" + CommonMethod_Share.getFrShare(ctx, ComConstants.IP_ADDR) + ":" + CommonMethod_Share.getFrShare(ctx, ComConstants.PORT_ADDR);
            } else if (TextUtils.isEmpty(httpName) || Http_name_ydlt.equals(httpName)){
                // For example, an empty saved name or 移动联通 gives liantong, and 省外电信 gives dianxin.
                responseValue = liantong;
            }else{
                responseValue = dianxin;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseValue;
    }


    public static String getHttp_URL() {
        String responseValue;

        try {
            // For example, base liantong gives liantong + "/V5.4".
            responseValue = getHttp_IP() + "/" + VersionNumber;

        } catch (Exception e) {
            e.printStackTrace();
            responseValue = liantong + "/" + VersionNumber;
        }
        Log.i("myhttp","地址：" + "-----" + responseValue);
        return responseValue;
    }



    /**
     * Created once by getOkHttpClient and shared by every request.
     */
    private static OkHttpClient okHttpClient;

    //获取OKhttpClient对象
    public static synchronized OkHttpClient getOkHttpClient(){
        if (okHttpClient == null) {
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.readTimeout(60, TimeUnit.SECONDS);//设置超时时间
                builder.connectTimeout(connectTime, TimeUnit.SECONDS);//设置超时时间
                builder.writeTimeout(60, TimeUnit.SECONDS);//设置超时时间
                okHttpClient = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return okHttpClient;
    }


    /**
     * Returns a new MessageResponse. success holds the JSON success string, or "true" when that
     * key is absent; any failure sets it to "false".
     */
    public static MessageResponse GetReturnMsg(MessageRequest req, Context context) {
        MessageResponse response = new MessageResponse();

        try {

            FormBody.Builder formBuilder = new FormBody.Builder();

            Map<String, String> map = req.getStringMap();
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                // Keys are upper-cased, so userId is sent as USERID. A null key or value throws
                // here and ends in the outer catch as a generic error.
                String key = entry.getKey().toString().toUpperCase();
                String val = entry.getValue().toString();
                formBuilder.add(key,val);
            }
            //创建请求体
            RequestBody requestBody = formBuilder.build();

            //创建Request
            Request request = new Request.Builder()
                    .url(getHttp_URL() + "/json/" + req.getOperate())
                    .post(requestBody)
                    .build();
            Log.i("myhttp","上传数据----" + req.toString());

            // Blocks until the response arrives or a timeout fires.
            Response resp = getOkHttpClient().newCall(request).execute();

            if (resp.isSuccessful()) {
                // The body can be read only once, so it is kept in responseValue.
                String responseValue = resp.body().string();
                LogConstants.getInstance().Logd("返回数据----" + req.getOperate() + "-------" + responseValue);
                try {
                    if (TextUtils.isEmpty(responseValue)){
                        response.success = "false";
                        response.message = "服务器未返回数据";
                    }else{
                        JSONObject o = new JSONObject(responseValue);

                        // A JSON body without success counts as success; for example {"data":[]}
                        // gives success "true".
                        if (o.has("success")){
                            response.success = o.getString("success");
                        }else{
                            response.success = "true";
                        }
                        // With no message key, the whole body becomes the message, so onSuccess
                        // receives the raw JSON.
                        if (o.has("message")){
                            response.message = o.getString("message");
                        }else{
                            response.message = responseValue;
                        }
                    }
                } catch (Exception e) {
                    // Reached when the body is not a JSON object, such as plain text; the HTTP
                    // code and the raw body go into the message.
                    e.printStackTrace();
                    response.success = "false";
                    response.message = "解析失败：" + resp.code() + "，" +responseValue;
                }
            } else {
                // Non-2xx answer: the status code and the body text are put into the message.
                String responseValue = resp.body().string();
                response.success = "false";
                response.message = "访问网络错误，错误代码：" + resp.code() + "，" + responseValue;
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Only a SocketTimeoutException gets the timeout advice; other I/O errors, such as an
            // unknown host, fall to the generic branch.
            if (e instanceof SocketTimeoutException) {
                response.success = "false";
                response.message = "访问网络超时，请检查手机网络后重试！\n如连续超时，请到登录界面切换线路。";
            }else{
                response.success = "false";
                // getMessage may be null, which shows as the text null.
                response.message = "访问网络异常，错误代码：" + e.getMessage();
            }

        }
        return response;
    }
}
