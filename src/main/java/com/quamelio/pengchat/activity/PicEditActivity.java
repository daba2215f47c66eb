/*
 * Lets the user crop a picked image and returns the cropped JPEG's path to the caller. onCreate
 * resolves the source URI, reads its EXIF rotation and size, and decodes a downsampled bitmap.
 * applyCrop rotates it, shows it in the crop view and then builds a centered highlight rectangle
 * on a worker thread behind a progress dialog. The Save button copies the selected rectangle into
 * a new bitmap, writes it as a JPEG to a fixed temp file and finishes with RESULT_OK. The right
 * title action opens a photo picker, and each picked file relaunches this screen with the result
 * forwarded to the caller.
 */
package com.quamelio.pengchat.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.activity.Fragment.SelectPhotoFragment;
import com.quamelio.pengchat.common.GlobalDef;
import com.quamelio.pengchat.custom.cropimage.CropImageView;
import com.quamelio.pengchat.custom.cropimage.CropTask;
import com.quamelio.pengchat.custom.cropimage.HighlightView;
import com.quamelio.pengchat.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PicEditActivity extends CropTask {
    Bitmap bitmap;
    /**
     * Created when the activity is constructed, so it is bound to that thread's looper, the UI
     * thread. Posting to it moves view work off the worker thread that applyCrop starts.
     */
    final Handler handler = new Handler();
    int aspectX;
    int aspectY;
    /**
     * Runs on the worker thread, where it only reads the image matrix. The view changes are posted
     * back to the handler, so the highlight is built and attached on the UI thread.
     */
    Runnable highlightSetup = new Runnable() {
        Matrix imageMatrix;
        float scale = 1.0f;


        // Replaces any earlier highlight with a centered rectangle whose side is four fifths of
        // the bitmap's shorter side. If both aspect values are non-zero, the longer aspect side
        // keeps that length and the other side shrinks. Example: a 1000x800 bitmap with aspect
        // 16:9 gives cropWidth 640 and cropHeight 640*9/16 = 360. It is placed at x = 180, y =
        // 220. With an aspect of 0, the crop stays 640x640.
        final void setupHighlight() {
            if (highlight != null) {

                cropImageView.removeHighlight(highlight);
            }
            highlight = new HighlightView(cropImageView);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);
            int cropWidth = Math.min(width, height) * 4 / 5;

            int cropHeight = cropWidth;

            if (aspectX != 0 && aspectY != 0) {

                if (aspectX > aspectY) {
                    cropHeight = cropWidth * aspectY / aspectX;
                } else {
                    cropWidth = cropHeight * aspectX / aspectY;
                }
            }

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // The last argument tells the highlight whether a fixed aspect applies, which uses the
            // same non-zero test as above.
            highlight.setup(this.imageMatrix, imageRect, cropRect, circleCrop, aspectX != 0 && aspectY != 0);
            cropImageView.addHighlight(highlight);
        }

        @Override
        public void run() {
            this.imageMatrix = cropImageView.getImageMatrix();
            this.scale = 1.0f / this.scale;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setupHighlight();
                    cropImageView.invalidate();


                    // Focus is given automatically only when exactly one highlight exists. That
                    // makes it the one saveCrop reads.
                    if (cropImageView.highlightViews.size() == 1) {
                        selectedHighlight = cropImageView.highlightViews.get(0);
                        selectedHighlight.setFocus(true);
                    }
                }
            });
        }
    };
    boolean circleCrop = false;
    HighlightView highlight;
    private ContentResolver resolver;
    private int imageWidth;
    private int imageHeight;
    /**
     * Kept as a field because rotateBitmap reuses it to shrink the image when rotation runs out of
     * memory.
     */
    private int sampleSize = 1;
    private int rotation = 0;
    protected String scaledPath = null;
    Uri sourceUri;
    private final String tag = PicEditActivity.class.getSimpleName();
    CropImageView cropImageView;
    HighlightView selectedHighlight;
    public boolean saving;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        super.initWindow();
        setContentView(R.layout.chat_photo_edit);


        this.initViews();
        this.initCropView();

        Intent intent = this.getIntent();
        this.sourceUri = intent.getParcelableExtra("IMAGE_URI");
        this.scaledPath = intent.getStringExtra("PicPath");
        FileUtils.createDirectory(FileUtils.getChatPath());
        // The output always goes to this fixed file under the chat directory. The directory is
        // created first so that saveBitmap can create the file there.
        this.scaledPath = FileUtils.getChatPath() + "/_scaledtemp.jpg";

        this.resolver = this.getContentResolver();

        boolean hasRotation = false;
        // The order matters. The EXIF rotation must come from the source path, and the bounds pass
        // must set imageWidth and imageHeight before decodeSampled picks a sample size.
        if (this.bitmap == null) {

            String imagePath = this.resolvePath(this.sourceUri);
            hasRotation = this.readExifRotation(imagePath);

            this.readImageBounds();
            this.decodeSampled();
        }

        // If no bitmap could be decoded, the screen closes without setting a result.
        if (this.bitmap == null) {

            this.finish();

        } else {

            this.applyCrop(hasRotation);
        }
    }


    private void initViews() {
        // actionBar
        LinearLayout titleLay = (LinearLayout) this.findViewById(R.id.top_title_layout_id);
        titleLay.setVisibility(View.VISIBLE);

        ImageView actionBack = (ImageView) this.findViewById(R.id.top_title_back_id);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping anywhere on the title bar closes the screen, just like the back icon.
        titleLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = (TextView) this.findViewById(R.id.top_title_tv_id);
        title.setText(R.string.edit_user_header_label);

        TextView subTitle = (TextView) this.findViewById(R.id.top_title_sub_name_id);

        FrameLayout actionRightLay = (FrameLayout) this.findViewById(R.id.top_title_action_right_lay_id);
        actionRightLay.setVisibility(View.VISIBLE);

        ImageView topActionRight = (ImageView)findViewById(R.id.top_title_action_right_id);
        topActionRight.setVisibility(View.GONE);
        TextView actionRight = (TextView) this.findViewById(R.id.top_title_right_tv_id);
        actionRight.setVisibility(View.VISIBLE);
        actionRight.setText(this.getString(R.string.widget_choose_photo));

        actionRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result comes back in onActivityResult under the same request code.
                Intent intent = new Intent(PicEditActivity.this, SelectPhotoFragment.class);
                intent.putExtra("request_mode_for_photo_select", GlobalDef.REQUEST_SINGLE_PICK);
                startActivityForResult(intent, GlobalDef.REQUEST_SINGLE_PICK);

            }
        });
    }

    private void initCropView() {
        this.cropImageView = (CropImageView) this.findViewById(R.id.crop_image);
        // The view keeps a reference back to this activity.
        this.cropImageView.activity = this;
        this.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCrop();
            }
        });
    }

    /**
     * With inJustDecodeBounds set, only the dimensions are read and no pixels are allocated. The
     * stream is opened again in decodeSampled because this pass consumes it.
     */
    private void readImageBounds() {
        InputStream is = null;
        try {
            is = this.openInputStream(this.sourceUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            this.imageWidth = options.outWidth;
            this.imageHeight = options.outHeight;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void decodeSampled() {
        InputStream is = null;
        try {
            is = this.openInputStream(this.sourceUri);

            // double the sample size until the image fits within 1024x768
            while (this.imageWidth / this.sampleSize > 1024 || this.imageHeight / this.sampleSize > 768) {
                this.sampleSize *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = this.sampleSize;
            this.bitmap = BitmapFactory.decodeStream(is, null, options);

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    /**
     * Returns true only for a 90, 180 or 270 degree tag and stores that angle in rotation. Any
     * other tag sets rotation to 0. An IOException returns false and leaves rotation as it was.
     */
    private boolean readExifRotation(String imagePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                this.rotation = 90;
                return true;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                this.rotation = 180;
                return true;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                this.rotation = 270;
                return true;
            }
            this.rotation = 0;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;

    }

    private String resolvePath(Uri uri) {

        String imagePath = null;

        // A file URI already holds the path. Any other scheme is looked up through the content
        // resolver.
        if (uri.getScheme().equals("file")) {

            imagePath = uri.getPath();

        } else {

            imagePath = this.queryPath(uri);
        }

        return imagePath;
    }

    private String queryPath(Uri uri) {
        // Reads column index 1 of the first row, which assumes the query returned at least one
        // row.
        Cursor cursor = this.resolver.query(uri, null, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(1);
        cursor.close();
        return path;
    }

    private void applyCrop(boolean rotate) {

        // Skips all setup if onCreate has already begun finishing the activity.
        if (!this.isFinishing()) {
            if (rotate) {
                // The pixels are rotated before the view gets the bitmap. The crop therefore works
                // on an upright image, and the saved file needs no orientation tag.
                this.rotateBitmap();
            }

            this.cropImageView.setBitmap(this.bitmap, true);

            // Highlight setup runs on a worker thread behind a progress dialog.
            // The worker waits until the bitmap is set and centered on the handler thread, then starts
            // highlight setup. The highlight then reads the final image matrix.
            runWithProgress(this, null, this.getResources().getString(R.string.progress_save_crop_image), new Runnable() {
                @Override
                public void run() {

                    // The latch makes the worker wait until the posted runnable has set and
                    // centered the bitmap on the UI thread. Only then does the highlight read the
                    // image matrix, so it sees the final layout.
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Bitmap b = bitmap;
                            if (b != bitmap && b != null) {

                                cropImageView.setBitmap(b, true);
                                bitmap.recycle();

                                bitmap = b;
                            }
                            // The image is centered only while it is still at its initial scale of
                            // 1.0.
                            if (cropImageView.getScale() == 1.0F) {

                                cropImageView.center(true, true);
                            }
                            countDownLatch.countDown();
                        }
                    });

                    try {
                        countDownLatch.await();
                        highlightSetup.run();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting is rethrown unchecked, so the highlight setup
                        // is not run.
                        throw new RuntimeException(e);
                    }
                }
            }, this.handler);
        }

    }

    private static void runWithProgress(CropTask activity, String title, String message, Runnable job, Handler handler) {
        // The dialog is indeterminate and cannot be cancelled. The job runs on a new thread
        // wrapped in a ProgressRunnable, which is given the dialog and the handler.
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        ProgressRunnable progressRunnable = new ProgressRunnable(activity, job, dialog, handler);
        new Thread(progressRunnable).start();
    }

    private void rotateBitmap() {
        Matrix matrix = new Matrix();
        matrix.setRotate(this.rotation);

        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();

        try {
            // The last argument requests filtering, so the resampled pixels are smoothed.
            this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {

            // If the first attempt runs out of memory, the retry also scales the output down by
            // 1/sampleSize. Example: with sampleSize 4, the rotated image is a quarter of the
            // width and height.
            matrix.postScale((float) 1 / this.sampleSize, (float) 1 / this.sampleSize);
            this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, width, height, matrix, true);
        }
    }

    final void saveCrop() {
        // The saving flag lets only the first tap go through. Without a selected highlight, the
        // tap does nothing.
        if (this.selectedHighlight != null && !this.saving) {
            this.saving = true;
            Rect cropRect = this.selectedHighlight.getCropRect();

            int width = cropRect.width();
            int height = cropRect.height();

            // The source and destination rectangles are the same size, so the pixels are copied
            // one to one. RGB_565 stores no alpha channel.
            Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(croppedImage);

            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(this.bitmap, cropRect, dstRect, null);
            // The view's image is cleared before the source bitmap is recycled, so the view no
            // longer shows a recycled bitmap.
            this.cropImageView.clearImage();
            this.bitmap.recycle();
            this.bitmap = null;
            this.cropImageView.setBitmap(croppedImage, true);

            this.cropImageView.center(true, true);

            this.cropImageView.highlightViews.clear();

            // The file is written when this posted runnable runs on the UI thread, after saveCrop
            // has set the result and called finish.
            this.handler.post(new Runnable() {
                @Override
                public void run() {

                    saveBitmap(croppedImage, scaledPath);

                }
            });


            Intent data = new Intent();
            // The caller reads the output path from the "path" extra.
            data.putExtra("path", this.scaledPath);
            Log.e(this.tag, "onSaveClicked intent:" + data);
            this.setResult(RESULT_OK, data);

            this.finish();
        }
    }

    /**
     * Returns null when the file or content cannot be found. Callers then pass that null stream on
     * to BitmapFactory.
     */
    private InputStream openInputStream(Uri uri) {
        InputStream stream = null;
        try {
            if (uri.getScheme().equals("file")) {
                stream = new FileInputStream(uri.getPath());
            } else {
                stream = this.resolver.openInputStream(uri);
            }
        } catch (FileNotFoundException ignored) {
        }
        return stream;
    }

    final void saveBitmap(Bitmap bmpToSave, String fileName) {
        try {

            final File file = new File(fileName);
            // Any previous temp file is deleted and recreated, so each save replaces the earlier
            // output.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            OutputStream fOut = new FileOutputStream(file);

            // Quality 100 is the highest JPEG quality setting.
            bmpToSave.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ExifInterface exif = new ExifInterface(fileName);
            // The orientation tag is reset to normal because the pixels are already upright. This
            // stops a viewer from applying a rotation a second time.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PicEditActivity", "onActivityResult() start");

        switch (requestCode) {
            // Result of the photo picker opened by the right title action. Each picked path
            // relaunches this screen with it, and the new screen's result goes to this one's caller.
            case GlobalDef.REQUEST_SINGLE_PICK:
                if (data != null) {
                    List<String> stringArrayList = data.getStringArrayListExtra("path");
                    if (stringArrayList != null && !stringArrayList.isEmpty()) {
                        Iterator<String> iterator = stringArrayList.iterator();
                        while (iterator.hasNext()) {
                            this.sourceUri = Uri.parse("file://" + iterator.next());
                            Intent editIntent = new Intent(this, PicEditActivity.class);
                            editIntent.putExtra("IMAGE_URI", this.sourceUri);
                            editIntent.putExtra("PicPath", this.scaledPath);
                            // FLAG_ACTIVITY_FORWARD_RESULT sends the relaunched screen's result to
                            // this activity's caller instead of back to this activity.
                            editIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            this.startActivity(editIntent);
                            this.finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
        Log.d("PicEditActivity", "onActivityResult() end");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
