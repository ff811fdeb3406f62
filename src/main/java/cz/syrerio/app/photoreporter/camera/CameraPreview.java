/*
 * Drives the legacy android.hardware.Camera preview on a SurfaceView supplied by the activity,
 * acting as that surface's holder callback. The three-argument constructor registers this object
 * on the given view's holder. The surface callbacks then manage the camera: creation opens one
 * only if none was passed in, a change stops the preview, applies rotation for the current display
 * orientation and restarts it, and destruction unregisters and releases. The context must be a
 * PhotoReporterActivity, because surfaceChanged casts it.
 */
package cz.syrerio.app.photoreporter.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cz.syrerio.app.photoreporter.activity.PhotoReporterActivity;

import java.io.IOException;

import timber.log.Timber;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Context mContext;

    /**
     * Registers no holder callback, so none of the surface methods run for an instance built this
     * way.
     */
    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, Camera camera, SurfaceView cameraSurfaceView) {
        super(context);

        mContext = context;

        mCamera = camera;

        // The callback goes on the holder of the passed view, not this view's own; this object
        // serves only as the listener.
        mHolder = cameraSurfaceView.getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // When the activity already supplied a camera nothing starts here; the preview then
            // begins in surfaceChanged, which follows creation.
            if (mCamera == null) {
                // Camera.open() with no argument opens the first back-facing camera.
                mCamera = Camera.open();
                mCamera.setPreviewDisplay(surfaceHolder);
                mCamera.startPreview();
            }
        } catch (IOException ie) {
            Timber.d(ie);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Leaves the holder and releases the camera; on resume the activity opens a new camera
        // for a new preview.
        surfaceHolder.removeCallback(this);
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                // Clearing the field lets a later surfaceCreated open a fresh camera.
                mCamera = null;
            } catch (Exception e) {
                Timber.d(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Until the surface exists there is nothing to attach the preview to.
        if (mHolder.getSurface() == null) {
            return;
        }

        // stop preview before making changes
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            Timber.d(e);
        }

        // apply rotation for the current display orientation
        try {
            // If rotation setup throws, the activity restarts itself with its own Intent;
            // execution still falls through to restarting the preview on this camera.
            setRotationParams((PhotoReporterActivity) mContext);
        } catch (Exception e) {
            Timber.d(e);
            PhotoReporterActivity activity = (PhotoReporterActivity) mContext;
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }
        try {
            // start preview with new settings
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();

        } catch (Exception e) {
            Timber.d(e);
        }
    }

    private void setRotationParams(PhotoReporterActivity photoReporterActivity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Sensor orientation is read for camera id 0.
        Camera.getCameraInfo(0, info);
        int rotation = photoReporterActivity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                // Display orientation counters the screen rotation; for example, the natural
                // rotation ROTATION_0 turns the preview by 90 degrees.
                mCamera.setDisplayOrientation(90);
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                mCamera.setDisplayOrientation(0);
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                mCamera.setDisplayOrientation(270);
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                mCamera.setDisplayOrientation(180);
                break;
        }
        // Adding 360 keeps the value non-negative before the modulo. With a sensor orientation of
        // 90: ROTATION_0 gives 90, ROTATION_90 gives (90-90+360)%360 = 0, and ROTATION_270 gives
        // (90-270+360)%360 = 180.
        int result = (info.orientation - degrees + 360) % 360;

        Camera.Parameters parameters = mCamera.getParameters();
        // This rotation applies to captured pictures, not to the preview, which
        // setDisplayOrientation handled above.
        parameters.setRotation(result);
        mCamera.setParameters(parameters);
    }
}
