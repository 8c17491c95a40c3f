/*
 * Declares an empty class with no fields or methods.
 */
package com.anchorfree.kaboom.core.pojo.response;

public class SendPostResponse {
}
