/*
 * Holds one share-dialog entry: a label, an icon and the destination it sends to, built from ready
 * values or from string and drawable resources resolved through a Context.
 */
package com.anchorfree.kaboom.view.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.anchorfree.kaboom.view.ShareDialogView;

public class Action {

    public String name;
    public Drawable drawable;
    public ShareDialogView.Destination dest;
    /**
     * Neither constructor sets this, so it stays null until assigned directly.
     */
    public String appId;

    public Action(String name, Drawable drawable, ShareDialogView.Destination dest) {
        this.name = name;
        this.drawable = drawable;
        this.dest = dest;
    }

    /**
     * Resolves both resource ids against the given context, then delegates to the value
     * constructor.
     */
    public Action(Context context, @StringRes int resName, @DrawableRes int resImage, ShareDialogView.Destination dest) {
        this(context.getString(resName),
                ContextCompat.getDrawable(context, resImage),
                dest);
    }

}
