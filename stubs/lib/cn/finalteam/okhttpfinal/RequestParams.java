/*
 * Stand-in for OkHttpFinal's cn.finalteam.okhttpfinal.RequestParams, which no registry reachable
 * here serves. Written from the app's callers: an empty constructor and addFormDataPart.
 */
package cn.finalteam.okhttpfinal;

import okhttp3.FormBody;

/** Form fields of a request, gathered into an okhttp3 form body. */
public class RequestParams {

    private final FormBody.Builder form = new FormBody.Builder();

    public RequestParams() {
    }

    public void addFormDataPart(String key, String value) {
        form.add(key, value);
    }
}
