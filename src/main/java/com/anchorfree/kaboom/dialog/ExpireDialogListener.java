/*
 * Receives the expiry options chosen when the expire dialog is confirmed.
 */
package com.anchorfree.kaboom.dialog;

import com.anchorfree.kaboom.util.ExpireOptions;

public interface ExpireDialogListener {
    void onOptionsChanged(ExpireOptions options);
}
