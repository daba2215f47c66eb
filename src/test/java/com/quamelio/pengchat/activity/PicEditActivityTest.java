package com.quamelio.pengchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.activity.Fragment.SelectPhotoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Job 21, the crop step: PicEditActivity as Mine starts it (IMAGE_URI, PicPath, request 106). */
@RunWith(RobolectricTestRunner.class)
@Config(application = PengApplication.class)
public class PicEditActivityTest {
    private File source;

    @Before
    public void photo() throws Exception {
        // 400x300: red left half, blue right half.
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                img.setRGB(x, y, x < 200 ? 0xFF0000 : 0x0000FF);
            }
        }
        source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(img, "jpg", source);
    }

    private PicEditActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicEditActivity.class);
        intent.putExtra("IMAGE_URI", Uri.parse("file://" + source.getPath()));
        intent.putExtra("PicPath", "/unused");
        PicEditActivity a = Robolectric.buildActivity(PicEditActivity.class, intent).setup().get();
        // The box is set up by a worker thread behind a progress dialog.
        for (int i = 0; i < 500 && a.selectedHighlight == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return a;
    }

    private static void touch(PicEditActivity a, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        a.cropImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void savesASquareJpegOfTheChosenBox() throws Exception {
        PicEditActivity a = open();
        assertEquals(new Rect(80, 30, 320, 270), a.selectedHighlight.getCropRect());
        // Drag the box as far left as it goes.
        float cx = a.cropImageView.getWidth() / 2f;
        float cy = a.cropImageView.getHeight() / 2f;
        touch(a, MotionEvent.ACTION_DOWN, cx, cy);
        touch(a, MotionEvent.ACTION_MOVE, cx - 1000, cy);
        touch(a, MotionEvent.ACTION_UP, cx - 1000, cy);
        assertEquals(new Rect(0, 30, 240, 270), a.selectedHighlight.getCropRect());

        a.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        File saved = new File(shadowOf(a).getResultIntent().getStringExtra("path"));
        assertEquals(0xFFD8FF, new java.io.DataInputStream(new java.io.FileInputStream(saved)).readInt() >>> 8);
        BufferedImage out = ImageIO.read(saved);
        assertEquals(240, out.getWidth());
        assertEquals(240, out.getHeight());
        Color left = new Color(out.getRGB(100, 120));
        Color right = new Color(out.getRGB(230, 120));
        assertTrue(left.getRed() > 200 && left.getBlue() < 60);
        assertTrue(right.getBlue() > 200 && right.getRed() < 60);
    }

    @Test
    public void aPhotoPickedAgainOpensANewCropThatAnswersTheCaller() throws Exception {
        PicEditActivity a = open();
        a.findViewById(R.id.top_title_right_tv_id).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectPhotoFragment.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(101, pick.requestCode);

        Intent picked = new Intent().putStringArrayListExtra("path", new ArrayList<String>(Arrays.asList("/sdcard/b.jpg")));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PicEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse("file:///sdcard/b.jpg"), next.getParcelableExtra("IMAGE_URI"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(a.isFinishing());
    }
}
