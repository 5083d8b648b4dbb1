/*
 * Each frame's pixels go through zxing's HybridBinarizer into QRCodeReader, and a frame with no
 * readable code is skipped. A decodeFormats set lacking QR_CODE makes every frame skip, and
 * supportVerticalCode is ignored.
 */
package com.king.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collection;

/**
 * Stand-in for ZXingLite's CaptureHelper: decodes frames with zxing's QR reader while decoding is on; a
 * result beeps and vibrates when asked, and without continuousScan stops decoding until restartPreviewAndDecode.
 */
public class CaptureHelper {
    private final CaptureActivity activity;
    private boolean playBeep, vibrate, continuousScan, decoding = true;
    private Collection<BarcodeFormat> formats;
    private ToneGenerator tone;

    CaptureHelper(CaptureActivity activity) {
        this.activity = activity;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> formats) {
        this.formats = formats;
        return this;
    }

    /** QR codes decode in any orientation already. */
    public CaptureHelper supportVerticalCode(boolean support) {
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public void restartPreviewAndDecode() {
        decoding = true;
    }

    @SuppressWarnings("deprecation")
    void decode(Bitmap frame) {
        if (!decoding || (formats != null && !formats.contains(BarcodeFormat.QR_CODE))) return;
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (ReaderException e) {
            return;
        }
        // With continuousScan on, decoding stays on and every later readable frame reports again.
        decoding = continuousScan;
        if (playBeep) {
            if (tone == null) tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (vibrate) ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        activity.onResultCallback(text);
    }
}
