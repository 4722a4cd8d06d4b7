/*
 * Builds a request for one named operation whose form fields are kept in two holders: an
 * okhttpfinal RequestParams and a NameValuePair list.
 */
package com.ixvoro.lvyeyuanwuliugenzong.message;

import cn.finalteam.okhttpfinal.RequestParams;

import com.ixvoro.lvyeyuanwuliugenzong.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FarmerYxRequest {
    public String operate;
    public RequestParams params;
    public List<NameValuePair> list;
    public String url="";


    /**
     * Both holders start with a Sign entry from MD5Util.MD5 of a fixed string, so it comes before
     * any added field.
     */
    public FarmerYxRequest(String operate) {
        this.operate = operate;
        this.params = new RequestParams();
        this.params.addFormDataPart("Sign", MD5Util.MD5("YOUR_SIGN_SECRET"));
        list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("Sign", MD5Util.MD5("YOUR_SIGN_SECRET")));
    }

    /**
     * Appends to list only, so params keeps just Sign. Repeated keys stay as separate pairs.
     */
    public void add(String key, String value) {
        list.add(new BasicNameValuePair(key, value));

    }
}
