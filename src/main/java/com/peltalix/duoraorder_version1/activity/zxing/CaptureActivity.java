/*
 * Scans product barcodes from the camera preview. onResume checks the camera permission and opens
 * the camera, and the preview starts once both the camera is open and the surface exists,
 * whichever happens second. Frames arrive one at a time through a one-shot preview callback. Each
 * frame is decoded as is and then rotated 90 degrees; a miss re-arms the callback for the next
 * frame. The first hit sets decoded, opens ResultActivity with the text and finishes. onPause
 * releases the camera, so it is reopened on every resume.
 */
package com.peltalix.duoraorder_version1.activity.zxing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：相机预览的每一帧交给 zxing 识别条码，识别出来后打开 ResultActivity（extra "resultString"）
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code that onRequestPermissionsResult matches to recognise its own camera request.
     */
    private static final int REQUEST_CAMERA = 1;

    private SurfaceView sv_capture;
    private Camera camera;
    private boolean hasSurface;        //预览的surface是否已创建
    private boolean permissionAsked;   //已申请过相机权限
    private boolean decoded;           //已识别出条码，不再处理后面的帧
    private MultiFormatReader reader;

    @Override
    public void initView() {
        setContentView(R.layout.activity_capture);
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText("扫一扫");
        sv_capture = (SurfaceView) findViewById(R.id.sv_capture);
    }

    @Override
    public void initData() {
        // 商品条码为主
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only these 1D formats are tried, so QR and other 2D codes are never reported.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39));
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    public void addListener() {
        sv_capture.getHolder().addCallback(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 the permission is granted at install time, so the runtime check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The permission dialog pauses and resumes this activity; the flag stops each resume
            // from asking again.
            if (!permissionAsked) {
                permissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            // The camera is not opened yet; after a grant, the following onResume passes the check
            // and reaches openCamera.
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 允许后 onResume 会打开相机
        if (requestCode == REQUEST_CAMERA && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "没有相机权限，无法扫描", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        try {
            // Camera.open() with no argument returns null when there is no back camera and throws
            // when the camera is in use; both cases end in the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        // This turns only the on-screen preview upright for portrait. Frame bytes in
        // onPreviewFrame keep the sensor orientation, which is why a rotated copy is also tried
        // there.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when supported; otherwise the default parameters are kept.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // The display must be set before startPreview. On IOException the preview never starts
            // and no frames arrive.
            camera.setPreviewDisplay(sv_capture.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        camera.startPreview();
        // A one-shot callback delivers a single frame and then clears itself, so at most one frame
        // is being decoded at a time.
        camera.setOneShotPreviewCallback(this);
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no further frame is requested from a camera that is
            // being released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Null marks the camera as closed; surfaceCreated and onPreviewFrame check it.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera can still be null here while permission is pending; openCamera then starts
        // the preview itself.
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; the camera is released in onPause.
        hasSurface = false;
    }

    /**
     * 预览帧（NV21，前 width*height 字节为亮度）。竖屏时条码在帧里是竖的，所以先按原样识别，不行再转90度识别
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops a frame that arrives after a code has already been found.
        if (decoded) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = decode(data, size.width, size.height);
        if (result == null) {
            // The rotated buffer swaps the sizes: a 640x480 frame is decoded as 480 wide and 640
            // high.
            result = decode(rotate(data, size.width, size.height), size.height, size.width);
        }
        if (result != null) {
            decoded = true;
            showResult(result.getText());
        } else if (this.camera != null) {
            this.camera.setOneShotPreviewCallback(this); //等下一帧
        }
    }

    private Result decode(byte[] data, int width, int height) {
        // Reads only the first width*height luminance bytes, uses the whole frame as the crop and
        // does not mirror it.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Clears the state that decodeWithState keeps between calls, so each attempt starts
            // fresh.
            reader.reset();
        }
    }

    //亮度顺时针转90度
    private byte[] rotate(byte[] data, int width, int height) {
        // Only luminance is rotated; the chroma bytes after it are dropped because the decoder
        // reads luminance only.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x,y) moves to row x, column height-1-y. With width 4 and height 3, (0,0)
                // goes to index 2, the top-right corner, and (3,2) goes to index 9, the
                // bottom-left corner.
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }

    //打开结果页，关闭扫描页
    private void showResult(String resultString) {
        Bundle bundle = new Bundle();
        bundle.putString("resultString", resultString);
        SwitchPageHelper.startOtherActivityInRight(this, ResultActivity.class, bundle);
        // Finishing keeps Back on the result page from returning to the scanner; onPause then
        // releases the camera.
        finish();
    }
}
