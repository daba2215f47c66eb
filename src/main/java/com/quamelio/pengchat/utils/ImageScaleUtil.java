/*
 * Shrinks image files and re-encodes them as full-quality JPEG, with helpers for temp file names,
 * image size and shutter-speed labels. Each path-based scaling method reads the file twice: first
 * with inJustDecodeBounds to learn width and height without allocating pixels, then again with an
 * inSampleSize derived from them. Finally it writes the bitmap to the output path. Failures are
 * printed and the method returns without a result, so callers must check the output file
 * themselves. addScaleSuffix and getCropedFilePath map a source path to a temp name under /sdcard,
 * and that name to a cropped-file name.
 */
package com.quamelio.pengchat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageScaleUtil {

    public interface ImageScaleCallback {
        public void onScaleComplete();
    }

    /**
     * Runs downScaleImage on a new background thread. The callback runs on that same thread, not
     * the UI thread, and fires even when scaling failed and no file was written.
     */
    public static void downScaleImageAsync(final String inPath,
            final String outPath, final ImageScaleCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                ImageScaleUtil.downScaleImage(inPath, outPath);

                if (null != callback) {
                    callback.onScaleComplete();
                }
            }
        }).start();
    }

    /**
     * Keeps only the file name between the last "/" and the last "." and places it under /sdcard.
     * Example: "/a/b/photo_croped.jpg" becomes "/sdcard/photo_scaledtemp.jpg". The path must have
     * a "/" before its last "."; otherwise substring throws.
     */
    public static String addScaleSuffix(String filePath) {

        if (filePath.contains("_croped")) {
            // The marker is dropped, so the name below carries "_scaledtemp" alone and
            // getCropedFilePath turns it back into the "_croped" name.
            filePath = filePath.replace("_croped", "");
        }

        return "/sdcard" +
                filePath.substring(filePath.lastIndexOf("/"),
                        filePath.lastIndexOf(".")) +
                "_scaledtemp" +
                filePath.substring(filePath.lastIndexOf("."));
    }

    /**
     * Example: "/sdcard/photo_scaledtemp.jpg" becomes "/sdcard/photo_croped.jpg"; every occurrence
     * of the marker is replaced, not just the last.
     */
    public static String getCropedFilePath(String scaledFilePath) {
        String cropedFilePath = scaledFilePath.replace("_scaledtemp",
                "_croped");
        return cropedFilePath;

    }

    public static void downScaleImage(String inPath, String outPath) {
        try {
            new ExifInterface(inPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // One Options object serves both passes, so inJustDecodeBounds must be switched off again
        // before the second decode.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        try {
            FileInputStream fisBounds = new FileInputStream(inPath);
            BitmapFactory.decodeStream(fisBounds, null, option);
            fisBounds.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int w = option.outWidth;
        int h = option.outHeight;

        // Images up to 500 px on both sides keep full size; larger ones aim for a longest side of
        // at most 460. Example: 4000x3000 gives max(ceil(8.70), ceil(6.52)) = 9. The decoder uses
        // power-of-two sample sizes, rounding down, so it decodes at 1/8, giving 500x375.
        int scaleW = 1;
        if (w > 500 || h > 500) {
            scaleW = (int) Math.max(Math.ceil(w / 460f),
                    Math.ceil(h / 460f));
        }

        if (scaleW < 1) {
            scaleW = 1;
        }

        option.inJustDecodeBounds = false;
        option.inSampleSize = scaleW;
        Bitmap scaledImageBitmap = null;
        try {
            // A fresh stream is opened because the bounds pass already consumed the first one.
            FileInputStream fisScaledImage = new FileInputStream(inPath);
            scaledImageBitmap = BitmapFactory.decodeStream(fisScaledImage,
                    null, option);
            fisScaledImage.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is null when the file is missing or isn't a decodable image, and then nothing
        // is written.
        if (scaledImageBitmap == null) {
            return;
        }

        FileOutputStream fos = null;
        File outPutFile = new File(outPath);

        if (!outPutFile.exists()) {
            try {
                outPutFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fos = new FileOutputStream(outPutFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        // Output is always JPEG at quality 100, whatever format the input had.
        scaledImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void downScaleToLargeImage(String inPath, String outPath) {
        try {
            new ExifInterface(inPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        try {
            FileInputStream fisBounds = new FileInputStream(inPath);
            BitmapFactory.decodeStream(fisBounds, null, option);
            fisBounds.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int w = option.outWidth;
        int h = option.outHeight;

        // Fit the image into a 1280x720 (landscape) or 720x1280 (portrait) box
        int scaleW = 1;
        if (w >= h) {
            // Wider than 16:9: the long side decides. Example: 4000x1000 gives ceil(4000/1280) =
            // 4.
            if (w * 1.0 / h > 1280.0 / 720.0) {
                scaleW = (int) Math.ceil(w / 1280f);
            } else {
                // Up to 16:9 the short side decides. Example: 1920x1080 is exactly 16:9, not
                // wider, so ceil(1080/720) = 2.
                scaleW = (int) Math.ceil(h / 720f);
            }

        } else {
            // Portrait less tall than 9:16 divides the width by 720, else the height by 1280.
            // Example: 1080x1920 is exactly 9:16, gives ceil(1920/1280) = 2.
            if ((w * 1.0) / h > 720.0 / 1280.0) {
                scaleW = (int) Math.ceil(w / 720f);
            } else {
                scaleW = (int) Math.ceil(h / 1280f);
            }
        }

        // Keeps the sample size at least 1 when the bounds are zero or unreadable; for example, a
        // width of 0 gives ceil(0/1280) = 0.
        if (scaleW < 1) {
            scaleW = 1;
        }

        option.inJustDecodeBounds = false;
        option.inSampleSize = scaleW;
        Bitmap scaledImageBitmap = null;
        try {
            FileInputStream fisScaledImage = new FileInputStream(inPath);
            scaledImageBitmap = BitmapFactory.decodeStream(fisScaledImage,
                    null, option);
            fisScaledImage.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (scaledImageBitmap == null) {
            return;
        }

        FileOutputStream fos = null;
        File outPutFile = new File(outPath);

        if (!outPutFile.exists()) {
            try {
                outPutFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fos = new FileOutputStream(outPutFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        scaledImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For this variant the stream must support reset() back to its start after the bounds pass. If
     * reset fails, the second decode starts wherever the first one stopped. The method closes the
     * stream itself, so the caller must not reuse it.
     */
    public static void downScaleImage(InputStream inputStream, String outPath) {

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode returns null and only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, option);
        int w = option.outWidth;
        int h = option.outHeight;

        int scaleW = 1;
        if (w > 500 || h > 500) {
            scaleW = (int) Math.max(Math.ceil(w / 460f),
                    Math.ceil(h / 460f));
        }

        if (scaleW < 1) {
            scaleW = 1;
        }

        option.inJustDecodeBounds = false;
        option.inSampleSize = scaleW;

        try {
            inputStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap = BitmapFactory.decodeStream(inputStream, null, option);

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }

        FileOutputStream fos = null;

        try {
            // This variant opens the output directly; FileOutputStream creates the file if it is
            // missing.
            fos = new FileOutputStream(outPath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-encodes the image at full resolution, with inSampleSize left at its default, as JPEG at
     * quality 100, so a large photo needs memory for every pixel.
     */
    public static void downOriginalImage(String inPath, String outPath) {

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        try {
            FileInputStream fisBounds = new FileInputStream(inPath);
            BitmapFactory.decodeStream(fisBounds, null, option);
            fisBounds.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        option.inJustDecodeBounds = false;
        Bitmap scaledImageBitmap = null;
        try {
            FileInputStream fisScaledImage = new FileInputStream(inPath);
            scaledImageBitmap = BitmapFactory.decodeStream(fisScaledImage,
                    null, option);
            fisScaledImage.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (scaledImageBitmap == null) {
            return;
        }

        FileOutputStream fos = null;
        File outPutFile = new File(outPath);

        if (!outPutFile.exists()) {
            try {
                outPutFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fos = new FileOutputStream(outPutFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        scaledImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get image rect.
     */
    public static Rect getImageRect(String inPath) {
        // Only the bounds are decoded, so no pixels are loaded; the rect runs from 0,0 to the
        // width and height the decoder reported.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        try {
            FileInputStream fisBounds = new FileInputStream(inPath);
            BitmapFactory.decodeStream(fisBounds, null, option);
            fisBounds.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = option.outWidth;
        rect.bottom = option.outHeight;
        return rect;
    }

    // Maps an exposure time to the nearest standard shutter speed label
    public static String parserImageShutter(String shutter) {
        // exp counts the characters after a leading "0.", so r = 10^exp turns the decimal into a
        // whole count d of 1/r-second units. Example: "0.004" gives exp 3, r 1000, d 4, n 250 and
        // the label "1/250". An empty or unparseable string keeps realShutter at 1, so d equals r
        // and the label is "1".
        int exp = 0;
        double realShutter = 1;

        if (!TextUtils.isEmpty(shutter)) {
            exp = shutter.length() - 2;
            exp = exp > 0 ? exp : 0;

            try {
                realShutter = Double.parseDouble(shutter);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        long r = (long) Math.pow(10, exp);
        // The cast truncates toward zero, so any fraction of a 1/r unit is dropped.
        long d = (long) (r * realShutter);
        // Exposures over 1 s, and zero, are labelled in whole seconds.
        if (d > r || d == 0) {
            return String.valueOf(Math.round(realShutter));
        }
        // n is the exposure's denominator as 1/n seconds, truncated by integer division.
        long n = r / d;

        String shutterStr;

        // Each band rounds n up to the next standard denominator. Example: "0.01" gives r 100, d 1
        // and n 100, which falls in 61 to 125 and yields "1/125". An n above 2000 is shown as is,
        // so "0.0001" yields "1/10000".
        if (n == 1) {
            shutterStr = "1";
        } else if (n > 1 && n <= 2) {
            shutterStr = "1/" + String.valueOf(2);
        } else if (n > 2 && n <= 4) {
            shutterStr = "1/" + String.valueOf(4);
        } else if (n > 4 && n <= 8) {
            shutterStr = "1/" + String.valueOf(8);
        } else if (n > 8 && n <= 15) {
            shutterStr = "1/" + String.valueOf(15);
        } else if (n > 15 && n <= 30) {
            shutterStr = "1/" + String.valueOf(30);
        } else if (n > 30 && n <= 60) {
            shutterStr = "1/" + String.valueOf(60);
        } else if (n > 60 && n <= 125) {
            shutterStr = "1/" + String.valueOf(125);
        } else if (n > 125 && n <= 250) {
            shutterStr = "1/" + String.valueOf(250);
        } else if (n > 250 && n <= 500) {
            shutterStr = "1/" + String.valueOf(500);
        } else if (n > 500 && n <= 1000) {
            shutterStr = "1/" + String.valueOf(1000);
        } else if (n > 1000 && n <= 2000) {
            shutterStr = "1/" + String.valueOf(2000);
        } else {
            shutterStr = "1/" + String.valueOf(n);
        }

        return shutterStr;
    }
}
