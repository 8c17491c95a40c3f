/*
 * Carries a result code string and turns the four known codes into localized messages from app
 * resources; PostItemResponse extends it to add a post.
 */
package com.anchorfree.kaboom.core.pojo.response;

import android.content.Context;

import com.anchorfree.kaboom.R;

public class BasicResponse {

    public static final String TIME_EXCEED = "TIME_EXCEED";
    public static final String VIEW_EXCEED = "VIEW_EXCEED";
    public static final String NOT_FOUND = "NOT_FOUND";
    public static final String DELETED = "DELETED";

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "BasicResponse{" +
                "result='" + result + '\'' +
                '}';
    }

    public String getResultExplained(Context context) {
        // Unknown codes, including null, fall through unchanged, so the caller may get the raw
        // code or null back.
        String text = result;

        if (TIME_EXCEED.equals(result)) {
            text = context.getString(R.string.post_is_expired);
        } else if (DELETED.equals(result)) {
            text = context.getString(R.string.post_is_deleted);
        } else if (NOT_FOUND.equals(result)) {
            text = context.getString(R.string.post_404);
        } else if (VIEW_EXCEED.equals(result)) {
            text = context.getString(R.string.post_exceed);
        }

        return text;
    }

    /**
     * Only TIME_EXCEED counts as expired; VIEW_EXCEED, DELETED and NOT_FOUND all return false
     * here.
     */
    public boolean isExpired() {
        return TIME_EXCEED.equals(result);
    }
}
