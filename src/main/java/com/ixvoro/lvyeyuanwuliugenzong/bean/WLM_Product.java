/*
 * Maps a WLM code to a product ID and name; all three public strings start empty, never null.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

/**
 * 物料码：产品实体类
 */
public class WLM_Product{

    public WLM_Product() {
    }

    /**
     * WLM
     */
    public String WLM = "";

    /**
     * 产品ID
     */
    public String ProductID = "";

    /**
     * 产品名称
     */
    public String ProductName = "";

}
