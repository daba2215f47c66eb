/*
 * Robolectric tests of SelectPhotoFragment, which is run as an activity, and of SelectPicFragment
 * hosted alone. seedImages writes three small JPEGs under the cache directory, registers the Media
 * provider under MediaStore's authority to list them plus one path with no file, and makes
 * AsyncTask work run inline. Each test opens the picker through start or open with a mode and a
 * maximum, picks an album with openAlbum, and taps cells with tap, which drains the main looper
 * after the click. Mode 101 returns the tapped photo at once; mode 102 collects checks until the
 * confirm text is clicked.
 */
package com.quamelio.pengchat.activity.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quamelio.pengchat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Job 15: the photo picker as Mine starts it (request 101, extra request_mode_for_photo_select). */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /** MediaStore's images table: the _data paths, newest first as the picker asks. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric constructs the provider itself; it must be set before
         * setupContentProvider.
         */
        static String[] paths;

        @Override public boolean onCreate() { return true; }
        /**
         * Every argument is ignored: any query returns the paths in array order, one row each with
         * only the data column.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : paths) c.addRow(new Object[] {path});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private String cam1, cam2, shot;

    @Before
    public void seedImages() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        cam1 = image(ctx, "DCIM/Camera/b.jpg");
        cam2 = image(ctx, "DCIM/Camera/a.jpg");
        shot = image(ctx, "Pictures/Screenshots/s.jpg");
        String gone = new File(ctx.getCacheDir(), "DCIM/Camera/deleted.jpg").getPath();
        // The path with no file sits between the others. The Camera album still counts 2 and lists
        // cam1 before cam2, so the missing file is dropped and the query order is kept. shot forms
        // the second album, Screenshots.
        Media.paths = new String[] {cam1, gone, shot, cam2};
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // AsyncTask background work now runs on the thread that executes the task instead of a
        // pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String image(Context ctx, String name) throws Exception {
        File f = new File(ctx.getCacheDir(), name);
        f.getParentFile().mkdirs();
        // A 4 by 4 image written as JPEG gives each path a real file that can be decoded.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getPath();
    }

    private SelectPhotoFragment open(int mode, int max) {
        return start(mode, max).get();
    }

    private ActivityController<SelectPhotoFragment> start(int mode, int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoFragment.class);
        intent.putExtra("request_mode_for_photo_select", mode);
        intent.putExtra("maxbyselectedcount", max);
        // setup() runs the activity through create, start, resume and visible, so the album grid
        // is filled when this returns.
        return Robolectric.buildActivity(SelectPhotoFragment.class, intent).setup();
    }

    private static void tap(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        // The cell from the adapter is passed with its position as both position and id, reaching
        // the grid's item click listener.
        grid.performItemClick(cell, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the album named name and returns its photo grid. */
    private static GridView openAlbum(Activity a, String name) {
        GridView albums = a.findViewById(R.id.album_grid);
        ListAdapter adapter = albums.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Albums are matched on the name field of AlbumItem; the grid's order is not relied
            // on.
            if (((AlbumItem) adapter.getItem(i)).name.equals(name)) {
                tap(albums, i);
                return a.findViewById(R.id.photo_grid);
            }
        }
        throw new AssertionError("no album " + name);
    }

    @Test
    public void groupsImagesByFolderAndReturnsTheTappedOne() {
        SelectPhotoFragment a = open(101, 1);
        GridView albums = a.findViewById(R.id.album_grid);
        assertEquals(2, albums.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View cell = albums.getAdapter().getView(i, null, albums);
            String name = ((TextView) cell.findViewById(R.id.album_name)).getText().toString();
            String count = ((TextView) cell.findViewById(R.id.photo_count)).getText().toString();
            // Camera has two photos and Screenshots one, which is how the count text of each cell
            // is checked.
            assertEquals(name.equals("Camera") ? "|2张" : "|1张", count);
        }

        GridView photos = openAlbum(a, "Camera");
        assertEquals(Arrays.asList(cam1, cam2), Arrays.asList(photos.getAdapter().getItem(0), photos.getAdapter().getItem(1)));
        // In mode 101 a single tap on cam2 finishes the activity with RESULT_OK and a path list
        // holding only that file.
        tap(photos, 1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList(cam2), shadowOf(a).getResultIntent().getStringArrayListExtra("path"));
    }

    @Test
    public void multiPickModeStopsAtTheLimitAndConfirmsTheChecked() {
        SelectPhotoFragment a = open(102, 1);
        GridView photos = openAlbum(a, "Camera");
        // The maximum is 1, so cam2 is checked and the tap on cam1 that follows is not taken; only
        // cam2 comes back on confirm.
        tap(photos, 1);
        tap(photos, 0);
        TextView confirm = a.findViewById(R.id.select_ok_text);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        assertEquals(Arrays.asList(cam2), shadowOf(a).getResultIntent().getStringArrayListExtra("path"));
    }

    @Test
    public void anOpenAlbumOutlivesTheActivityBeingRebuilt() {
        ActivityController<SelectPhotoFragment> c = start(102, 1);
        openAlbum(c.get(), "Camera");
        // recreate() destroys and rebuilds the activity; the photo grid of the open album is still
        // there, and its tap and confirm work as before.
        SelectPhotoFragment a = c.recreate().get();
        tap((GridView) a.findViewById(R.id.photo_grid), 1);
        a.findViewById(R.id.select_ok_text).performClick();
        assertEquals(Arrays.asList(cam2), shadowOf(a).getResultIntent().getStringArrayListExtra("path"));
    }

    @Test
    public void aReusedAlbumCellShowsNoThumbnailOfTheAlbumBefore() throws Exception {
        GridView albums = open(101, 1).findViewById(R.id.album_grid);
        // Album order is not fixed, so the Camera row's position is looked up before its cell is
        // built.
        int camera = ((AlbumItem) albums.getAdapter().getItem(0)).name.equals("Camera") ? 0 : 1;
        View cell = albums.getAdapter().getView(camera, null, albums);
        ImageView second = cell.findViewById(R.id.thumb2);
        // The second thumbnail loads in the background, so the loop waits up to 500 rounds of 10
        // ms for its drawable.
        for (int i = 0; i < 500 && second.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(second.getDrawable() != null);
        // The Camera cell is handed back as convertView for the one-photo album, whose cell must
        // then show no second thumbnail.
        albums.getAdapter().getView(1 - camera, cell, albums);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(second.getDrawable());
    }

    @Test
    public void theBackArrowGoesBackAgainOnceTheLastCheckIsUndone() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Hosted in a plain FragmentActivity and added to the back stack, so the back arrow has an
        // entry to pop.
        SelectPicFragment pick = new SelectPicFragment("Camera", Arrays.asList(cam1, cam2));
        pick.setMultiPick(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pick).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        GridView photos = host.findViewById(R.id.grid_photo);
        tap(photos, 0);
        // The second tap unchecks the only checked photo, after which the back arrow pops the
        // fragment and leaves the stack empty.
        tap(photos, 0);
        host.findViewById(R.id.left_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
    }
}
