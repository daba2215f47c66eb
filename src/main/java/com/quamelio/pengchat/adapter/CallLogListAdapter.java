/*
 * Binds call-log entries to the rows of a list view. Each row shows a display name, call state and
 * duration, a relative call time, and either a downloaded avatar or a letter badge. The entries
 * are held in one list that the owner supplies through assignment() and can change with add() and
 * remove(). getView reuses row views through a holder kept in each view's tag, and parseCreateTime
 * turns the call date into a "today / yesterday / day before" label.
 */
package com.quamelio.pengchat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.common.GlobalDef;
import com.quamelio.pengchat.custom.CircleImageView;
import com.quamelio.pengchat.database.PengCallLogs;
import com.quamelio.pengchat.utils.DefaultAvatarUtil;
import com.quamelio.pengchat.utils.StringHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CallLogListAdapter extends BaseAdapter {
	/**
	 * Refers to the same list object as list after assignment(); the list passed in is stored, not
	 * copied.
	 */
	private List<PengCallLogs> allContactList;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount returns 0 until assignment() or add() is called.
	 */
	private List<PengCallLogs> list; // 通话记录
	private int[] mColorRes = { R.drawable.circle_bg_82d0e1, R.drawable.circle_bg_88c7f0, R.drawable.circle_bg_ffabab, R.drawable.circle_bg_e498bb };

	private Context mContext;
	private String filterNum;

	public CallLogListAdapter(Context context) {
		// 创建LayoutInflater对象
		mInflater = LayoutInflater.from(context);
		list = new ArrayList<PengCallLogs>();
		mContext = context;
	}

	/**
	 * 初始化赋值
	 */
	public void assignment(List<PengCallLogs> list) {
		allContactList = list;
		// Both fields point at the caller's list, so add() and remove() change that list directly.
		this.list = allContactList;
	}

	public void add(PengCallLogs bean) {
		list.add(bean);
	}

	public void remove(int position) {
		// Removes by index; a position outside the list throws IndexOutOfBoundsException.
		list.remove(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PengCallLogs getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder holder = null;
		// 获取list_item布局文件的视图
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.calllog_list_item, parent, false);
			// 获取控件对象
			holder = new ViewHolder();
			holder.imgTv = (TextView) convertView.findViewById(R.id.tv_last_letter);
			holder.imgImg = (CircleImageView) convertView.findViewById(R.id.img_last_letter);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_call_log_name);
			holder.stateContentTv = (TextView) convertView.findViewById(R.id.tv_call_log_state_content);
			holder.durationTv = (TextView) convertView.findViewById(R.id.tv_call_log_duration);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_call_time);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PengCallLogs bean = list.get(position);
		if (bean != null) {
			String name = bean.getRemark();
			// The name falls back from remark, to name, to the user label followed by the cloud
			// id, so a row is never left without a name.
			if (TextUtils.isEmpty(name)) {
				name = bean.getName();
			}
			if (TextUtils.isEmpty(name)) {
				name = mContext.getString(R.string.dxt_user) + bean.getCloudpid();
			}
			holder.nameTv.setText(name);
			if (!TextUtils.isEmpty(bean.getTalktime())) {
				// A duration equal to the localized "missed" text turns both the duration and
				// state red; any other text is grey.
				if (bean.getTalktime().equals(mContext.getString(R.string.call_missed))) {
					holder.durationTv.setTextColor(Color.parseColor("#ff0000"));
					holder.stateContentTv.setTextColor(Color.parseColor("#ff0000"));
				} else {
					holder.durationTv.setTextColor(Color.parseColor("#666666"));
					holder.stateContentTv.setTextColor(Color.parseColor("#666666"));
				}
				holder.durationTv.setText(bean.getTalktime());
			} else {
				holder.durationTv.setTextColor(Color.parseColor("#666666"));
				// With no talk time, the duration view shows the state text instead.
				holder.durationTv.setText(bean.getStateContent());
				holder.stateContentTv.setTextColor(Color.parseColor("#666666"));
			}
			holder.stateContentTv.setText(bean.getStateContent());
			holder.timeTv.setText(parseCreateTime(bean.getCreatetime()));
			// An entry with no avatar URL gets a badge with the last character of the display
			// name, with a background picked from the cloud id.
			if (TextUtils.isEmpty(bean.getAvatarurl())) {
				holder.imgImg.setVisibility(View.GONE);
				holder.imgTv.setVisibility(View.VISIBLE);
				String lastChar = StringHelper.getLastChar(name);
				holder.imgTv.setText(lastChar);
				DefaultAvatarUtil.getInstance().setDefaultAvatar(holder.imgTv, bean.getCloudpid(),0);
			} else {
				holder.imgImg.setVisibility(View.VISIBLE);
				holder.imgTv.setVisibility(View.GONE);
				String url = "http://media.avatars.example/files/" + bean.getAvatarmiddleurl();
				// The medium-size avatar is preferred; the full avatar path is used only when the
				// medium path is empty.
				if (TextUtils.isEmpty(bean.getAvatarmiddleurl())) {
					url = "http://media.avatars.example/files/" + bean.getAvatarurl();
				}
				ImageLoader.getInstance().displayImage(url, holder.imgImg, GlobalDef.mOptions);
			}
		}
		// Stored on every call, so a view inflated in this call carries its holder when it is
		// reused.
		convertView.setTag(holder);

		return convertView;
	}	
	
	// 存储器
	public final class ViewHolder {
		public TextView imgTv;
		public CircleImageView imgImg;
		public TextView nameTv;
		public TextView stateContentTv;
		public TextView durationTv;
		public TextView timeTv;
	}
	
	/**
	 * Returns the last character of the id as a number, for example "10457" gives 7. An empty id
	 * or a last character that is not a digit gives 0.
	 */
	private int getCloudpLastValue(String cloupid){
		String lastString = "0";
		if (!TextUtils.isEmpty(cloupid) && cloupid.length() > 0) {
			lastString = cloupid.substring(cloupid.length() - 1);
		}
		int lastValue = 0;
		try {
			lastValue = Integer.parseInt(lastString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return lastValue;
	}
	
	/**
	 * 显示消息的时间，区分今天、昨天、前天
	 */
	private String parseCreateTime(Date date) {
		// A null date gives an empty label.
		String strTime = "";
		if (date != null) {
			
			Date nowDate = new Date();
			Calendar nowCalender = Calendar.getInstance();
			nowCalender.setTime(nowDate);
			// The day of year is compared; a call in the year before counts back from that
			// year's last day, so on 1 January a call on 31 December is yesterday. Calls in any
			// other year get the month-and-day format.
			int nowDay = nowCalender.get(Calendar.DAY_OF_YEAR);
			int nowYear = nowCalender.get(Calendar.YEAR);
			
			nowCalender.setTime(date);
			int lastDay = nowCalender.get(Calendar.DAY_OF_YEAR);
			int yearsAgo = nowYear - nowCalender.get(Calendar.YEAR);
			if (yearsAgo != 0) {
				// Any gap other than one year, including a call dated in a later year, sets -1000,
				// so the month-day format is used. The maximum is taken from the call's year, so a
				// leap year counts 366 days.
				lastDay = yearsAgo == 1 ? lastDay - nowCalender.getActualMaximum(Calendar.DAY_OF_YEAR) : -1000;
			}
			
			String strFormat;
			// Example: now is day 61 and the call is on day 59, so the difference is 2 and the
			// label reads "前天 HH:mm". A call later today gives a negative difference, which also
			// falls to the month-day format.
			if(nowDay - lastDay == 0){
				strFormat = "今天" + " HH:mm";
			} else if(nowDay - lastDay == 1){
				strFormat = "昨天" + " HH:mm";
			} 
			else if(nowDay - lastDay == 2){
				strFormat = "前天" + " HH:mm";
			}
			else{
				strFormat = "MM月dd日" + " HH:mm";
			}
			// Characters that are not ASCII letters, such as the Chinese words, are copied into
			// the output unchanged.
			SimpleDateFormat format = new SimpleDateFormat(strFormat);
			strTime = format.format(date);

		}
		return strTime;
	}
}
