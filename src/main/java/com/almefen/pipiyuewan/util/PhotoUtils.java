/*
 * Gets one photo for the caller: picked from the gallery (request 4) or taken with the camera
 * (request 2), then cropped square here and scaled down to the size the caller gives. The caller
 * forwards these request codes from onActivityResult; the result comes back as a file Uri through
 * OnPhotoResultListener, a cancel through onPhotoCancel. No outside crop app is started, so the
 * picture arrives on the request code that started the pick. Several pictures at once are picked
 * with request 50000, whose result the caller reads itself (PictureSelector.obtainMultipleResult).
 */
package com.almefen.pipiyuewan.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtils {
    private static final String TAG = "PhotoUtils";
    public static final int REQUEST_TAKE_PICTURE = 2;
    public static final int REQUEST_SELECT_PICTURE = 4;
    public static final int REQUEST_SELECT_MULTI_PICTURE = 50000;

    public interface OnPhotoResultListener {
        void onPhotoResult(Uri uri);

        void onPhotoCancel();
    }

    private final OnPhotoResultListener listener;

    public PhotoUtils(OnPhotoResultListener listener) {
        this.listener = listener;
    }

    private static File cameraFile(Activity activity) {
        return new File(activity.getExternalCacheDir(), "photo_camera.jpg");
    }

    private static File cropFile(Activity activity) {
        return new File(activity.getExternalCacheDir(), "photo_crop_" + System.currentTimeMillis() + ".jpg");
    }

    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    /** Lets the user pick up to max pictures. */
    public void selectMultiPicture(Activity activity, int max) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, max);
        activity.startActivityForResult(intent, REQUEST_SELECT_MULTI_PICTURE);
    }

    public void takePicture(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile(activity)));
        activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    public void takePicture(Fragment fragment) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile(fragment.getActivity())));
        fragment.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    /** size: the side of the cropped square in pixels. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, int size) {
        if (resultCode != Activity.RESULT_OK) {
            listener.onPhotoCancel();
            return;
        }
        switch (requestCode) {
            case REQUEST_SELECT_PICTURE:
                if (data == null || data.getData() == null) {
                    listener.onPhotoCancel();
                } else {
                    crop(activity, data.getData(), size);
                }
                break;
            case REQUEST_TAKE_PICTURE:
                crop(activity, Uri.fromFile(cameraFile(activity)), size);
                break;
            default:
                break;
        }
    }

    private void crop(Activity activity, Uri source, int size) {
        File cropped = cropFile(activity);
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                listener.onPhotoCancel();
                return;
            }
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
            Bitmap scaled = side > size ? Bitmap.createScaledBitmap(square, size, size, true) : square;
            try (OutputStream out = new FileOutputStream(cropped)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            listener.onPhotoResult(Uri.fromFile(cropped));
        } catch (Exception e) {
            Log.e(TAG, "crop failed", e);
            listener.onPhotoCancel();
        }
    }
}
