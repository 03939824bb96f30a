/*
 * Runs a scan loop between the main thread and a private decode thread. The constructor starts the
 * thread, starts the preview and asks the camera for one frame addressed to the decode thread's
 * handler; that handler rotates the frame to portrait, crops it to the fragment's rectangle, runs
 * ZXing and posts success or failure back here. A failure asks for the next frame at once, while a
 * success pauses the loop and hands the result to the fragment until restart_preview arrives.
 * quitSynchronously stops the preview, ends the decode thread and drops replies still queued.
 */
package com.snail.oa.zxing.util;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.fragment.ScanCodeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.snail.oa.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 扫码界面的消息处理: 在解码线程里解预览帧，结果在主线程交给ScanCodeFragment.handleDecode
 */
public class CaptureActivityHandler extends Handler {

    /** 解码模式，可相加: 条形码、二维码 */
    public static final int BARCODE_MODE = 0x100;
    /**
     * The two flags are distinct bits, so BARCODE_MODE | QRCODE_MODE (0x300) enables both sets,
     * and a mode with neither bit puts no formats in the hint.
     */
    public static final int QRCODE_MODE = 0x200;

    /**
     * Message codes used only inside this class; restart_preview uses an R.id value instead, so it
     * can be sent from outside.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int QUIT = 4;

    /**
     * PREVIEW means a frame request or decode is outstanding, SUCCESS means the loop is paused
     * awaiting a restart, DONE means quit; only SUCCESS lets restartPreviewAndDecode issue a new
     * request.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanCodeFragment fragment;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(ScanCodeFragment fragment, CameraManager cameraManager, int decodeMode) {
        this.fragment = fragment;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(decodeMode);
        decodeThread.start();
        // Starting in SUCCESS is what lets the first restartPreviewAndDecode issue the initial
        // frame request.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE_SUCCEEDED) {
            state = State.SUCCESS;
            // The state stays SUCCESS after a result, so no further frames are requested until
            // restart_preview arrives.
            fragment.handleDecode((Result) message.obj, message.getData());
        } else if (message.what == DECODE_FAILED) {
            // 没解出来，取下一帧
            state = State.PREVIEW;
            // Each failure requests exactly one more frame, so decoding runs one frame at a time
            // until a code is found.
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // QUIT goes to the back of the decode thread's queue, after any DECODE already there; the
        // join waits at most 500 ms and then continues regardless.
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Results posted before the thread stopped are discarded so nothing reaches the fragment
        // after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
        }
    }

    private class DecodeThread extends Thread {

        /**
         * The latch makes getHandler block any caller until run has created the handler on the
         * decode thread's own Looper.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        private Handler handler;

        DecodeThread(int decodeMode) {
            List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
            // Each set bit appends its formats; the list is handed to ZXing as the formats it may
            // try.
            if ((decodeMode & BARCODE_MODE) != 0) {
                formats.add(BarcodeFormat.UPC_A);
                formats.add(BarcodeFormat.UPC_E);
                formats.add(BarcodeFormat.EAN_13);
                formats.add(BarcodeFormat.EAN_8);
                formats.add(BarcodeFormat.CODE_39);
                formats.add(BarcodeFormat.CODE_93);
                formats.add(BarcodeFormat.CODE_128);
                formats.add(BarcodeFormat.ITF);
                formats.add(BarcodeFormat.CODABAR);
            }
            if ((decodeMode & QRCODE_MODE) != 0) {
                formats.add(BarcodeFormat.QR_CODE);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            // Text inside codes is read as UTF-8.
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        }

        Handler getHandler() {
            try {
                // If interrupted while waiting, whatever handler is set so far is returned,
                // possibly null.
                handlerInitLatch.await();
            } catch (InterruptedException e) {
                // continue
            }
            return handler;
        }

        @Override
        public void run() {
            // The handler must be built after Looper.prepare so it binds to this thread's queue,
            // and countDown comes only after that so waiting callers get a ready handler.
            Looper.prepare();
            handler = new DecodeHandler(hints);
            handlerInitLatch.countDown();
            Looper.loop();
        }
    }

    private class DecodeHandler extends Handler {

        private final MultiFormatReader multiFormatReader = new MultiFormatReader();
        private boolean running = true;

        DecodeHandler(Map<DecodeHintType, Object> hints) {
            multiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            // After QUIT, any message still queued is ignored.
            if (!running) {
                return;
            }
            if (message.what == DECODE) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == QUIT) {
                running = false;
                Looper.myLooper().quit();
            }
        }

        /**
         * 帧为相机横向的YUV数据(前width*height字节为亮度)，先转成竖向，再在裁剪区域里解码
         */
        private void decode(byte[] data, int width, int height) {
            Result rawResult = null;
            try {
                // Only the first width*height bytes, the luminance plane, are rotated; the chroma
                // part is dropped. The turn is 90 degrees clockwise: source pixel (x, y) lands at
                // row x, column height-1-y of a height-wide image, so with width 4 and height 2
                // source (0,0) goes to index 1 and (0,1) to index 0.
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                // After rotation the frame is height wide and width tall, e.g. 480 by 640 for a
                // 640 by 480 preview.
                int portraitWidth = height;
                int portraitHeight = width;
                Rect rect = new Rect(0, 0, portraitWidth, portraitHeight);
                Rect crop = fragment.getCropRect();
                // intersect clips rect to the crop in place and returns false when they do not
                // overlap; with no crop, no overlap or an empty result the whole frame is decoded.
                if (crop == null || !rect.intersect(crop) || rect.isEmpty()) {
                    rect.set(0, 0, portraitWidth, portraitHeight);
                }
                // The final false means no horizontal mirroring; the crop offsets lie inside the
                // rotated frame because rect was intersected with its bounds.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, portraitWidth,
                        portraitHeight, rect.left, rect.top, rect.width(), rect.height(), false);
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // reset runs after every attempt, found or not, so state from this frame does not
                // carry into the next.
                multiFormatReader.reset();
            }
            // Every DECODE ends in exactly one reply, a RuntimeException included as failure, so
            // the main thread always learns whether to ask for the next frame.
            if (rawResult != null) {
                Message.obtain(CaptureActivityHandler.this, DECODE_SUCCEEDED, rawResult).sendToTarget();
            } else {
                Message.obtain(CaptureActivityHandler.this, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
