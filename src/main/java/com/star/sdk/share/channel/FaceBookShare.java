/*
 * Shares a photo, video or link to Facebook from an Activity and reports the outcome through a
 * ShareCallback. The constructor sets up the SDK, a ShareApi and a ShareDialog. share checks the
 * path and dispatches by type, and each show method registers shareCallback before it shows the
 * dialog. Result codes are 0, 802 and -3 from the dialog callback, -2 for an empty path, -4 when
 * AppUtils.a is false, and -9 when the dialog cannot show. The host must forward onActivityResult,
 * or dialog results never arrive.
 */
package com.star.sdk.share.channel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.share.widget.ShareDialog;
import com.star.sdk.data.AppUtils;
import com.star.sdk.data.CredentialType;
import com.star.sdk.data.FacebookCallback;
import com.star.sdk.data.FacebookException;
import com.star.sdk.data.FacebookSdk;
import com.star.sdk.data.Logger2;
import com.star.sdk.data.ShareApi;
import com.star.sdk.data.ShareCallback;
import com.star.sdk.data.ShareLinkContent;
import com.star.sdk.data.SharePhoto;
import com.star.sdk.data.SharePhotoContent;
import com.star.sdk.data.ShareVideo;
import com.star.sdk.data.ShareVideoContent;

import java.io.File;
import java.util.List;

public class FaceBookShare {

    private Activity activity;
    private ShareApi shareApi;
    private ShareDialog shareDialog;
    private ShareCallback callback;
    /**
     * This package name is passed to AppUtils.a, matched against running process names, and
     * launched before the photo retry.
     */
    private String facebookPackage = "com.facebook.katana";
    /**
     * Posts to the looper of the thread that constructs this object; it carries the delayed photo
     * retry.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public FaceBookShare(Activity activity) {
        this.activity = activity;
        initShare();
    }

    /**
     * Field initializers run before the constructor body, so this callback exists before any
     * dialog registers it. Each branch reports only if a listener has been set.
     */
    private FacebookCallback shareCallback = new FacebookCallback() {
        @Override
        public void onCancel() {
            Logger2.a("FaceBook-取消分享");
            if (callback != null) {
                callback.result(802, "FaceBook-取消分享");
            }
        }

        @Override
        public void onError(FacebookException e) {
            Logger2.a("FaceBook-分享异常e:" + e);
            if (callback != null) {
                callback.result(-3, "分享异常：" + e.getMessage());
            }
        }

        @Override
        public void onSuccess(Object o) {
            Logger2.a("FaceBook-分享结果：" + o);
            if (callback != null) {
                callback.result(0, null);
            }
        }
    };

    private void initShare() {
        FacebookSdk.O(activity);
        shareApi = ShareApi.b.a();
        shareDialog = new ShareDialog(activity);
    }

    public void setShareListener(ShareCallback listener) {
        this.callback = listener;
    }

    /**
     * 分享
     * @param type 0图片 1视频 2链接 3应用
     */
    public void share(int type, String path, String message) {
        // A null or empty path is rejected with -2 for every type except 3, which never uses the
        // path.
        if (TextUtils.isEmpty(path) && 3 != type) {
            if (callback != null) {
                callback.result(-2, "分享的地址不能为null");
            }
            return;
        }
        // Cancels any photo retry still queued from an earlier call, so a stale dialog cannot
        // appear after this share.
        handler.removeCallbacksAndMessages(null);
        // Type values other than 0 to 3 fall through with no dialog and no callback.
        if (type == 0) {
            sharePhoto(path, message);
        } else if (type == 1) {
            shareVideo(path, message);
        } else if (type == 2) {
            shareLink(path, message);
        } else if (type == 3) {
            shareLink("https://", message);
        }
    }

    private void shareLink(String linkUrl, String context) {
        Logger2.a("FaceBook分享-链接-linkUrl:" + linkUrl);
        ShareLinkContent shareContent = new ShareLinkContent.a()
                .h(Uri.parse(linkUrl))
                .m(new CredentialType.a()
                        .e(context)
                        .a())
                .n();

        // Link content goes through showShareVideoDialog, which only logs when the dialog cannot
        // show, so a link share never reports -9.
        showShareVideoDialog(shareContent);
    }

    private void sharePhoto(String imgPath, String context) {
        Logger2.a("FaceBook分享-图片-imgPath:" + imgPath);
        // The share stops with -4 when AppUtils.a is false for facebookPackage; the link path
        // makes no such check.
        if (AppUtils.a(activity, facebookPackage) == false) {
            if (callback != null) {
                callback.result(-4, "未安装FaceBook应用");
            }
            return;
        }
        // decodeFile returns null for a missing or unreadable file, and that null is passed to the
        // photo builder unchanged.
        Bitmap image = BitmapFactory.decodeFile(imgPath);
        SharePhoto photo = new SharePhoto.a().k(image).d();
        SharePhotoContent content = new SharePhotoContent.a()
                .n(photo)
            .m(new CredentialType.a()
                .e(context)
                .a())
                .p();

        showSharePhotoDialog(content, false);
    }

    /**
     * FB应用未启动时先启动它，再重试创建分享对话框
     */
    private void launchAppAndRetry(SharePhotoContent content) {
        // The process check and launch run only when AppUtils.a is true, but the retry is
        // scheduled either way.
        if (AppUtils.a(activity, facebookPackage)) {
            try {
                ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

                boolean app_runing = false;
                List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
                // A null process list throws inside the try; the exception is logged and the retry
                // below still runs.
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.processName.equals(facebookPackage)) {
                        app_runing = true;
                        break;
                    }
                }
                Logger2.a("FB应用是否被启动：" + app_runing);
                if (false == app_runing) {
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(facebookPackage);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                Logger2.a("检测FB是否启动异常：" + e);
            }
        }
        // After 100 ms the dialog is tried again with isRetry true, so a second failure reports -9
        // instead of looping.
        handler.postDelayed(() -> {
            Logger2.a("准备重试创建分享对话框");
            showSharePhotoDialog(content, true);
        }, 100);

    }

    private void shareVideo(String videPath, String context) {
        Logger2.a("FaceBook分享-视频-videPath:" + videPath);
        if (AppUtils.a(activity, facebookPackage) == false) {
            if (callback != null) {
                callback.result(-4, "未安装FaceBook应用");
            }
            return;
        }

        File f = new File(videPath);
        // A missing video file ends the call silently, with no dialog and no callback.
        if (f.exists()) {
            Uri uri = Uri.fromFile(f);
            ShareVideo shareVideo = new ShareVideo.a()
                    .h(uri)
                    .d();

            ShareVideoContent shareContent = new ShareVideoContent.a()
                    .s(shareVideo)
                    .m(new CredentialType.a()
                        .e(context)
                        .a())
                    .n();

            showVideoFileDialog(shareContent);
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, so shareApi sees only 64207.
        if (requestCode == 64207) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }



    private void showSharePhotoDialog(SharePhotoContent content, boolean isRetry) {
        // The callback is registered again on every show, before canShow is checked.
        shareDialog.registerCallback(shareApi, shareCallback);
        boolean canShow = ShareDialog.canShow(SharePhotoContent.class);
        Logger2.a("分享对话框创建--SharePhotoContent--canShow："  + canShow + ">>>isRetry:" + isRetry);
        if (canShow) {
            shareDialog.show(content);
        } else {
            // The first failure hands off to launchAppAndRetry and returns without a result; only
            // a failure on the retry reaches the callback, with -9.
            if (isRetry == false) {
                launchAppAndRetry(content);
                return;
            }
            if (callback != null) {
                callback.result(-9, "创建FaceBook 分享弹窗失败");
            }
        }

    }

    private void showVideoFileDialog(ShareVideoContent content) {
        shareDialog.registerCallback(shareApi, shareCallback);
        boolean canShow = ShareDialog.canShow(ShareVideoContent.class);
        if (canShow) {
            shareDialog.show(content);
        } else {
            Logger2.a("分享对话框创建失败--ShareVideoContent");
            if (callback != null) {
                callback.result(-9, "创建FaceBook 分享弹窗失败");
            }
        }
    }

    private void showShareVideoDialog(ShareLinkContent content) {
        shareDialog.registerCallback(shareApi, shareCallback);
        boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
        if (canShow) {
            shareDialog.show(content);
        } else {
            Logger2.a("分享对话框创建失败--ShareVideoContent");
        }
    }
}
