/*
 * Holds one flow-search entry: document number, scan time and user, target outlet, count, remark,
 * and its list of scanned product lines.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 流向查询信息
 */
public class YX_LXSearch_Info {

    public YX_LXSearch_Info() {
    }

    /**
     * LX_No
     */
    public String LX_No = "";

    /**
     * 扫码时间
     */
    public String LX_ScanTime = "";

    /**
     * 扫码人
     */
    public String LX_ScanUser = "";

    /**
     * 扫码目标--网点ID
     */
    public String LX_TargetID = "";

    /**
     * 扫码目标--网点
     */
    public String LX_Target = "";

    /**
     * 数量
     */
    public String LX_Number = "";

    /**
     * 扫码产品列表
     */
    public List<YX_LXSearch_Sub> lstSubInfo = new ArrayList<>();

    /**
     * 物料码：产品实体类
     */
    public class YX_LXSearch_Sub {

        /**
         * YX_LXSearch_Sub is a non-static inner class, so this constructor needs an enclosing
         * YX_LXSearch_Info, as in info.new YX_LXSearch_Sub(). IsDelete starts at "0" while the
         * other fields start empty.
         */
        public YX_LXSearch_Sub() {
        }

        /**
         * 国标码
         */
        public String WLM = "";

        /**
         * 产品名称
         */
        public String ProductName = "";

        /**
         * 是否已删除
         */
        public String IsDelete = "0"; // 0-未删除，1-已删除
    }

    /**
     * 备注
     */
    public String Remark = "";

}
