/*
 * Static helpers that load an image file scaled down to fit given bounds, take a still frame from
 * a video file, read a file's byte length and turn a byte count into text such as "1.50KB". The
 * methods share no state; the length from getFileSize can be passed straight to FormentFileSize.
 */
package com.qx.qgbox.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class PictureUtil {


    /**
     * Decodes in two passes, first the bounds only and then the pixels at a power-of-two sample
     * size; for a 4000x3000 image and a 1000x1000 bound, i stops at 2, giving sample size 4 and
     * 1000x750. Any exception yields null.
     */
    public static Bitmap revitionImageSize(String path, int WIDTH, int HEIGHT) throws IOException {
        Bitmap bmp = null;
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(
                    new File(path)));
            BitmapFactory.Options options = new BitmapFactory.Options();








            // Only outWidth and outHeight are filled; no pixel memory is allocated.
            options.inJustDecodeBounds = true;


            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // find the smallest power-of-two sample size that fits within WIDTH x HEIGHT
            int i = 0;
            while (true) {
                // Shifting right by i halves both sides i times. The stream is reopened because
                // the bounds pass consumed the first one.
                if ((options.outWidth >> i <= WIDTH)
                        && (options.outHeight >> i <= HEIGHT)) {
                    in = new BufferedInputStream(
                            new FileInputStream(new File(path)));
                    options.inSampleSize = (int) Math.pow(2.0D, i);
                    options.inJustDecodeBounds = false;
                    bmp = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    break;
                }
                i += 1;
            }
        } catch (Exception e) {
            return bmp;
        }

        return bmp;
    }

    /**
     * Returns null when the source cannot be set or no frame is read; release runs in finally
     * either way.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
            } catch (IOException e) {
            }
        }

        return bitmap;
    }



    /**
     * Returns 0 for null or missing files; an existing file that cannot be opened throws.
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f == null) {
            return 0;
        }
        if (f.exists()){
            FileInputStream fis = new FileInputStream(f);
            size = f.length();
            fis.close();
        }
        return size;

    }

    /**
     * Thresholds are powers of 1024, so 1536 gives "1.50KB" and 500 gives "500.00B".
     */
    public static String FormentFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }





}
