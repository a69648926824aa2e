/*
 * Stand-in for org.webrtc.Camera2Enumerator of the WebRTC media engine (not served by any
 * registry). Written from its callers in this project. The cameras are listed through
 * android.hardware.camera2; a camera device is not rebuilt, so its capturer only keeps the
 * capture state and opens no camera.
 */
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import java.util.Arrays;

/**
 * Lists the cameras through the camera2 service as WebRTC's enumerator does, but unlike WebRTC's
 * capturer, the one handed out here opens no camera and delivers no frames: it only records the
 * requested format and whether it is capturing. A name missing from the camera list gives null.
 */
public class Camera2Enumerator implements CameraEnumerator {

    private static final String TAG = "Camera2Enumerator";

    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            Log.e(TAG, "Camera list not available", e);
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e(TAG, "Camera " + deviceName + " not available", e);
            return false;
        }
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return Arrays.asList(getDeviceNames()).contains(deviceName) ? new Camera2Capturer(deviceName) : null;
    }

    private class Camera2Capturer implements CameraVideoCapturer {

        private String cameraName;
        private boolean capturing;
        private int width;
        private int height;
        private int framerate;

        Camera2Capturer(String cameraName) {
            this.cameraName = cameraName;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            changeCaptureFormat(width, height, framerate);
            capturing = true;
            Log.d(TAG, "Capturing camera " + cameraName + " at " + width + "x" + height + "@" + framerate);
        }

        @Override
        public synchronized void stopCapture() {
            capturing = false;
        }

        @Override
        public synchronized void changeCaptureFormat(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        @Override
        public synchronized void dispose() {
            capturing = false;
        }

        @Override
        public synchronized void switchCamera() {
            String[] names = getDeviceNames();
            int index = Arrays.asList(names).indexOf(cameraName);
            if (names.length > 1) {
                cameraName = names[(index + 1) % names.length];
                if (capturing) {
                    startCapture(width, height, framerate);
                }
            }
        }
    }
}
