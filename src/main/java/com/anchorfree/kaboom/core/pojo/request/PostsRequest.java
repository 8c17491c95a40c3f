/*
 * Holds three string constants, outbox, inbox and all, and nothing else.
 */
package com.anchorfree.kaboom.core.pojo.request;

public class PostsRequest {

    public static final String OUTBOX = "outbox";
    public static final String INBOX = "inbox";
    public static final String ALL = "all";

}
