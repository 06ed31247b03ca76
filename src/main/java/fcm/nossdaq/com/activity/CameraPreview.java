/*
 * Opens the camera when its surface is created, streams the preview onto that surface, and
 * releases the camera when the surface is destroyed. The camera is held only between those two
 * callbacks, so another screen can open it once this surface is gone.
 */
package fcm.nossdaq.com.activity;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import fcm.nossdaq.com.util.Trace;

import java.io.IOException;

/**
 * The camera preview behind the AR screen. The screen adds it to its own holder as the callback.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open returns null when there is no back-facing camera; the surface then stays
        // blank.
        camera = Camera.open();
        if (camera == null)
            return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Trace.e(e);
            // Released on failure so that this view does not keep the camera locked.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The guard is needed because camera stays null when opening or starting the preview
        // failed.
        if (camera != null) {
            // The preview is stopped before release, in the order the camera requires.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
