/*
 * Stand-in for the Facebook SDK's ShareDialog: opens Facebook's share screen for a link or photo
 * content; its result reaches the registered callback through the CallbackManager, success on
 * RESULT_OK, else a cancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    /** The request code of the share screen (0xface + 1). */
    private static final int SHARE_REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        if (callbackManager == null) {
            return;
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
        });
    }

    /** Link and photo content can be shown once the SDK is initialised. */
    public boolean canShow(Object content) {
        return FacebookSdk.isInitialized() && (content instanceof ShareLinkContent || content instanceof SharePhotoContent);
    }

    public void show(Object content) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE"), SHARE_REQUEST_CODE);
    }
}
