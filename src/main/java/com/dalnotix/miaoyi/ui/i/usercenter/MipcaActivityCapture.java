/*
 * Scans a QR code from the camera preview. The camera opens only once the surface exists, each
 * preview frame goes through onPreviewFrame, and the first successful decode releases the camera,
 * sets the result and finishes. The camera is also released when the surface is destroyed and when
 * opening fails, and releaseCamera tolerates repeat calls because it clears the field.
 * previewWidth and previewHeight are captured when the camera opens and must match the frames that
 * decode reads.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dalnotix.miaoyi.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner: each camera preview frame goes to zxing; the first decoded text is returned with
 * RESULT_OK in the "result" extra.
 */
public class MipcaActivityCapture extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceHolder holder;
    private Camera camera;
    private int previewWidth, previewHeight;
    /**
     * One reader serves every frame; reset() after each attempt clears whatever the previous
     * decode left.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // Camera setup waits for surfaceCreated, because setPreviewDisplay needs a live surface.
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        openCamera();
    }

    private void openCamera() {
        try {
            camera = Camera.open();
            // Rotates only what is shown on screen, for a portrait screen; the frame bytes passed
            // to onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only where the device lists it; otherwise the default mode
            // stays.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read after setParameters so the size matches the frames that will arrive.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure shows a toast, releases whatever was opened and closes the screen
            // without setting a result, so the caller receives RESULT_CANCELED.
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            releaseCamera();
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Preview frames are NV21, whose first width*height bytes are the luminance. QR codes are
        // found at any rotation, so the portrait frame is not turned.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            // Throws a ReaderException when the frame holds no readable code, which leaves the
            // camera running.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Releasing before finish clears the preview callback, so no further frames arrive
            // while the activity closes.
            releaseCamera();
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // No readable code in this frame; wait for the next one.
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Frees the camera whenever the preview surface is torn down; the next surfaceCreated
        // opens it again.
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame reaches onPreviewFrame during stop
            // and release; setting the field to null then makes a second call do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
