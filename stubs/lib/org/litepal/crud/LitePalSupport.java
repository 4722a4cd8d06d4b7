/*
 * Stand-in for LitePal's record base class org.litepal.crud.LitePalSupport (the 2.x API), which
 * no registry reachable here serves. Written from the app's callers: save() and delete().
 */
package org.litepal.crud;

import org.litepal.LitePal;

/** Base class of a stored record; its row id is kept here (0 = not stored yet). */
public class LitePalSupport {

    private long id;

    /** Inserts the record, or updates its row if it was stored before. */
    public boolean save() {
        return LitePal.save(this);
    }

    /** Deletes the record's row; returns the number of rows deleted. */
    public int delete() {
        if (id <= 0) {
            return 0;
        }
        int rows = LitePal.deleteAll(getClass(), "id=?", String.valueOf(id));
        id = 0;
        return rows;
    }
}
