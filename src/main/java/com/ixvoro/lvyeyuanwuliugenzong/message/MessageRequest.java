/*
 * Collects an operation name and its form fields as key-value pairs, with no Sign entry added.
 */
package com.ixvoro.lvyeyuanwuliugenzong.message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageRequest {
    public String operate;
    public List<NameValuePair> list;

    public MessageRequest(String operate) {
        this.operate = operate;
        list = new ArrayList<NameValuePair>();
    }

    /**
     * Pairs keep call order, and repeated keys are not merged.
     */
    public void add(String key, String value) {
        list.add(new BasicNameValuePair(key, value));
    }
}
