/*
 * Owns one back camera for a scanning screen: openDriver opens and configures it on a
 * SurfaceHolder, startPreview and stopPreview bracket the preview, and requestPreviewFrame asks
 * for exactly one frame to be posted to a Handler. Methods that touch the camera are synchronized
 * on the manager, while the preview callback reads previewHandler and cameraResolution without the
 * lock. Calls must go open, start, request frames, then stop and close; requests made while not
 * previewing are ignored.
 */
package com.snail.oa.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 照相机的打开、预览和取帧。预览帧按相机自身的横向方向交出，宽高为getCameraResolution()。
 */
public class CameraManager {

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The handler is copied to a local and the field cleared before sending, so one
            // request delivers at most one frame and the next frame needs a new
            // requestPreviewFrame.
            Handler handler = previewHandler;
            if (handler != null && cameraResolution != null) {
                // 每次请求只交出一帧
                previewHandler = null;
                handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * 打开后置相机并把预览输出到holder
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused, so openDriver can be called again for a new surface
        // without reopening.
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera.open() failed");
            }
        }
        try {
            theCamera.setPreviewDisplay(holder);
            Camera.Parameters parameters = theCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only where supported; otherwise the device's default focus
            // mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                theCamera.setParameters(parameters);
            }
            // The preview size is read and never changed here, so frame width and height follow
            // the camera's current setting.
            Camera.Size size = parameters.getPreviewSize();
            cameraResolution = new Point(size.width, size.height);
            // 竖屏显示
            theCamera.setDisplayOrientation(90);
        } catch (IOException | RuntimeException e) {
            // On any failure the camera is released so the device is not left held, the field is
            // cleared, and the original exception still reaches the caller.
            theCamera.release();
            camera = null;
            throw e;
        }
        camera = theCamera;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Stopping first clears the pending one-shot callback and handler before the camera is
            // released.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * 请求一帧预览，收到后以message发给handler: arg1宽, arg2高, obj为帧数据
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // A request while the camera is closed or not previewing is dropped, so the caller gets no
        // frame and no message.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }
}
