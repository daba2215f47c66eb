/*
 * Drives the avatar change under Robolectric. A generated two-colour JPEG goes into
 * PicEditActivity, synthetic touches move the crop box, and the saved file is decoded and checked
 * pixel by pixel. The same photo also travels the full way: from MineFragment's album action,
 * through the crop screen, to the StandInServer backend. The test then polls the user data and the
 * ImageLoader memory cache until Mine shows the uploaded image. photo() runs before each test, and
 * the open helpers wait for the crop box because it is built off the main thread. One test calls
 * ImageScaleUtil directly for its missing-file callback and its shutter labels.
 */
package com.quamelio.pengchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.activity.Fragment.MineFragment;
import com.quamelio.pengchat.activity.Fragment.SelectPhotoFragment;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.PreferenceHelper;
import com.quamelio.pengchat.utils.ImageScaleUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.StandInServer;
import standin.Store;

/** Job 21, change the avatar: the crop screen as Mine starts it (IMAGE_URI, PicPath, request 106), then the upload. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    /**
     * JPEG that photo() writes into the application cache directory before each test; the tests
     * hand its path to the crop screen or the picker result.
     */
    private File source;

    /**
     * The image is split at x = 200, so an output pixel's colour shows which source column it came
     * from: x < 200 is red, the rest blue. JPEG is lossy, so the assertions check against margins
     * (above 200, below 60) instead of exact colours.
     */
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

    /**
     * Builds the intent the way Mine does, with the photo given as a file URI under IMAGE_URI.
     */
    private PicEditActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicEditActivity.class);
        intent.putExtra("IMAGE_URI", Uri.parse("file://" + source.getPath()));
        intent.putExtra("PicPath", "/unused");
        return open(intent);
    }

    /**
     * Sets up the activity, then polls up to 500 times (idling the main looper and sleeping 10 ms
     * each round, about five seconds) until selectedHighlight is set. On timeout it returns
     * anyway, and the caller's first use of the highlight fails.
     */
    private static PicEditActivity open(Intent intent) throws Exception {
        PicEditActivity a = Robolectric.buildActivity(PicEditActivity.class, intent).setup().get();
        // The box is set up by a worker thread behind a progress dialog.
        for (int i = 0; i < 500 && a.selectedHighlight == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return a;
    }

    /**
     * Sends one synthetic event to cropImageView with equal down and event times and no meta
     * state. A drag needs DOWN, then MOVE, then UP, in that order.
     */
    private static void touch(PicEditActivity a, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        a.cropImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void savesASquareJpegOfTheChosenBox() throws Exception {
        PicEditActivity a = open();
        // The starting box is a 240-pixel square centred in the 400x300 photo: left is (400 - 240)
        // / 2 = 80 and top is (300 - 240) / 2 = 30.
        assertEquals(new Rect(80, 30, 320, 270), a.selectedHighlight.getCropRect());
        // Drag the box as far left as it goes.
        float cx = a.cropImageView.getWidth() / 2f;
        float cy = a.cropImageView.getHeight() / 2f;
        touch(a, MotionEvent.ACTION_DOWN, cx, cy);
        // A 1000-pixel move is wider than the view, so the box stops at the left edge: its span
        // 80..320 becomes 0..240, while the vertical span stays 30..270.
        touch(a, MotionEvent.ACTION_MOVE, cx - 1000, cy);
        touch(a, MotionEvent.ACTION_UP, cx - 1000, cy);
        assertEquals(new Rect(0, 30, 240, 270), a.selectedHighlight.getCropRect());

        // Save sets the activity's result; idling lets any work it posts finish before the result
        // code and intent are read.
        a.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        File saved = new File(shadowOf(a).getResultIntent().getStringExtra("path"));
        // The first four bytes are read as one int and shifted right by 8, keeping the first
        // three, which must be FF D8 FF, the JPEG start marker.
        assertEquals(0xFFD8FF, new java.io.DataInputStream(new java.io.FileInputStream(saved)).readInt() >>> 8);
        BufferedImage out = ImageIO.read(saved);
        assertEquals(240, out.getWidth());
        assertEquals(240, out.getHeight());
        // The output maps one to one onto source columns 0..240: x = 100 lies in the red half, and
        // x = 230, past 200, in the blue half.
        Color left = new Color(out.getRGB(100, 120));
        Color right = new Color(out.getRGB(230, 120));
        assertTrue(left.getRed() > 200 && left.getBlue() < 60);
        assertTrue(right.getBlue() > 200 && right.getRed() < 60);
    }

    @Test
    public void aPhotoPickedAgainOpensANewCropThatAnswersTheCaller() throws Exception {
        PicEditActivity a = open();
        // The title's right button re-opens the picker, SelectPhotoFragment, under request 101.
        // The pick comes back as the first entry of a "path" string list.
        a.findViewById(R.id.top_title_right_tv_id).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectPhotoFragment.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(101, pick.requestCode);

        Intent picked = new Intent().putStringArrayListExtra("path", new ArrayList<String>(Arrays.asList("/sdcard/b.jpg")));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PicEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse("file:///sdcard/b.jpg"), next.getParcelableExtra("IMAGE_URI"));
        // The forward-result flag hands the original caller's pending result to the new crop
        // screen, so this one finishes without answering.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void croppedPhotoIsUploadedAndMineShowsItFromTheStandIn() throws Exception {
        cropUploadAndShow("Ann");
    }

    @Test
    public void aUserWithoutNicknameGetsTheNewAvatarToo() throws Exception {
        cropUploadAndShow(null);
    }

    @Test
    public void theCropIsKeptWhenStorageIsMountedAfterStart() throws Exception {
        // Storage is mounted before the flow starts; afterwards the scaled copy must exist as
        // pengchat/_scaledtemp.jpg under external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cropUploadAndShow("Ann");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "pengchat/_scaledtemp.jpg").exists());
    }

    /** The scaler still calls back for a photo that is not there; long and zero exposures get a label. */
    @Test
    public void scalerCallsBackForAMissingPhotoAndLabelsLongExposures() throws Exception {
        // The callback runs off the test thread; the latch lets the test wait up to 10 seconds for
        // it, even though the input file does not exist.
        final CountDownLatch done = new CountDownLatch(1);
        ImageScaleUtil.downScaleImageAsync(source.getPath() + ".gone", source.getPath() + ".out",
                new ImageScaleUtil.ImageScaleCallback() {
                    @Override
                    public void onScaleComplete() {
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Expected labels: "2" and "0" come back unchanged, while 0.033 s, about a thirtieth of a
        // second, becomes "1/30".
        assertEquals(Arrays.asList("2", "0", "1/30"), Arrays.asList(ImageScaleUtil.parserImageShutter("2"),
                ImageScaleUtil.parserImageShutter("0"), ImageScaleUtil.parserImageShutter("0.033")));
    }

    /**
     * Shared by the upload tests; nickname may be null, to cover a user who never set one.
     */
    private void cropUploadAndShow(String nickname) throws Exception {
        StandInServer.start();
        // The nanoTime suffix keeps each run's user distinct in the shared Store.
        Store.User me = Store.addUser("avatar-" + System.nanoTime());
        UserData user = new UserData();
        user.userId = me.userId;
        user.cloudpId = me.cloudpId;
        user.token = me.token;
        user.nickname = nickname;
        // Saves the Store user's ids and token as the current user, so Mine and the upload act for
        // that backend account.
        GlobalData.getInstance().saveUserData(user);
        PreferenceHelper.getInstance().setBoolean("first_time_guide", true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // MineFragment sits in a plain FragmentActivity, so the host's started activities and
        // received results are what the test reads and feeds.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();

        // Avatar -> "from album" -> the picker; it answers with the photo.
        host.findViewById(R.id.contact_avatar_tv).performClick();
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
        // getView(0) builds the dialog's first row, and the click goes straight to that row view.
        actions.getAdapter().getView(0, null, actions).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SelectPhotoFragment.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("path", new ArrayList<String>(Arrays.asList(source.getPath()))));

        // Mine answers the pick by starting the crop for a result. That same intent is opened
        // here, so the crop runs with Mine's extras; edit's result is then delivered back to host
        // under the crop's request.
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        PicEditActivity edit = open(crop.intent);
        edit.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        // Polls up to 1000 rounds of 10 ms, about ten seconds, until middleAvatar is filled in,
        // which shows the upload's answer has been stored.
        for (int i = 0; i < 1000 && GlobalData.getInstance().getUserData().middleAvatar.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        UserData saved = GlobalData.getInstance().getUserData();
        assertTrue(me.avatar.endsWith(".jpg"));
        // All three avatar names kept by the backend must equal those saved locally.
        assertEquals(Arrays.asList(me.avatar, me.middleAvatar, me.littleAvatar),
                Arrays.asList(saved.avatar, saved.middleAvatar, saved.littleAvatar));
        // The image Mine shows is the one loaded from the stand-in's address of the middle size.
        ImageView avatar = (ImageView) host.findViewById(R.id.user_avatar_img);
        String url = "http://static.chat-service.example/static/" + me.middleAvatar;
        Bitmap shown = null;
        // The avatar counts as shown only when a memory-cache entry whose key starts with the
        // middle-size URL holds the very bitmap the ImageView draws; the test compares by
        // identity, not by equality.
        for (int i = 0; i < 1000 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                Bitmap b = ImageLoader.getInstance().getMemoryCache().get(key);
                if (key.startsWith(url) && avatar.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) avatar.getDrawable()).getBitmap() == b) {
                    shown = b;
                }
            }
        }
        assertTrue(shown != null);
        // No drag happened here, so the crop is the centred box 80..320. A quarter of the way
        // across maps to source x = 80 + 240 / 4 = 140, which is in the red half.
        Color left = new Color(shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
        assertTrue(left.getRed() > 200 && left.getBlue() < 60);
    }
}
