/*
 * Scans QR codes from the camera preview. The camera opens in onResume and is released in onPause,
 * and the preview starts only once both the camera and the surface exist, whichever comes last.
 * onPreviewFrame hands at most one frame at a time to a single background thread for ZXing
 * decoding. A found text goes back to the UI thread, where onDecoded closes the camera and
 * finishes with the text and the caller's "callback" extra. The done flag then blocks further
 * frames and any reopening.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvolio.kbreqrp.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 扫一扫：相机预览，逐帧用 ZXing 识别二维码，识别到后带 data（内容）和 callback 返回 RESULT_OK
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera checks it to decide whether the
     * preview can start right away.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Preview size read when the camera opens; every frame is decoded with these dimensions.
     */
    private int previewWidth, previewHeight;
    /**
     * One reader is shared by all decodes; it is used only from the single decode thread and reset
     * after each frame.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Set while a frame is on the decode thread, and cleared when that frame yields no text so the
     * next frame can be taken.
     */
    private final AtomicBoolean decoding = new AtomicBoolean();
    private ExecutorService decodeExecutor;
    /**
     * Set once by onDecoded; after that, frames are ignored and openCamera does nothing.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.qr_activity_capture);
        holder = ((SurfaceView) findViewById(R.id.qr_preview)).getHolder();
        holder.addCallback(this);
        // A single thread keeps decodes strictly one after another, which the shared reader relies
        // on.
        decodeExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * 当前使用的相机（测试通过它送入预览帧）
     */
    public Camera getCamera() {
        return camera;
    }

    private void openCamera() {
        // Returns early if the camera is already open or a result was already delivered, so an
        // onResume after a scan does not reopen it.
        if (camera != null || done) return;
        try {
            // Camera.open throws when the camera is busy or not permitted, and can return null
            // when there is no back camera; both cases reach the toast and finish below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, R.string.qr_camera_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is applied only when the device lists it; otherwise the default
        // focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Parameters are read again so the size reflects what the camera actually holds.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // The 90-degree turn matches the portrait lock from onCreate. It rotates only the
        // on-screen preview, not the frame bytes given to the decoder.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (hasSurface) startPreview();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera == null) return;
        // The callback is removed before stopPreview and release, so no frame reaches
        // onPreviewFrame for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // Covers the case where the camera opened before the surface existed.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 每一帧（NV21）交给识别线程；上一帧还在识别时丢弃本帧
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // compareAndSet admits one frame until decoding is cleared. For example, at 30 frames per
        // second with a 100 ms decode, roughly two of every three frames are dropped.
        if (done || data == null || !decoding.compareAndSet(false, true)) return;
        // The size is copied into locals, so the task uses the dimensions current when this frame
        // arrived.
        final int width = previewWidth, height = previewHeight;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                if (text == null) {
                    // Only a failed decode clears the flag; after a success it stays set, so no
                    // more frames are queued while onDecoded runs.
                    decoding.set(false);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text);
                    }
                });
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The luminance source covers the whole frame from offset 0,0 without flipping. NV21
            // starts with the Y plane, which is the part it reads.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // reset runs in finally, so state from one attempt never carries into the next.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // Ignores a second result if one reaches the UI thread after the first.
        if (done) return;
        done = true;
        closeCamera();
        Intent result = new Intent();
        result.putExtra("data", text);
        // The caller's "callback" extra is returned unchanged alongside the decoded text.
        result.putExtra("callback", getIntent().getStringExtra("callback"));
        setResult(RESULT_OK, result);
        finish();
    }
}
