/*
 * Shows the device's image albums in a grid for the user to pick one. onAttach keeps the activity
 * as context and, when no listener was set, as the AlbumSelectListener; onCreateView inflates the
 * layout, configures the title bar and starts an AlbumLoadTask. That task, AlbumAdapter and
 * AlbumItemClickListener all work on this fragment's package-visible fields, which the task fills
 * in the background and hands to the grid on completion.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAlbumFragment extends Fragment {

    final String TAG = SelectAlbumFragment.class.getSimpleName();

    private ViewGroup rootView;

    GridView albumGrid;
    /**
     * Kept from onCreateView for AlbumAdapter to inflate cells.
     */
    LayoutInflater inflater;
    /**
     * Set in onAttach, which runs before onCreateView, so the load task finds a content resolver.
     */
    Context activity;

    List<AlbumItem> albums;
    AlbumSelectListener listener;

    /**
     * Shared by every album thumbnail: caches in memory and on disk, follows EXIF orientation, and
     * decodes to RGB_565, two bytes per pixel instead of four.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Folder name to image paths, newest first; cleared and refilled by each AlbumLoadTask and
     * read by the item click listener.
     */
    Map<String, List<String>> albumPaths = new HashMap<String, List<String>>();

    /**
     * The close image and the title bar both finish the activity; the check layout is hidden but
     * keeps its space, while the add button and counter take none.
     */
    private void initViews() {
        LinearLayout toolbar = (LinearLayout) rootView.findViewById(R.id.activity_title_back);
        toolbar.setVisibility(View.VISIBLE);
        ImageView closeBtn = (ImageView) rootView.findViewById(R.id.battle_ok_image);
        closeBtn.setOnClickListener(new AlbumCloseClickListener(this));
        toolbar.setOnClickListener(new AlbumLayoutClickListener(this));
        TextView titleText = (TextView) rootView.findViewById(R.id.activity_title_text);
        titleText.setText(R.string.my_photo_t);
        TextView okText = (TextView) rootView.findViewById(R.id.text_kf);
        FrameLayout unpickedLayout = (FrameLayout) rootView.findViewById(R.id.cb_layout);
        unpickedLayout.setVisibility(View.INVISIBLE);
        ImageView addBtn = (ImageView) rootView.findViewById(R.id.pengyouquan_addphoto);
        addBtn.setVisibility(View.GONE);
        TextView numText = (TextView) rootView.findViewById(R.id.photo_num_txt);
        numText.setVisibility(View.GONE);
    }

    /**
     * Each call runs a new task; the empty Void array is what doInBackground casts back.
     */
    private void loadAlbums() {
        AlbumLoadTask task = new AlbumLoadTask(this);
        task.execute(new Void[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView state=" + savedInstanceState);
        Log.d(TAG, "container=" + container);
        this.inflater = inflater;
        rootView = (ViewGroup) inflater.inflate(
                R.layout.activity_image_choice, container, false);
        Log.d(TAG, "root=" + container);
        // Looked up before loadAlbums, since the task's completion sets the adapter on this grid.
        albumGrid = (GridView) rootView.findViewById(R.id.album_grid);
        initViews();

        loadAlbums();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // A fragment rebuilt by the system reports to the activity that hosts it.
        if (listener == null && activity instanceof AlbumSelectListener) {
            listener = (AlbumSelectListener) activity;
        }
    }

    /**
     * A listener set before attach is kept, as onAttach only fills an empty one.
     */
    public void setListener(AlbumSelectListener listener) {
        this.listener = listener;
    }

    /**
     * These lifecycle overrides only log and call through.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "SelectAlbumFragment onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "SelectAlbumFragment onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "SelectAlbumFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "SelectAlbumFragment onDestroy");
        super.onDestroy();
    }
}
