/*
 * Decodes images into size-limited bitmaps and converts bitmaps to and from PNG byte arrays.
 * getThumbnailFormUri opens the uri twice. The first pass reads only the bounds, the second
 * decodes with a power-of-two sample size from findOptimalSampleSize, and a final scaling step
 * keeps the longer side at most the requested size. convertByteArrayToBitmap follows the same
 * bounds-then-decode pattern with computeSampleSize, which takes a power of two from the
 * original-to-target width and height ratios.
 */
package com.teltario.task.utility;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    private static final String TAG = "AsusTask_BitmapUtil";

    // For compute the bitmap.sampleSize
    public static int findOptimalSampleSize(int originalSmallerExtent, int targetExtent) {
        if(targetExtent<1 || originalSmallerExtent<1) return 1;

        // the "extra" is for to avoid a decoded bitmap is an in-between size.
        // we want the result around 80%~99.99% of the targetExtent, not ranges 50%~100%,
        // to avoid OutOfMemory exception.
        int sampleSize = 1;
        int small = originalSmallerExtent;
        while((small>>1) >= (targetExtent*0.8f)) {
            small >>= 1;
            sampleSize <<= 1;
        }

        return sampleSize;
    }


    // get the thumbnail from the uri.
    public static Bitmap getThumbnailFormUri(ContentResolver cr, Uri uri, int thumbnailMaxPixel) throws FileNotFoundException {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = cr.openInputStream(uri);
            // decode the image, inJustDecodeBounds==true will return a null with BitmapFactory.decodeStream().
            BitmapFactory.Options optoins = new BitmapFactory.Options();
            optoins.inJustDecodeBounds = true;
            // Only outWidth and outHeight are filled by this pass, and it consumes the stream,
            // which is why the uri is opened again below.
            BitmapFactory.decodeStream(is, null, optoins);

            // then zoom bitmap by inSampleSize, speed up loading
            int height = optoins.outHeight;
            int width = optoins.outWidth;
            // The shorter dimension drives sampling, so the decoded short side stays near or above
            // 80% of thumbnailMaxPixel; the scaling step below trims the longer side.
            int sampleSize = findOptimalSampleSize(Math.min(height, width), thumbnailMaxPixel);
            Log.i(TAG, "The "+uri+" image, height: "+height+", width: "+width+", want to thumbMaxPx: "+thumbnailMaxPixel+", sampleSize: "+sampleSize);

            // use the zoom value of inSampleSize to decode bitmap
            optoins = new BitmapFactory.Options();
            optoins.inJustDecodeBounds = false;
            optoins.inSampleSize = sampleSize;
            // close the bounds-decoding stream before reopening the uri
            if (is != null) {
                is.close();
            }
            is = cr.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, optoins);

            // avoid the image rotate, resize the bitmap by original ratio
            // and the max size of thumbnail dimension is MAX_DIMENSION
            int resizeToHeight = height = bitmap.getHeight(); // this height, width is after sampled.
            int resizeToWidth = width = bitmap.getWidth();

            int maxDimension = Math.max(height, width);
            // Only oversized bitmaps are scaled: the longer side becomes exactly thumbnailMaxPixel
            // and the other keeps the ratio. Example: 1000 high by 750 wide with max 500 gives
            // rt=2.0, height 500, width round(375)=375.
            if (maxDimension > thumbnailMaxPixel) {
                if (maxDimension == height) {
                    resizeToHeight = thumbnailMaxPixel;
                    float rt = (float) height / thumbnailMaxPixel;
                    resizeToWidth = Math.round((float) width / rt);
                } else {
                    resizeToWidth = thumbnailMaxPixel;
                    float rt = (float) width / thumbnailMaxPixel;
                    resizeToHeight = Math.round((float) height / rt);
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, resizeToWidth, resizeToHeight, true);
            }
            Log.i(TAG, "The "+uri+" image, sampled-Height: "+  height +", sampled-Width: "+ width +", and will resizeToHeight: "+resizeToHeight+", resizeToWidth: "+resizeToWidth+", and after resize: now-Height: "+bitmap.getHeight()+", now-Width: "+bitmap.getWidth());

        } catch (Exception e) {
            // Any failure while reading, decoding or scaling is logged and rethrown as
            // FileNotFoundException; the original exception is only logged, not chained.
            Log.e(TAG, "The getThumbnailFormUri() method catched a Exception!!", e);
            throw new FileNotFoundException("Can't getThumbnailFormUri:"+uri+" because NPE.");
        } finally {
            // Closes whichever stream is open at this point, which is the second one after a
            // successful decode.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }


    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
        return bs.toByteArray();
    }


    public static Bitmap convertByteArrayToBitmap(byte[] b, int afterScaleWidth, int afterScaleHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(b, 0, b.length, opts);
        // 設定參數給計算scale的method
        int scale = computeSampleSize(opts, afterScaleWidth, afterScaleHeight);
        opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;
        return BitmapFactory.decodeByteArray(b, 0, b.length, opts);
    }


    /**
     * Ratios use integer division before widening, so 1000/300 gives 3.0. Math.getExponent then
     * gives floor(log2), which is 1 for 3.0 and makes a scale of 2. The smaller of the two
     * exponents wins, so the axis needing less reduction decides. A ratio of 0, where the original
     * is smaller than the target, leaves its exponent at 0 and yields a scale of 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        double OriginalToTargetWidth = originalWidth/targetWidth;
        double OriginalToTargetHeight = originalHeight/targetHeight;
        int OriginalToTargetWidthExp = 0;
        int OriginalToTargetHeightExp = 0;
        if (OriginalToTargetWidth > 0) {
            OriginalToTargetWidthExp = Math.getExponent(OriginalToTargetWidth);
        }
        if (OriginalToTargetHeight > 0) {
            OriginalToTargetHeightExp = Math.getExponent(OriginalToTargetHeight);
        }
        int Scale = 0;

        // use the power of two of the smaller exponent
        if (OriginalToTargetWidthExp <= OriginalToTargetHeightExp) {
            Scale = (int)Math.pow(2, OriginalToTargetWidthExp);
        }
        else if (OriginalToTargetWidthExp >  OriginalToTargetHeightExp) {
            Scale = (int)Math.pow(2, OriginalToTargetHeightExp);
        }

        return Scale;
    }
}
