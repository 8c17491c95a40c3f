/*
 * Builds a post's web address from its short link; for example, abc becomes HOST_ADDR/post/abc.
 */
package com.anchorfree.kaboom.util;

public class KaboomUrl {
    public static final String HOST_ADDR = "https://msg.kaboomit.com";
    public static String postFromShortlink(String shortlink) {
        return String.format("%s/post/%s", HOST_ADDR, shortlink);
    }
}
