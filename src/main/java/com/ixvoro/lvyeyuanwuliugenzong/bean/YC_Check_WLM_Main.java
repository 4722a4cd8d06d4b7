/*
 * Groups code-check results into three lists of YC_Check_WLM_Sub, for extra, normal and abnormal
 * codes. Each list starts empty, not null, so callers can add to it or iterate it at once.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

public class YC_Check_WLM_Main {

    public YC_Check_WLM_Main() {
    }

    /**
     * 多出物流码list
     */
    public List<YC_Check_WLM_Sub> lstSub_DJ = new ArrayList<>();

    /**
     * 正常物流码list
     */
    public List<YC_Check_WLM_Sub> lstSub_ZC = new ArrayList<>();

    /**
     * 异常物流码list
     */
    public List<YC_Check_WLM_Sub> lstSub_YC = new ArrayList<>();

}
