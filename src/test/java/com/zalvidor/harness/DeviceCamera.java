package com.zalvidor.harness;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera under Robolectric, whose own camera hands an empty JPEG to the picture callback: a
 * picture taken here is a JPEG of what the lens sees, a plain grey frame of the picture size. Used by the
 * classes that declare it in their @Config shadows (the start command, the tests of the camera panel).
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    @RealObject
    private Camera mCamera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap frame = Bitmap.createBitmap(Math.max(size.width, 1), Math.max(size.height, 1), Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), mCamera);
        }
    }
}
