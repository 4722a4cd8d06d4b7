/*
 * Holds a reply's success flag and message text as strings, both null until set.
 */
package com.ixvoro.lvyeyuanwuliugenzong.message;

public class MessageResponse {
    public String success;
    public String message;
}
