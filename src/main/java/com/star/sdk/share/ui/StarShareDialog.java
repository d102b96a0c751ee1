/*
 * A bottom-anchored share dialog that shows only the platform icons the caller asks for and passes
 * the tapped platform's name to a callback. createDialog must run before show, because it inflates
 * the layout, sizes it to the screen width and looks up the icon views that hideAllIcons and
 * showIcon toggle. Each show call hides all four icons, reveals those whose tags match, stores the
 * callback that the click listeners read, and opens the dialog unless the activity is finishing.
 */
package com.star.sdk.share.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.star.sdk.data.WebLogger;
import com.star.sdk.data.SharePlatformCallback;
import com.star.union.elvator.R;

import java.util.List;

public class StarShareDialog {
    private SharePlatformCallback callback;
    private Activity activity;
    private Display display;
    private Dialog dialog;
    private View contentView;
    private ImageView facebookView;
    private ImageView vkView;
    private ImageView twitterView;
    private ImageView tiktokView;

    public StarShareDialog( Activity activity) {
        this.activity = activity;
        WindowManager windowManager = (WindowManager) activity.
                getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    private void hideAllIcons(){
        facebookView.setVisibility(View.GONE);
        vkView.setVisibility(View.GONE);
        twitterView.setVisibility(View.GONE);
        tiktokView.setVisibility(View.GONE);
    }

    private void showIcon(String tag){
        // Tags match case-sensitively, so a tag such as "Facebook" reaches the default branch and
        // leaves every icon hidden.
        switch (tag){
            case "facebook":
                facebookView.setVisibility(View.VISIBLE);
                break;
            case "vk":
                vkView.setVisibility(View.VISIBLE);
                break;
            case "tiktok":
                tiktokView.setVisibility(View.VISIBLE);
                break;

            case "twitter":
                twitterView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initViews(){
        facebookView = contentView.findViewById(R.id.img_facebook);
        vkView = contentView.findViewById(R.id.img_vk);
        tiktokView = contentView.findViewById(R.id.img_tiktok);
        twitterView = contentView.findViewById(R.id.img_twitter);

        // Each listener reads the callback field at click time, so a later show call with a new
        // callback redirects clicks from these same views.
        facebookView.setOnClickListener(v -> callback.callback("facebook"));
        vkView.setOnClickListener(v -> callback.callback("vk"));
        tiktokView.setOnClickListener(v -> callback.callback("tiktok"));
        twitterView.setOnClickListener(v -> callback.callback("twitter"));
        contentView.findViewById(R.id.img_close).setOnClickListener(v -> dismiss());
    }

    private void showDialog(){
        // Showing a dialog on a finishing activity can fail for lack of a valid window token, so
        // the dialog stays closed in that case.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public StarShareDialog createDialog() {
        //获取Dialog布局
        contentView = LayoutInflater.from(activity).
                inflate(R.layout.dialog_share, null);
        //定义Dialog布局和参数
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.BOTTOM;
        // Gravity BOTTOM anchors the dialog window to the bottom edge of the screen.
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(contentView);

        //调整dialog背景大小
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        WebLogger.log("屏幕宽度：" + width);
        // The content spans the full screen width in pixels; the height follows the layout.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentParams);
        initViews();
        return this;
    }


    public void dismiss(){
        // The null check covers a dismiss call made before createDialog has built the dialog.
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * The tags list must not be null; an empty list opens the dialog with all four platform icons
     * hidden.
     */
    public void show(List<String> tags, SharePlatformCallback callback){
        this.callback = callback;
        // Hiding first clears icons left visible by an earlier show, so only the current tags stay
        // visible; a repeated tag just sets VISIBLE again.
        hideAllIcons();
        for (int i = 0, l = tags.size(); i < l; i++) {
            showIcon(tags.get(i));
        }
        showDialog();
    }

}
