/*
 * Holds a list of WLGZ_Notice entries together with a separate total count, through plain getters
 * and setters; nothing here ties the count to the list's size.
 */
package com.ixvoro.lvyeyuanwuliugenzong.bean;

import java.util.List;

public class TzggBean {
    private List<WLGZ_Notice> result;
    private int totalcounts;

    public void setResult(List<WLGZ_Notice> result) {
        this.result = result;
    }

    public List<WLGZ_Notice> getResult() {
        return result;
    }

    public void setTotalcounts(int totalcounts) {
        this.totalcounts = totalcounts;
    }

    public int getTotalcounts() {
        return totalcounts;
    }
}
