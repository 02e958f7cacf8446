/*
 * Turns images into PNG bytes and decodes byte arrays at reduced size. getBitmapBytes loads from a
 * Uri in five steps: it reads the rotation from a content column or EXIF, subsamples by powers of
 * two using the decoded bounds, scales so the longer side fits 128dp, rotates, and compresses to
 * PNG. decodeSampled picks a power-of-two sample size from given width and height limits. When
 * loading from a Uri, a failed decode or a SecurityException reaches the caller as
 * FileNotFoundException.
 */
package com.teltario.task.utility;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {
    /**
     * Column queried from content Uris for the image's rotation in degrees.
     */
    private static final String[] ORIENTATION_PROJECTION = new String[]{"orientation"};

    public static byte[] getBitmapBytes(Context context, Uri imageUri) throws FileNotFoundException {
        return toPngBytes(loadResizedBitmap(context, imageUri));
    }

    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return byteStream.toByteArray();
    }

    public static Bitmap decodeSampled(byte[] bitmapBytes, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
        // maxWidth and maxHeight must be positive, since the integer divisions below use them as
        // divisors.
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // Power-of-two sample size derived from the smaller of the two dimension ratios
        int sampleSize = (int) Math.pow(2.0d, Math.min((imageWidth / maxWidth) > 0 ? Math.getExponent((double) (imageWidth / maxWidth)) : 0, imageHeight / maxHeight > 0 ? Math.getExponent((double) (imageHeight / maxHeight)) : 0));
        // For example, with both sizes 256, a 1200x700 image gives 1200/256=4 (exponent 2) and
        // 700/256=2 (exponent 1). The smaller exponent 1 makes the sample size 2. Any side under
        // its size gives a sample size of 1.
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options2);
    }

    private static Bitmap loadResizedBitmap(Context context, Uri imageUri) throws FileNotFoundException {
        try {
            // The target edge is 128dp converted to pixels. For example, this is 384 px at density
            // 3.
            int pixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128.0f, context.getResources().getDisplayMetrics()));
            // Rotation is looked up before decoding and is 0 for unsupported schemes or failed
            // lookups.
            int orientation = getOrientationDegree(context, imageUri);
            ContentResolver contentResolver = context.getContentResolver();
            int sampleSize = 1;
            if (pixels > 0) {
                BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                onlyBoundsOptions.inJustDecodeBounds = true;
                decodeUri(contentResolver, imageUri, null, onlyBoundsOptions);
                // Sampling is driven by the shorter side, so that side stays near or above 80% of
                // the target.
                int actualSize = Math.min(onlyBoundsOptions.outHeight, onlyBoundsOptions.outWidth);
                // A failed bounds decode leaves no positive size, so the sample size stays 1.
                if (actualSize > 0) {
                    // Halve while the result stays above 80% of the target size
                    while (actualSize >> 1 >= ((float) pixels) * 0.8f) {
                        // Example with pixels = 384 (threshold 307.2) and a shorter side of 2000:
                        // 1000 passes (2), 500 passes (4), and 250 stops. The sample size is 4 and
                        // the shorter side about 500.
                        sampleSize <<= 1;
                        actualSize >>= 1;
                    }
                }
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = sampleSize;
            // The second decode opens a new stream, because decodeUri opens and closes its own
            // stream on each call.
            Bitmap resampledBitmap = decodeUri(contentResolver, imageUri, null, decodeOptions);
            if (resampledBitmap == null) {
                throw new FileNotFoundException("Get null bitmap decoded from " + imageUri);
            }
            TaskLog.info("AsusTask_BitmapUtil", "[resampleBitmap] sampleSize: " + sampleSize + " new-Height: " + resampledBitmap.getHeight() + " new-Width: " + resampledBitmap.getWidth());
            Bitmap bitmap;
            if (resampledBitmap == null) {
                bitmap = null;
            } else {
                int height = resampledBitmap.getHeight();
                int width = resampledBitmap.getWidth();
                int maxSize = Math.max(height, width);
                // Images whose longer side already fits the target are kept unscaled.
                if (maxSize <= pixels) {
                    bitmap = resampledBitmap;
                } else {
                    int targetWidth;
                    int targetHeight;
                    // Example with pixels = 384 and a 500-wide, 1000-high bitmap: height is
                    // larger, so width = round(500 / (1000 / 384.0)) = 192, giving 192x384. The
                    // short side is clamped to at least 1 for extreme aspect ratios.
                    if (maxSize == height) {
                        int scaledWidth = Math.round(width / (((float) height) / pixels));
                        targetWidth = scaledWidth > 0 ? scaledWidth : 1;
                        targetHeight = pixels;
                    } else {
                        int scaledHeight = Math.round(height / (((float) width) / pixels));
                        targetWidth = pixels;
                        targetHeight = scaledHeight > 0 ? scaledHeight : 1;
                    }
                    bitmap = Bitmap.createScaledBitmap(resampledBitmap, targetWidth, targetHeight, true);
                    // The unscaled source is released once the scaled copy exists. Here maxSize is
                    // above pixels, so the target size always differs from the source.
                    resampledBitmap.recycle();
                    TaskLog.info("AsusTask_BitmapUtil", "[resizeBitmap] resize to Height: " + targetHeight + " Width: " + targetWidth + ", and after resized new-Height: " + bitmap.getHeight() + " new-Width: " + bitmap.getWidth());
                }
            }
            if (bitmap == null) {
                bitmap = null;
            } else if (orientation != 0) {
                Matrix matrix = new Matrix();
                // Rotation runs after scaling, so a 90 or 270 degree turn swaps the final width
                // and height.
                matrix.preRotate((float) orientation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = rotatedBitmap;
                TaskLog.info("AsusTask_BitmapUtil", "[rotateBitmap] rotate with Degree: " + orientation);
            }
            return bitmap;
        } catch (SecurityException ex) {
            // A SecurityException raised inside this block is rethrown as FileNotFoundException
            // carrying the Uri.
            throw new FileNotFoundException("Permission Denial:" + imageUri);
        }
    }

    private static int getOrientationDegree(Context context, Uri imageUri) {
        String scheme = imageUri.getScheme();
        if ("content".equals(scheme)) {
            try {
                // If the query throws IllegalArgumentException, which is logged as a missing
                // orientation column, the result is 0.
                return ContentQueryHelper.queryInt(context, imageUri, ORIENTATION_PROJECTION, null, null, null, 0, Integer.valueOf(0));
            } catch (IllegalArgumentException ex) {
                TaskLog.errorWithThrowable("AsusTask_BitmapUtil", "[getOrientationDegree]: no orientation column: ", ex);
                return 0;
            }
        } else if ("file".equals(scheme)) {
            try {
                // The three rotate tags map to clockwise degrees. A missing tag reads as normal,
                // and normal, flips and transposes all give 0.
                switch (new ExifInterface(imageUri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException ex) {
                TaskLog.errorWithThrowable("AsusTask_BitmapUtil", "[getOrientationDegree]: Error checking exif: ", ex);
            }
        }
        // Other schemes, and EXIF files that cannot be read, give no rotation.
        return 0;
    }

    /**
     * Opens a new stream for each call and closes it with try-with-resources. A null Uri gives
     * null. Any exception while opening or decoding is logged and also gives null.
     */
    @TargetApi(19)
    private static Bitmap decodeUri(ContentResolver resolver, Uri uri, Rect outPadding, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (uri != null) {
            try (InputStream is = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (Exception e) {
                TaskLog.error("AsusTask_BitmapUtil", "Unable to decode uri: " + uri);
            }
        }
        return bitmap;
    }
}
