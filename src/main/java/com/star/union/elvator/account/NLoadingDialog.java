/*
 * The SDK's loading dialog: a spinner on a transparent, untitled dialog window.
 */
package com.star.union.elvator.account;

import android.app.Dialog;
import android.content.Context;

import com.star.union.elvator.R;

public class NLoadingDialog extends Dialog {
    public NLoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.star_sdk_dialog_loading);
    }
}
