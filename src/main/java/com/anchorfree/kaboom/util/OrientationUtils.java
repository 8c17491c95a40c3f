/*
 * Computes the rotation, in degrees, for a camera and a screen orientation, then adds a rotation
 * supplied by the caller. The single static method reads the camera's sensor orientation through
 * Camera.getCameraInfo and picks a base angle from a table. The table is keyed by which facing
 * constant the camera id equals and, for the front camera, by the sensor orientation. It then adds
 * the extra rotation and reduces the sum with %. No state is kept apart from the logger.
 */
package com.anchorfree.kaboom.util;

import android.hardware.Camera;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrientationUtils {

    private static final Logger logger = LoggerFactory.getLogger(OrientationUtils.class);

    /**
     * The id itself, not info.facing, is compared with CAMERA_FACING_BACK and CAMERA_FACING_FRONT
     * to choose the branch. Any other id returns additionalRot % 360.
     */
    public static int calculateRotation(int currentCameraId, OrientationManager.ScreenOrientation currentOrientation, int additionalRot) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, info);

        int rotation = 0;

        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // A 270-degree back sensor only gets a log line here. The back-camera table below is
            // the same whatever the sensor orientation.
            if (info.orientation == 270) {
                logger.debug("This weird cam (270 deg) needs to be treated as a reversed.");
            }
            if (currentOrientation == OrientationManager.ScreenOrientation.PORTRAIT) {
                rotation = 0;
            } else if (currentOrientation == OrientationManager.ScreenOrientation.LANDSCAPE) {
                rotation = -90;
            } else if (currentOrientation == OrientationManager.ScreenOrientation.REVERSED_LANDSCAPE) {
                rotation = 90;
            } else if (currentOrientation == OrientationManager.ScreenOrientation.REVERSED_PORTRAIT) {
                rotation = 180;
            }
        } else if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front sensor at 90 and one at 270 map the same screen orientations to different
            // angles. A front sensor at any other angle leaves the base at 0.
            if (info.orientation == 90) {
                if (currentOrientation == OrientationManager.ScreenOrientation.PORTRAIT) {
                    rotation = 0;
                } else if (currentOrientation == OrientationManager.ScreenOrientation.LANDSCAPE) {
                    rotation = 90;
                } else if (currentOrientation == OrientationManager.ScreenOrientation.REVERSED_LANDSCAPE) {
                    rotation = -90;
                } else if (currentOrientation == OrientationManager.ScreenOrientation.REVERSED_PORTRAIT) {
                    rotation = 180;
                }
            } else if (info.orientation == 270) {
                if (currentOrientation == OrientationManager.ScreenOrientation.PORTRAIT) {
                    rotation = 180;
                } else if (currentOrientation == OrientationManager.ScreenOrientation.LANDSCAPE) {
                    rotation = -90;
                } else if (currentOrientation == OrientationManager.ScreenOrientation.REVERSED_LANDSCAPE) {
                    rotation = 90;
                } else if (currentOrientation == OrientationManager.ScreenOrientation.REVERSED_PORTRAIT) {
                    rotation = 0;
                }
            }
        }

        // Java's % keeps the sign of the sum, so the result lies between -359 and 359. For
        // example, a back camera in LANDSCAPE with additionalRot 0 gives -90, and
        // REVERSED_PORTRAIT (180) with additionalRot 270 gives 450 % 360 = 90.
        return (rotation + additionalRot) % 360;
    }
}
