/*
 * Runs a camera preview on a SurfaceView and decodes each frame until a QR code is read. The
 * camera is opened in onResume and released in onPause, while the surface arrives through the
 * holder callbacks. Either may come first, so both call startPreview, which starts only once both
 * exist. The first decoded text goes to QRResultActivity, and the screen then finishes.
 */
package com.star.union.starunion.scanner.app;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.star.union.elvator.R;
import com.star.union.network.utils.Logger;

import java.io.IOException;

/**
 * The camera screen that reads a login QR code: each preview frame is decoded with ZXing, and the
 * first code read opens QRResultActivity with its text.
 */
public class QRScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame; it is reset after each miss so no state carries into the next
     * frame.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceHolder holder;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, QRScannerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Throws when the camera is busy or missing; the screen then closes instead of showing
            // a blank preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Logger.e("camera unavailable", e);
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on pause so other apps can open the camera; the next onResume opens it again.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Logger.e("preview failed", e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        // Reads the first width times height bytes as luminance, the Y plane of the NV21 frames a
        // preview gives by default. For 640x480 that is 307200 bytes, with the crop window
        // covering the whole frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Stops further frames, so one code opens only one result screen.
            frameCamera.setPreviewCallback(null);
            QRResultActivity.start(this, text);
            finish();
        } catch (ReaderException notACode) {
            reader.reset();
        }
    }
}
