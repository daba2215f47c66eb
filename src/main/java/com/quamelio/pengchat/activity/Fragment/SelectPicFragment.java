/*
 * Shows a grid of local image paths as thumbnails and reports the user's choice to an
 * OnSelectPhotoListener. With multi-pick off, tapping a cell sends that one path through
 * onSingleSelect. With multi-pick on, taps toggle entries in a boolean array kept parallel to
 * mPhotoPaths, up to mMaxBySelectedCount, and the title and OK button are reworded on each change;
 * OK sends every flagged path through onMultiSelect. The paths must be set before
 * setMultiPick(true), because that call sizes the flag array from them. Album name, paths, limit
 * and mode survive recreation through the saved-state bundle, but which cells were picked does
 * not.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelio.pengchat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 选择图片的类
 */
@SuppressLint("ValidFragment")
public class SelectPicFragment extends Fragment {

    private final String TAG = SelectPhotoFragment.class.getSimpleName();
    private ViewGroup mRootView;  // 根布局
    private Context mContext;

    private FragmentManager mFragmentManager;

    private LayoutInflater mInflater;
    // 顶部导航栏布局
    private LinearLayout back;
    private ImageView mLeftImg;
    private TextView mMidText;
    private TextView mSelectOk; // 选定按钮
    private GridView mPhotoGrid; // 存放图片的
    private boolean[] mSelectFlags; //可以进行的可选标志
    private List<String> mPhotoPaths; //图片的路径
    private OnSelectPhotoListener mListener;


    private String mAlbumName; //相册名字
    private TextView mTvLeftBack;

    private int mMaxBySelectedCount = 1;
    private DisplayImageOptions options;  //图片异步设置

    /**
     * Used when the system rebuilds the fragment; the album name and paths stay null until
     * onCreate reads them back from the saved bundle.
     */
    public SelectPicFragment() {
        this(null, null);
    }

    /**
     * Arguments go through the constructor instead of a Bundle; the lint warning for this is
     * suppressed, and a fragment rebuilt by the system through the no-arg constructor takes them
     * back from its saved state in onCreate.
     */
    public SelectPicFragment(String albumName, List<String> photoPaths) {
        mAlbumName = albumName;
        mPhotoPaths = photoPaths;
        // Thumbnails are cached in memory and on disk, rotated by their EXIF data and scaled
        // exactly to the cell.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置为RGB565比起默认的ARGB_8888要节省大量的内存
                .build();
    }

    private boolean mMultiPick = false; // 是否多选

    /**
     * Each call with true builds a new all-false array sized to the current path list, so
     * mPhotoPaths must already be set.
     */
    public void setMultiPick(boolean multiPick) {
        mMultiPick = multiPick;
        if (mMultiPick) { //如果是多选,则将相应的boolean元素设置为false
            mSelectFlags = new boolean[mPhotoPaths.size()];
        }
    }

    /**
     * Upper bound checked by toggleSelection before a cell is added; the default of 1 allows a
     * single pick.
     */
    public void setMaxBySelectedCount(int maxBySelectedCount) {
        mMaxBySelectedCount = maxBySelectedCount;
    }

    private View.OnClickListener mSelectOkOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("SelectPhotoFragment", "Select Ok onClick");
            if (mListener != null) {
                // Needs the flag array built by setMultiPick(true).
                mListener.onMultiSelect(getAllSelected());
            }
        }
    };



    /**
     * 以下分别是两个标题栏的上一页和取消键的实现
     */
    private View.OnClickListener mUpListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            upToPrePage();
        }
    };

    private View.OnClickListener mAbortListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears every flag, then points both the back layout and the left image at the
            // pop-back-stack handler.
            abortSelection();
            back.setOnClickListener(mUpListener);
            mLeftImg.setOnClickListener(mUpListener);
        }
    };

    /**
     * Number of true entries in mSelectFlags, kept in step by toggleSelection and reset by
     * abortSelection.
     */
    int selectedItemCount; //选中的个数
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mFragmentManager = getFragmentManager();
        // A fragment rebuilt by the system reports to the activity that hosts it.
        if (mListener == null && activity instanceof OnSelectPhotoListener) {
            mListener = (OnSelectPhotoListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore, setMultiPick rebuilds an all-false flag array, so the user starts with
        // nothing selected.
        if (savedInstanceState != null) {
            mAlbumName = savedInstanceState.getString("albumName");
            mPhotoPaths = savedInstanceState.getStringArrayList("paths");
            mMaxBySelectedCount = savedInstanceState.getInt("maxCount");
            setMultiPick(savedInstanceState.getBoolean("multiPick"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("albumName", mAlbumName);
        // A copy is made because the bundle only accepts an ArrayList.
        outState.putStringArrayList("paths", new ArrayList<String>(mPhotoPaths));
        outState.putInt("maxCount", mMaxBySelectedCount);
        outState.putBoolean("multiPick", mMultiPick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // Not attached here; the fragment manager adds the returned view to the container.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_select_pic, container, false);
        back =(LinearLayout)mRootView.findViewById(R.id.left_lay);
        mLeftImg = (ImageView)mRootView.findViewById(R.id.left_img);
        // initTopBar runs afterwards and puts its own listener on this same view, so until a
        // selection change swaps them, both back views finish the host activity.
        back.setOnClickListener(mUpListener);
        mMidText = (TextView)mRootView.findViewById(R.id.middle_text);
        mPhotoGrid = (GridView) mRootView.findViewById(R.id.grid_photo);
        mSelectOk = (TextView) mRootView.findViewById(R.id.ok);
        mSelectOk.setOnClickListener(mSelectOkOnClickListener);
        initTopBar();
        init();
        return mRootView;
    }


    /**
     * Shows the left area with the album label and hides everything on the right.
     */
    private void initTopBar(){
        LinearLayout leftLay = (LinearLayout)mRootView.findViewById(R.id.left_lay);
        leftLay.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) mRootView.findViewById(R.id.left_img);
        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().finish();
            }
        });
        leftLay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().finish();
            }
        });

        TextView leftBack  = (TextView)mRootView.findViewById(R.id.back_tv);
        leftBack.setText(R.string.select_album);
        TextView middleText = (TextView)mRootView.findViewById(R.id.middle_text);
        FrameLayout rLayout = (FrameLayout) mRootView.findViewById(R.id.right_lay);
        rLayout.setVisibility(View.INVISIBLE);
        ImageView rightImage = (ImageView) mRootView.findViewById(R.id.right_img);
        rightImage.setVisibility(View.GONE);
        TextView rightText = (TextView) mRootView.findViewById(R.id.right_text);
        rightText.setVisibility(View.GONE);
    }

    /**
     * The tap handler picks the mode at tap time from mMultiPick.
     */
    private void init() {
        mMidText.setText(R.string.select_pic);
        mAdapter = new PhotoGridAdapter();
        mPhotoGrid.setAdapter(mAdapter);
        mPhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                Log.d(TAG, "onItemClick mMultiPick :" + mMultiPick);
                if (mMultiPick) {
                    toggleSelection(view, pos);
                } else {
                    onSingleItemSelected(mPhotoPaths.get(pos));
                }
            }
        });
    }

    private PhotoGridAdapter mAdapter;

    /**
     * Cached by each cell through setTag so getView skips repeated view lookups.
     */
    private static class ViewHolder {
        public ImageView mPhoto;
        public ImageView mSelectFlag;
    }

    /**
     * One cell per path; the item id is simply the position.
     */
    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotoPaths.size();
        }

        @Override
        public Object getItem(int pos) {
            return mPhotoPaths.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {

            if (view == null) {
                // A recycled cell reuses the holder already stored in its tag.
                view = mInflater.inflate(R.layout.select_pic_item, null);
                ViewHolder holder = new ViewHolder();
                holder.mPhoto     = (ImageView) view.findViewById(R.id.grid_item_photo);
                holder.mSelectFlag = (ImageView) view.findViewById(R.id.grid_select_flag);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.mPhoto.setImageResource(R.mipmap.no_media);
            //将图片加载到视图中
            ImageLoader.getInstance().displayImage("file://" + mPhotoPaths.get(pos), holder.mPhoto, options);
            // The flag reads mSelectFlags, so notifyDataSetChanged redraws visible cells after the
            // array changes.
            if (mMultiPick) {
                holder.mSelectFlag.setVisibility(View.VISIBLE);
                holder.mSelectFlag.setSelected(mSelectFlags[pos]);
            } else {
                holder.mSelectFlag.setVisibility(View.INVISIBLE);
            }
            return view;
        }

    }

    /*
     * 获取选圈的图片
     */
    public List<String> getAllSelected() {
        // Results follow grid order: with paths a, b, c and flags false, true, true, the list is
        // b, c.
        int count = mSelectFlags.length;
        List<String> selectedPhotoPaths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            if (mSelectFlags[i]) {
                selectedPhotoPaths.add(mPhotoPaths.get(i));
            }
        }
        return selectedPhotoPaths;
    }


    // 将对应得item的标志设置为已经选中
    private void toggleSelection(View view, int pos) {
        // The old count decides below whether the title enters, leaves or stays in selection mode.
        int selectCountOld = selectedItemCount;
        if (mSelectFlags[pos]) { //如果已经选中,则将选中的数目减1,并且为没有选中
            mSelectFlags[pos] = false;
            selectedItemCount--;
        } else {
            // 已经达到可以选择的最大数目,不可以进行选择
            if (selectedItemCount >= mMaxBySelectedCount) {
                Toast.makeText(mContext, "您最多只能选择 " + mMaxBySelectedCount + " 张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            // 选定的是未选中的,并且已经选中的数目仍然没有达到可以选中的
            mSelectFlags[pos] = true;
            selectedItemCount++;
        }
        // The clicked cell's holder was stored by getView, so only this cell is redrawn here.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mSelectFlag.setSelected(mSelectFlags[pos]);

        // 将标题栏调到选择图片的状态
        if (selectCountOld == 0 && selectedItemCount > 0) {
            // Only the left image switches to aborting; the surrounding layout keeps its current
            // listener. With a limit of 3, the first pick goes from 0 to 1 and the title shows the
            // counts 1 and 3.
            mLeftImg.setOnClickListener(mAbortListener);
            mMidText.setText(String.format
                    (mContext.getResources().getString(R.string.select_photo_count),
                            selectedItemCount, mMaxBySelectedCount));
            mSelectOk.setText(String.format
                    (mContext.getResources().getString(R.string.select_ok),
                            selectedItemCount, mMaxBySelectedCount));
            mSelectOk.setVisibility(View.VISIBLE);
        } else if (selectCountOld > 0 && selectedItemCount == 0) {
            // Leaving selection mode by unselecting resets the layout's and the left image's
            // listeners to mUpListener.
            back.setOnClickListener(mUpListener);
            mLeftImg.setOnClickListener(mUpListener);
            mMidText.setText(R.string.select_pic);
            mSelectOk.setVisibility(View.GONE);
        } else {
            // Reached when the count changes but stays above zero, e.g. from 1 to 2, so only the
            // numbers are refreshed.
            mMidText.setText(String.format(mContext.getResources().getString(R.string.select_photo_count),
                    selectedItemCount, mMaxBySelectedCount));
            //设置选择完成按钮
            mSelectOk.setText(String.format(
                    mContext.getResources().getString(R.string.select_ok),
                    selectedItemCount, mMaxBySelectedCount));
        }
    }

    /**
     * The path comes from the tapped position in mPhotoPaths.
     */
    private void onSingleItemSelected(String photoPath) {
        if (mListener != null) {
            mListener.onSingleSelect(photoPath);
        }
    }

    // 从相册页面返回上一个页面
    private void upToPrePage() {
        // Uses the manager captured in onAttach.
        mFragmentManager.popBackStack();
    }

    // 终结选择,复位所有图片选择标志
    private void abortSelection() {
        // Each flag is reset, so getAllSelected would then return an empty list.
        for (int i = 0; i < mSelectFlags.length; i++) {
            mSelectFlags[i] = false;
        }
        selectedItemCount = 0;  // 已经选中图片的张数置为0
        mLeftImg.setImageResource(R.drawable.btn_back);
        mMidText.setText(R.string.select_pic);
        mSelectOk.setVisibility(View.GONE);
        // Without this the visible cells would keep showing their old selected state.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * onAttach falls back to the activity only when this is still null, so a listener set before
     * attach is kept.
     */
    public void setOnSelectPhotoListener(OnSelectPhotoListener listener) {
        mListener = listener;

    }

    /**
     * onMultiSelect is called from the OK button; onSingleSelect is called from a tap when
     * multi-pick is off.
     */
    public interface OnSelectPhotoListener {
        void onMultiSelect(List<String> paths);

        void onSingleSelect(String path);
    }

    @Override
    public void onDestroy() {
        // These three lifecycle overrides only log under the tag pickdebug and then defer to the
        // default behaviour.
        Log.d("pickdebug", "SelectPhotoFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d("pickdebug", "SelectPhotoFragment onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("pickdebug", "SelectPhotoFragment onStop");

        super.onStop();
    }

}
