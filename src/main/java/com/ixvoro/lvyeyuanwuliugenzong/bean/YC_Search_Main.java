/*
 * Wraps a search result as a list of YC_Info_Main records; the list starts empty, so a search with
 * no results still gives a non-null list.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class YC_Search_Main {

    public YC_Search_Main() {
    }

    /**
     * 查询到的异常list
     */
    public List<YC_Info_Main> lstSub_A = new ArrayList<>();

}
