/*
 * Shows the result of a scanned QR code and lets the user confirm an authorization request built
 * from it. The scanned text arrives as an intent extra and is AES-decrypted in initData, and the
 * result is kept in scanNo. A non-empty result reveals the confirm layout, while an empty result
 * or a failed decryption shows only the tips text. Confirming sends scanNo with the ThirdQr fields
 * through the SDK's qrAuthorizer call, guarded by the submitting flag and a loading dialog.
 */
package com.star.union.starunion.scanner.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.star.union.network.ElvaTorSDK;
import com.star.union.network.ErrorCode;
import com.star.union.network.entity.request.QrAuthorizerRq;
import com.star.union.network.utils.Logger;
import com.star.union.elvator.R;
import com.star.union.elvator.account.NLoadingDialog;
import com.star.union.starunion.scanner.utils.AESUtil;
import com.star.union.starunion.scanner.utils.ImmersionBarUtils;
import com.star.union.starunion.scanner.utils.ToastUtils;
import com.star.union.starunion.third.ThirdQr;

/**
 * @Description: 扫码结果界面
 */
public class QRResultActivity extends AppCompatActivity {
    /**
     * Set from the decrypted payload in initData and stays null if decryption throws.
     */
    private String scanNo;
    private NLoadingDialog loading;
    /**
     * True from a confirm tap until the server callback arrives, so repeated taps send only one
     * request.
     */
    private boolean submitting;

    /**
     * The raw scanned text is passed under the "qrResult" key that initData reads back.
     */
    public static void start(Activity activity, String qrResult) {
        Intent intent = new Intent(activity, QRResultActivity.class);
        intent.putExtra("qrResult", qrResult);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBarUtils.setStatusBarColor(this, R.color.star_white);
        setContentView(R.layout.act_qr_result);
        loading = new NLoadingDialog(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first event of a held back key. The screen closes
        // and the scanner reopens, and returning true skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            QRScannerActivity.start(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        findViewById(R.id.img_back).setOnClickListener(view -> {
            finish();
            QRScannerActivity.start(this);
        });
        // Cancel only closes this screen, unlike back, which also restarts the scanner.
        findViewById(R.id.tv_cancel).setOnClickListener(view -> QRResultActivity.this.finish());
        findViewById(R.id.tv_confirm).setOnClickListener(view -> submit());
    }

    private void initData() {
        TextView tvTips = findViewById(R.id.tv_tips);
        try {
            String decrypt = AESUtil.aesDecrypt(getIntent().getStringExtra("qrResult"));
            Logger.d("AES解码后：" + decrypt);
            scanNo = decrypt;
            //解密结果不为空则展示授权界面，否则展示提示
            if (!TextUtils.isEmpty(decrypt)) {
                tvTips.setVisibility(View.GONE);
                findViewById(R.id.layout_root).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            } else {
                tvTips.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A decryption error is handled like an empty result, so only the tips are shown.
            tvTips.setVisibility(View.VISIBLE);
        }
    }

    private void submit() {
        if (submitting) return;
        submitting = true;
        loadingShow();
        QrAuthorizerRq request = new QrAuthorizerRq(ThirdQr.appId, ThirdQr.gameId, ThirdQr.gameAccountId, ThirdQr.nickName, ThirdQr.roleId, scanNo);
        ElvaTorSDK.getInstance().qrAuthorizer(request, (code, msg) -> {
            // Cleared before the result check so that confirm can be tapped again after a failure.
            submitting = false;
            loadingDismiss();
            if (ErrorCode.Server.SUCCESS.code == code) {
                finish();
            } else {
                ToastUtils.showToast(QRResultActivity.this, getString(R.string.star_authorizationFailure));
            }
        });
    }


    private void loadingShow() {
        // Does not show the dialog once the activity is finishing.
        if (!isFinishing() && !loading.isShowing()) {
            loading.show();
        }
    }

    private void loadingDismiss() {
        // Also called from onDestroy, so the dialog is not left open over a destroyed activity.
        if (loading.isShowing()) {
            loading.dismiss();
        }
    }
}
