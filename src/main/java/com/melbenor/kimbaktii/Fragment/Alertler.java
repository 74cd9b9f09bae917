/*
 * Holds static dialog builders that need only an Activity. Each dialog is shown at once and
 * returned, so the caller can keep it or dismiss it.
 */
package com.melbenor.kimbaktii.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.melbenor.kimbaktii.R;
import com.melbenor.kimbaktii.models.User;

public class Alertler {

    /** Lists the items on sale; the chosen one becomes the BUY_CREDIT_ID that "buy credit" buys. */
    public static Dialog loadBuyItem(final Activity activity) {
        final String[] items = activity.getResources().getStringArray(R.array.buyItems);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh User for the row with status OK is loaded when the item is tapped, and
                // the item's text itself is what gets stored. Example: which = 1 stores the second
                // entry of R.array.buyItems.
                new User(activity, "status", String.valueOf(User.status_OK)).setAyar(User.BUY_CREDIT_ID, items[which]);
            }
        });
        return alertDialog.show();
    }
}
