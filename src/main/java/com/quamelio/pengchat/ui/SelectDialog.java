/*
 * Builds a themed dialog holding a title, a list of strings and an optional positive button.
 * Builder collects the settings. create inflates the layout and feeds the items, click listener
 * and mode into a SelectListAdapter, then decides whether the button row shows. The adapter keeps
 * the selection as a list of positions. A clicked row flips its flag, updates that list and
 * reports its text view, index and new state to the listener. getView restores each recycled row's
 * state from the list.
 */
package com.quamelio.pengchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.pengchat.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog extends Dialog {

    /**
     * In the adapter only SINGLE_SELECT_MODE clears other rows, while create only checks for
     * MULTI_SELECT_MODE. Any other value therefore acts as multi select for the rows and as single
     * select for the button row.
     */
    public static final int SINGLE_SELECT_MODE = 1;

    public static final int MULTI_SELECT_MODE = 2;

    public interface SelectItemClickInterface {
        /**
         * position is the row index, and selected is the row's state after the click. view is the
         * row's item text view.
         */
        public void onClick(View view, int position, boolean selected);
    }

    public static class Builder {
        private Context context;

        private String title;

        /**
         * Defaults to single select; only setMode changes it, and setMode returns void, so it
         * cannot be chained.
         */
        private int mMode = SINGLE_SELECT_MODE;

        /**
         * Stays null unless setSelectItems is called; create then passes null to the adapter,
         * which keeps its empty list.
         */
        private ArrayList<String> itemsList = null;

        private String positiveButtonText;

        private View contentView;

        private SelectItemClickInterface mViewClickListener;

        private DialogInterface.OnClickListener
                positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // Resolves the string resource at once, through the builder's context.
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setSelectItems(ArrayList<String> items) {
            // Keeps the caller's list reference. The adapter copies the items during create, so
            // changes made to the list after create are not seen.
            itemsList = items;
            return this;
        }

        public Builder setViewClickListener(SelectItemClickInterface viewClickListener) {
            mViewClickListener = viewClickListener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public void setMode(int mode) {
            mMode = mode;
        }

        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog, adapter and list from the builder's current state, so the
         * builder can be reused after changing settings.
         */
        public SelectDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final SelectDialog dialog = new SelectDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_select, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            ListView listView = (ListView) layout.findViewById(R.id.select_list);
            SelectListAdapter selListAdapter = new SelectListAdapter(context);
            listView.setAdapter(selListAdapter);
            selListAdapter.setDataList(itemsList);
            selListAdapter.setViewClickListener(mViewClickListener);
            selListAdapter.setMode(mMode);

            // The button row hides only when no button text was given and the mode is not multi
            // select. Single select with no text hides it, while multi select with no text still
            // shows the button, with a null label.
            if (positiveButtonText == null && MULTI_SELECT_MODE != mMode) {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
                ((LinearLayout) layout.findViewById(R.id.line_layout))
                        .setVisibility(View.GONE);
            } else {
                ((LinearLayout) layout.findViewById(R.id.line_layout))
                        .setVisibility(View.VISIBLE);
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                // Without a listener the button shows but a click does nothing, and it does not
                // close the dialog. With a listener, closing is left to that listener.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // dialog is final so this inner class can reach it and pass it
                                    // as the DialogInterface.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * mSelected mirrors the adapter's selection of the item the row shows; getView sets it on
         * every bind.
         */
        static class ViewHolder {
            public boolean mSelected = false;

            /**
             * Position of the item this row currently shows. It is set on every bind because
             * recycled rows move between positions.
             */
            public int mIndex;

            TextView mItemName;

            TextView mStatus;

        }

        public class SelectListAdapter extends BaseAdapter {
            private final String TAG = SelectListAdapter.class.getSimpleName();

            private Context mContext = null;

            private LayoutInflater mInflater = null;

            private List<String> mResults = new ArrayList<String>();

            private SelectItemClickInterface mViewClickListener = null;

            /**
             * Set by create() from the builder's mode.
             */
            private int mMode = SINGLE_SELECT_MODE;

            /** Positions of the selected items; in single select mode at most one. */
            private List<Integer> mSelectedPositions = new ArrayList<Integer>();

            public SelectListAdapter(Context context) {
                mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public int getCount() {
                Log.d(TAG, "getCoutn:" + mResults.size());
                return mResults.size();
            }

            /**
             * Copies the items one by one, so later changes to the caller's list do not reach the
             * adapter. A null argument leaves the current items in place. It does not notify the
             * list view.
             */
            public void setDataList(ArrayList<String> items) {
                if (items != null) {
                    mResults.clear();
                    for (int i = 0; i < items.size(); ++i) {
                        mResults.add(items.get(i));
                    }
                }
            }

            public void setMode(int mode) {
                mMode = mode;
            }

            public void setViewClickListener(SelectItemClickInterface viewClickListener) {
                mViewClickListener = viewClickListener;
            }

            @Override
            public String getItem(int position) {
                return mResults.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is just the position, so an item's id changes if the items move.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                Log.d(TAG, "convertView:" + convertView);
                ViewHolder viewHolder;
                if (convertView == null) {
                    // A row gets its click listener only when first inflated. The listener reads
                    // the holder from the view's tag, so it serves whatever position the recycled
                    // row shows now.
                    convertView = mInflater.inflate(R.layout.select_dialog_item, parent, false);

                    viewHolder = new ViewHolder();
                    viewHolder.mItemName = (TextView) convertView.findViewById(R.id.item_text);
                    viewHolder.mStatus = (TextView) convertView.findViewById(R.id.status_text);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Without a listener a click changes nothing, not even the selection.
                            if (mViewClickListener != null) {
                                ViewHolder viewHolder = (ViewHolder) v.getTag();
                                // Each click flips the row's own flag; in single select mode it
                                // also clears the other rows.
                                viewHolder.mSelected = !viewHolder.mSelected;
                                // Single select clears the list and rebinds all rows so other rows
                                // lose their mark; the clicked row is added back below. Example:
                                // with item 2 selected, a click on item 5 leaves [5]. A second
                                // click on item 5 flips it off and leaves the list empty.
                                if (mMode == SINGLE_SELECT_MODE) {
                                    mSelectedPositions.clear();
                                    notifyDataSetChanged();
                                }
                                // Removes by value through Integer.valueOf, not by index, so a
                                // position is never listed twice.
                                mSelectedPositions.remove(Integer.valueOf(viewHolder.mIndex));
                                if (viewHolder.mSelected) {
                                    mSelectedPositions.add(viewHolder.mIndex);
                                }
                                // Updated directly, so the mark changes without waiting for a
                                // rebind.
                                viewHolder.mStatus.setSelected(viewHolder.mSelected);
                                mViewClickListener.onClick(viewHolder.mItemName, viewHolder.mIndex,
                                        viewHolder.mSelected);
                            }
                        }
                    });
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.mIndex = position;
                // Rebinding from mSelectedPositions rather than the holder's old flag keeps a
                // recycled row from showing the previous item's state.
                viewHolder.mSelected = mSelectedPositions.contains(position);
                viewHolder.mStatus.setSelected(viewHolder.mSelected);
                Log.d(TAG, "viewHolder:" + viewHolder);
                if (viewHolder != null) {
                    viewHolder.mItemName.setText(mResults.get(position));
                    // The text view carries its position as a tag; it is also the view handed to
                    // the listener.
                    viewHolder.mItemName.setTag(Integer.valueOf(position));
                }
                return convertView;
            }
        }

    }

    /**
     * The constructor create uses, with the app's dialog style.
     */
    public SelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectDialog(Context context) {
        super(context);
    }
}
