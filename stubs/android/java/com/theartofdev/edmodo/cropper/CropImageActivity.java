// Stand-in for android-image-cropper's CropImageActivity (com.theartofdev.edmodo, not served by the registry):
// decodes the picked image (EXIF rotation applied), cuts the centre region of the requested aspect ratio,
// scales it down to fit the requested size, writes it as JPEG into the cache dir and returns its file uri
// (RESULT_OK), or the error (CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE). It shows no window of its own.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent result = new Intent();
        try {
            Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
            Uri cropped = crop(source, in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1),
                    in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1),
                    in.getIntExtra(CropImage.EXTRA_MAX_WIDTH, 0), in.getIntExtra(CropImage.EXTRA_MAX_HEIGHT, 0));
            result.putExtra(CropImage.EXTRA_RESULT_URI, cropped);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Uri source, int aspectX, int aspectY, int maxWidth, int maxHeight) throws IOException {
        if (source == null) {
            throw new IOException("No image to crop");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream is = openSource(source)) {
            BitmapFactory.decodeStream(is, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + source);
        }
        // Decode at the smallest power-of-two reduction that still covers the requested size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        int target = Math.max(maxWidth, maxHeight);
        while (target > 0 && Math.min(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= target) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream is = openSource(source)) {
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        int degrees;
        try (InputStream is = openSource(source)) {
            degrees = new ExifInterface(is).getRotationDegrees();
        }
        if (degrees != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
        }

        // Largest centre region of the aspect ratio, e.g. 1:1 on a 800x600 image is the middle 600x600.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * aspectY / aspectX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * aspectX / aspectY);
        }
        Bitmap out = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);

        // RESIZE_FIT: scale down only, keeping the shape, until it fits maxWidth x maxHeight.
        if (maxWidth > 0 && maxHeight > 0 && (cropW > maxWidth || cropH > maxHeight)) {
            float scale = Math.min((float) maxWidth / cropW, (float) maxHeight / cropH);
            out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(cropW * scale)),
                    Math.max(1, Math.round(cropH * scale)), true);
        }

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            if (!out.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return Uri.fromFile(file);
    }

    private InputStream openSource(Uri source) throws IOException {
        InputStream is = getContentResolver().openInputStream(source);
        if (is == null) {
            throw new IOException("Cannot open " + source);
        }
        return is;
    }
}
