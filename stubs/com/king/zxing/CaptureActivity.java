package com.king.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for ZXingLite's CaptureActivity: shows getLayoutId(); with no camera here, camera frames are
 * handed in as Bitmaps through onFrame, and decoded text goes to onResultCallback.
 */
public abstract class CaptureActivity extends AppCompatActivity {
    private CaptureHelper captureHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        captureHelper = new CaptureHelper(this);
    }

    public abstract int getLayoutId();

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }

    public abstract boolean onResultCallback(String result);

    /** One camera frame. */
    public void onFrame(Bitmap frame) {
        captureHelper.decode(frame);
    }
}
