/*
 * Shows one album's photos in a grid and lets the user pick one, or several up to maxCount. The
 * album's name and paths come from the two-argument constructor or, after the system rebuilds the
 * fragment, from the saved state in onCreate; setMultiPick then sizes checked to those paths, so
 * the paths must be in place first. In single mode a tap goes straight to
 * PhotoSelectListener.onPhotoSelected; in multi-pick mode taps toggle checks, the title and count
 * text track the selection, tapping the count text confirms the checked paths, and the action
 * image becomes a reset button while anything is checked.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelio.pengchat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint check for the constructor that takes arguments; the system rebuilds the
 * fragment through the no-arg one, and onCreate takes the album back from the saved state.
 */
@SuppressLint("ValidFragment")
public class SelectPhotoFragment2 extends Fragment {

    /**
     * Log tag, also used by PhotoItemClickListener, taken from SelectPhotoFragment's simple name.
     */
    final String TAG = SelectPhotoFragment.class.getSimpleName();

    private ViewGroup rootView;

    /**
     * Set in onAttach; used for toasts and the format strings.
     */
    private Context activity;
    private FragmentManager fragmentManager;

    private GridView photoGrid;

    /**
     * One flag per entry of photoPaths, indexed by grid position and read by PhotoAdapter; stays
     * null unless setMultiPick(true) ran.
     */
    boolean[] checked;
    /**
     * Number of true flags in checked, from 0 to maxCount; toggleSelection compares it with
     * maxCount before each new check.
     */
    int selectedCount;

    private TextView titleText;
    /**
     * The battle_ok_image view; its click switches between closing the activity and resetting the
     * selection.
     */
    private ImageView actionImage;
    private TextView countText;
    /**
     * The activity_title_back view, the same one initViews fetches as its toolbar.
     */
    LinearLayout bottomBar;

    LayoutInflater inflater;
    private PhotoAdapter adapter;
    PhotoSelectListener listener;

    private String albumName;
    /**
     * Held as passed, not copied, and shared with PhotoAdapter; it must be set before the views
     * are built or state is saved.
     */
    List<String> photoPaths;

    /**
     * Defaults to one selection until setMaxCount or restored state changes it.
     */
    private int maxCount = 1;

    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

    boolean multiPick = false;

    /**
     * Built at construction, so the listeners exist before any view is wired to them.
     */
    private View.OnClickListener confirmListener = new ConfirmClickListener(this);

    View.OnClickListener backListener = new BackClickListener(this);

    private View.OnClickListener resetListener = new ResetClickListener(this);

    /**
     * Used when the system rebuilds the fragment; onCreate then restores the album from saved
     * state.
     */
    public SelectPhotoFragment2() {
    }

    public SelectPhotoFragment2(String albumName, List<String> paths) {
        this.albumName = albumName;
        photoPaths = paths;
    }

    /**
     * Runs after onCreateView's own wiring, so the title bar's listener becomes
     * PhotoLayoutClickListener, replacing backListener, and the action image starts with close.
     */
    private void initViews() {
        LinearLayout toolbar = (LinearLayout) rootView.findViewById(R.id.activity_title_back);
        toolbar.setVisibility(View.VISIBLE);
        ImageView closeBtn = (ImageView) rootView.findViewById(R.id.battle_ok_image);
        closeBtn.setOnClickListener(new PhotoCloseClickListener(this));
        toolbar.setOnClickListener(new PhotoLayoutClickListener(this));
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
     * Needs titleText already looked up in onCreateView.
     */
    private void setupGrid() {
        titleText.setText(R.string.select_photo);

        adapter = new PhotoAdapter(this);
        photoGrid.setAdapter(adapter);
        photoGrid.setOnItemClickListener(new PhotoItemClickListener(this));
    }

    /**
     * Returns to the entry below this fragment on the back stack.
     */
    final void finishPicking() {
        fragmentManager.popBackStack();
    }

    /**
     * Clears every check and restores the title, icon with its close action and hidden counter;
     * needs checked to exist, so only multi-pick mode may call it.
     */
    final void resetSelection() {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
        selectedCount = 0;
        actionImage.setImageResource(R.drawable.pengpeng_common_bt4_normal);
        actionImage.setOnClickListener(new PhotoCloseClickListener(this));
        titleText.setText(R.string.select_photo);
        countText.setVisibility(View.GONE);
        // PhotoAdapter reads checked on each bind, so a full rebind clears every visible check
        // mark.
        adapter.notifyDataSetChanged();
    }

    // Toggles the check state of a photo, limited to maxCount selections
    void toggleSelection(View view, int position) {
        // Kept to detect the move between none selected and some selected below.
        int oldCount = selectedCount;
        if (checked[position]) {
            checked[position] = false;
            selectedCount--;
        } else {
            // With maxCount 3 and three photos checked, a fourth tap shows a toast naming the
            // limit and returns with nothing changed.
            if (selectedCount >= maxCount) {
                Toast.makeText(activity,
                    "您最多只能选择 " + maxCount + " 张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            checked[position] = true;
            selectedCount++;
        }

        // Only the tapped cell is updated, through its holder, rather than rebinding the whole
        // grid.
        PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
        holder.checkView.setSelected(checked[position]);

        // The shift from none to some selected puts the reset action on the image; the shift back
        // restores the back action on the bar and the close action on the image.
        if (oldCount == 0 && selectedCount > 0) {
            actionImage.setOnClickListener(resetListener);
            titleText.setText(String.format(
                    activity.getResources().getString(R.string.selecting_photo),
                    selectedCount, maxCount));
            countText.setText(String.format(
                    activity.getResources().getString(R.string.selected_photo),
                    selectedCount, maxCount));
            countText.setVisibility(View.VISIBLE);
        } else if (oldCount > 0 && selectedCount == 0) {
            bottomBar.setOnClickListener(backListener);
            actionImage.setOnClickListener(new PhotoCloseClickListener(this));
            titleText.setText(R.string.select_photo);
            countText.setVisibility(View.GONE);
        } else {
            // Counts moving between nonzero values, such as 1 to 2, only refresh the two texts,
            // each formatted with selectedCount and maxCount, for example 2 and 9.
            titleText.setText(String.format(
                    activity.getResources().getString(R.string.selecting_photo),
                    selectedCount, maxCount));
            countText.setText(String.format(
                    activity.getResources().getString(R.string.selected_photo),
                    selectedCount, maxCount));
        }
    }

    /**
     * Single-pick result; without a listener a tap does nothing.
     */
    void notifySelected(String path) {
        if (listener != null) {
            listener.onPhotoSelected(path);
        }
    }

    /**
     * Paths come back in grid order, not tap order: flags false, true, false, true give paths 1
     * and 3. Needs checked, so only multi-pick mode may call it.
     */
    public List<String> getSelectedPaths() {
        int count = checked.length;
        List<String> res = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            if (checked[i]) {
                res.add(photoPaths.get(i));
            }
        }

        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks are not saved, so a rebuilt fragment starts with checked all false and
        // selectedCount zero; setMultiPick runs after photoPaths is restored because it sizes
        // checked from them.
        if (savedInstanceState != null) {
            albumName = savedInstanceState.getString("albumName");
            photoPaths = savedInstanceState.getStringArrayList("paths");
            maxCount = savedInstanceState.getInt("maxCount");
            setMultiPick(savedInstanceState.getBoolean("multiPick"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("albumName", albumName);
        // Copied into an ArrayList because the Bundle stores string lists only as that type.
        outState.putStringArrayList("paths", new ArrayList<String>(photoPaths));
        outState.putInt("maxCount", maxCount);
        outState.putBoolean("multiPick", multiPick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = (ViewGroup) inflater.inflate(
                R.layout.activity_select_photo, container, false);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.activity_title_back);
        actionImage = (ImageView) rootView.findViewById(R.id.battle_ok_image);
        // Replaced right after by initViews, which sets PhotoLayoutClickListener on this same
        // view.
        bottomBar.setOnClickListener(backListener);
        titleText = (TextView) rootView.findViewById(R.id.text_kf);
        photoGrid = (GridView) rootView.findViewById(R.id.photo_grid);
        countText = (TextView) rootView.findViewById(R.id.select_ok_text);
        // Tapping the count text confirms the checked paths.
        countText.setOnClickListener(confirmListener);

        initViews();
        setupGrid();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Kept here so finishPicking can pop the back stack later.
        fragmentManager = getFragmentManager();
        // A fragment rebuilt by the system reports to the activity that hosts it.
        if (listener == null && activity instanceof PhotoSelectListener) {
            listener = (PhotoSelectListener) activity;
        }
    }

    public void setSelectListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Read on each new check in toggleSelection, so it must be set before picking starts.
     */
    public void setMaxCount(int count) {
        maxCount = count;
    }

    /**
     * Turning multi-pick on allocates a fresh all-false checked array sized to photoPaths, which
     * must already be set; turning it off leaves checked as it was.
     */
    public void setMultiPick(boolean multiPick) {
        this.multiPick = multiPick;
        if (multiPick) {
            checked = new boolean[photoPaths.size()];
        }
    }

    /**
     * These lifecycle overrides only log and call through.
     */
    @Override
    public void onPause() {
        Log.d("devuser", "SelectPhotoFragment onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("devuser", "SelectPhotoFragment onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("devuser", "SelectPhotoFragment onDestroy");
        super.onDestroy();
    }
}
