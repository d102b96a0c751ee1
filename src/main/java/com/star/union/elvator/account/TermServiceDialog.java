/*
 * First consent dialog for MDA data, asking the user to accept the user agreement and privacy
 * policy. init, run from onCreate, sizes the dialog, wires both buttons and renders the linked
 * service text. Agreeing saves enable_mda as true and calls mdaResponse(1, 1) on every SDK
 * listener. Declining hands off to a reused SecondConfirmDialog when ElvaTorSDK asks for a
 * secondary popup; otherwise it saves enable_mda as false and calls mdaResponse(2, 1).
 */
package com.star.union.elvator.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.MDAResponse;
import com.star.union.elvator.R;
import com.star.union.network.utils.ElvaTorUtil;
import com.star.union.elvator.Utils.StringUtils;

public class TermServiceDialog extends Dialog {
    private MDAResponse mdaResponse;
    /**
     * Created lazily on the first decline and kept, so repeated declines reuse one instance.
     */
    private SecondConfirmDialog secondConfirmDialog;

    public TermServiceDialog(Context context) {
        super(context, R.style.starLoadingDialog);
    }

    private void init(final Context context) {
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.star_sdk_dialog_dma_layout);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if (width > height) {
            width = height - 150;
        } else {
            width -= 150;
        }
        // Square dialog whose side is the shorter screen side less 150 px, e.g. 2340x1080
        // landscape gives 930 by 930.
        lp.width = width;
        lp.height = width;
        getWindow().setAttributes(lp);
        findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before branching, so on this path the first dialog is gone before the
                // second one is shown.
                TermServiceDialog.this.dismiss();
                if (ElvaTorSDK.getInstance().isNeedSecondaryPopup()) {
                    if (secondConfirmDialog == null) {
                        secondConfirmDialog = new SecondConfirmDialog(context);
                    }
                    // The response is passed on every decline so the second dialog holds the
                    // latest value set here; the isShowing check keeps it from being shown twice.
                    secondConfirmDialog.setMDAResponse(mdaResponse);
                    if (!secondConfirmDialog.isShowing()) {
                        secondConfirmDialog.show();
                    }
                } else {
                    ElvaTorUtil.saveDataToSharedPreferences(context, "enable_mda", "false");
                    for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                        ElvaTorSDK.getInstance().getElvaTorListeners().get(i).mdaResponse(2, 1);
                    }
                }
            }
        });
        findViewById(R.id.txt_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TermServiceDialog.this.dismiss();
                ElvaTorUtil.saveDataToSharedPreferences(context, "enable_mda", "true");
                for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                    ElvaTorSDK.getInstance().getElvaTorListeners().get(i).mdaResponse(1, 1);
                }
            }
        });
        TextView detailTxt = findViewById(R.id.txt_service_detail);
        String userAgreement = "<a href=\"" + ElvaTorSDK.getInstance().getUserProtocol() + "\">" + context.getString(R.string.user_agreement) + "</a>";
        String userPrivacy = "<a href=\"" + ElvaTorSDK.getInstance().getPrivateProtocol() + "\">" + context.getString(R.string.user_privacy_policy) + "</a>";
        // Line breaks become <br/> so they survive HTML rendering, and String.format fills the
        // text with the agreement and privacy anchors in that order.
        String serviceInfo = getContext().getString(R.string.star_service_info).replace("\n", "<br/>");
        String htmlTxt = String.format(serviceInfo, userAgreement, userPrivacy);
        StringUtils.setLinkClick(context, htmlTxt, detailTxt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());
    }

    public void setMDAResponse(MDAResponse response) {
        mdaResponse = response;
    }

    public TermServiceDialog(Context context, int themeResId) {
        super(context);
    }
}
