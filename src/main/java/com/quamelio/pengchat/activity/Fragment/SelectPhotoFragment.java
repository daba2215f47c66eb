/*
 * Runs photo picking as an activity that returns chosen file paths to its caller. On creation it
 * shows an album list fragment and becomes that fragment's listener. When an album is chosen, a
 * photo grid fragment replaces the list, set to single or multi pick with a maximum count read
 * from the launching intent. A special "take capture" entry instead starts a camera app that
 * writes to a new file. Each way out sets RESULT_OK with the paths in a "path" string list extra
 * and finishes.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.common.GlobalDef;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectPhotoFragment extends FragmentActivity implements AlbumSelectListener, PhotoSelectListener {
    private final String tag = SelectPhotoFragment.class.getSimpleName();
    private ViewGroup container;
    private FragmentManager fragmentManager;
    /**
     * Read from the launching intent in onResume, which runs before the user can pick an album, so
     * onAlbumSelected sees the values.
     */
    private int pickMode;
    private int maxSelectCount = 1;
    /**
     * Set just before the camera is started; onActivityResult returns this path, because the
     * camera app writes to it.
     */
    private String capturedPhotoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on, the status bar is made translucent so the layout draws beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.select_photo_activity);
        container = (ViewGroup) findViewById(R.id.album_container);

        //  显示所有相册
        fragmentManager = getSupportFragmentManager();
        // A rebuilt activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            SelectAlbumFragment fragment = new SelectAlbumFragment();
            fragment.setListener(this);
            transaction.add(R.id.album_container, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Defaults are single pick with at most one photo when the caller sets no extras.
        pickMode = intent.getIntExtra("request_mode_for_photo_select", GlobalDef.REQUEST_SINGLE_PICK);
        maxSelectCount = intent.getIntExtra("maxbyselectedcount", 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 103: result of the camera capture started in launchCamera()
        if (requestCode == GlobalDef.REQUEST_TICK_PHOTO && resultCode == Activity.RESULT_OK) {
            // The path comes from capturedPhotoPath, not from the returned data, and it is wrapped
            // in a one-element list so callers read the same extra as for a gallery pick.
            Intent intent = new Intent();
            ArrayList<String> photos = new ArrayList<String>();
            photos.add(capturedPhotoPath);
            intent.putStringArrayListExtra("path", photos);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        // super still runs for every result, so FragmentActivity can route results of requests
        // started by its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void launchCamera() {
        PackageManager pm = getPackageManager();

        Intent intent = new Intent();
        // Devices on the list start with the secure capture action; all others start with the
        // normal one.
        if (isHuaweiDevice()) {
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
        } else {
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        // When nothing handles the chosen action, it is replaced: the secure action on Jelly Bean
        // MR1 and later, the normal one on older systems. The activity is started either way.
        if (list.size() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
            } else {
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        // The file sits at the root of external storage and is named by a 14-digit yyyyMMddHHmmss
        // timestamp, one name per second.
        capturedPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + sdf.format(date) + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturedPhotoPath)));
        startActivityForResult(intent, GlobalDef.REQUEST_TICK_PHOTO);
    }

    // Devices listed here get the secure capture action
    private boolean isHuaweiDevice() {
        List<String> list = new ArrayList<String>();
        list.add("Huawei/H30-T10/hwH30-T10");
        // The match is exact and case-sensitive against brand, product and device joined by
        // slashes.
        String deviceCode = Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE;
        return list.contains(deviceCode);
    }

    @Override
    public void onPhotoSelected(String photoPath) {
        Log.d(tag, "onSingleSelect");
        Intent intent = new Intent();
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photoPath);
        // A single pick is returned as a one-element list under the same "path" key that multi
        // pick uses.
        intent.putStringArrayListExtra("path", photos);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAlbumSelected(String albumName, List<String> paths) {
        // The camera entry is recognised only by null paths together with a name equal to the
        // take_capture string; an album with that name but real paths is opened as usual.
        if (paths == null && albumName.equals(getResources().getString(R.string.take_capture))) {
            launchCamera();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            SelectPhotoFragment2 fragment = new SelectPhotoFragment2(albumName, paths);
            fragment.setSelectListener(this);
            // Multi pick is enabled only for REQUEST_MULTI_PICK, while the maximum count is passed
            // in every mode.
            if (pickMode == GlobalDef.REQUEST_MULTI_PICK) {
                fragment.setMultiPick(true);
            }
            fragment.setMaxCount(maxSelectCount);
            transaction.replace(R.id.album_container, fragment);
            // Putting the replacement on the back stack lets Back return from the photo grid to
            // the album list.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onPhotosConfirmed(List<String> pathList) {
        Log.d(tag, "onMultiSelect");
        Intent intent = new Intent();
        // The cast requires pathList to be an ArrayList at runtime, or it throws
        // ClassCastException.
        intent.putStringArrayListExtra("path", (ArrayList<String>) pathList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
