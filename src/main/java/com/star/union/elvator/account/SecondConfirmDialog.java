/*
 * Second-step consent dialog for MDA data, shown by TermServiceDialog when the user declines and
 * the SDK asks for a secondary popup. Sizing, buttons and the linked agreement text are all set up
 * in init, which onCreate runs on first show. Either button dismisses the dialog and then notifies
 * every registered SDK listener with mdaResponse(choice, 2), where the choice is 1 for agree and 2
 * for cancel. Only agreeing writes enable_mda to shared preferences.
 */
package com.star.union.elvator.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.entity.response.MDAResponse;
import com.star.union.elvator.R;
import com.star.union.network.utils.ElvaTorUtil;
import com.star.union.elvator.Utils.StringUtils;

public class SecondConfirmDialog extends Dialog {
    private MDAResponse mdaResponse;

    public SecondConfirmDialog(Context context) {
        super(context, R.style.starLoadingDialog);
    }

    private void init(final Context context) {
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.star_sdk_dialog_second_layout);
        // Width is the shorter screen side less 150 px, so a 1080x2340 portrait screen and a
        // 2340x1080 landscape screen both give 930 and the dialog fits either orientation; height
        // wraps the content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if (width > height) {
            width = height - 150;
        } else {
            width -= 150;
        }
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        findViewById(R.id.txt_cancel).setOnClickListener(view -> {
            this.dismiss();
            // Cancel stores no preference here, unlike the first dialog's direct decline path, and
            // reports stage 2 to each listener in list order.
            for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                ElvaTorSDK.getInstance().getElvaTorListeners().get(i).mdaResponse(2, 2);
            }
        });
        findViewById(R.id.txt_agree).setOnClickListener(view -> {
            this.dismiss();
            ElvaTorUtil.saveDataToSharedPreferences(context, "enable_mda", "true");
            for (int i = 0; i < ElvaTorSDK.getInstance().getElvaTorListeners().size(); i++) {
                ElvaTorSDK.getInstance().getElvaTorListeners().get(i).mdaResponse(1, 2);
            }
        });
        TextView detailTxt = findViewById(R.id.txt_content);

        // Both links are HTML anchors around localized titles; they are substituted into the tips
        // string and rendered as clickable text by StringUtils.setLinkClick.
        String userAgreement = "<a href=\"" + ElvaTorSDK.getInstance().getUserProtocol() + "\"> " + context.getString(R.string.user_agreement) + "</a>";
        String userPrivacy = "<a href=\"" + ElvaTorSDK.getInstance().getPrivateProtocol() + "\">" + context.getString(R.string.user_privacy_policy) + "</a>";
        String serviceInfo = context.getString(R.string.star_second_tips).replace("\n", "<br/>");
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

    public SecondConfirmDialog(Context context, int themeResId) {
        super(context);
    }
}
