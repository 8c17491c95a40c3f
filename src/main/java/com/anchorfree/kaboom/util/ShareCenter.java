/*
 * Starts the system's send chooser, the store page, or a clipboard copy with a short toast, all
 * through the context given to with(). Post actions first turn a shortlink into a full post
 * address through KaboomUrl, then share or copy that address. App actions build the store address
 * from the context's package name. An instance holds nothing but its context, and each with() call
 * makes a new one.
 */
package com.anchorfree.kaboom.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.anchorfree.kaboom.R;

/**
 * Starts the system's share, store and clipboard actions for a post link or for the app itself.
 */
public class ShareCenter {

    private Context context;

    private ShareCenter(Context context) {
        this.context = context;
    }

    public static ShareCenter with(Context context) {
        return new ShareCenter(context);
    }

    /**
     * Returns the send intent without starting it; its text is the full post address, not the bare
     * shortlink.
     */
    public Intent getSharePostIntent(String shortlink) {
        return getShareTextIntent(KaboomUrl.postFromShortlink(shortlink));
    }

    public void sharePost(String shortlink) {
        // Wrapping the intent in a chooser makes the system list the targets, with the given
        // title, rather than starting a single handler directly.
        context.startActivity(Intent.createChooser(getSharePostIntent(shortlink),
                context.getString(R.string.title_activity_secret_message_send)));
    }

    public void copyPost(String shortlink) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name),
                KaboomUrl.postFromShortlink(shortlink)));
        // The toast confirms the copy, because the clipboard change itself shows nothing on
        // screen.
        Toast.makeText(context, R.string.message_copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    public void shareApp() {
        context.startActivity(Intent.createChooser(
                getShareTextIntent(context.getString(R.string.share_app_text, getStoreUrl())),
                context.getString(R.string.nav_share_app)));
    }

    public void rateApp() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl())));
    }

    /**
     * Help lives on the app's store page.
     */
    public void helpYourself() {
        rateApp();
    }

    /**
     * Built from the context's package name, so rating, help and app sharing all open the same
     * store page.
     */
    private String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Plain text sent through EXTRA_TEXT can be taken by any app that accepts text/plain.
     */
    private Intent getShareTextIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
