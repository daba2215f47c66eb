/*
 * Wraps the contact and call-log DAOs, both taken from the one DaoSession of DBManager, behind a
 * shared instance. getInstance builds that instance lazily from the application's base context,
 * and init replaces it. Contacts are matched by phone number through getPengContactByMobile, which
 * both updatePengContact and updatePengContactList rely on. The contact lists are split by whether
 * peopletype is 0, and "#" pinyin rows are placed last. Call logs are grouped by cloudpid for
 * updates and listed newest first by createtime.
 */
package com.quamelio.pengchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.common.DBManager;
import com.quamelio.pengchat.database.PengCallLogs;
import com.quamelio.pengchat.database.PengCallLogsDao;
import com.quamelio.pengchat.database.PengContacts;
import com.quamelio.pengchat.database.PengContactsDao;

import java.util.ArrayList;

public class DatabaseUtil {
	private final String TAG = DatabaseUtil.class.getSimpleName();

	public Context mContext;
	private SharedPreferences mPreferences;
	private PengContactsDao mPengContactsDao;
	private PengCallLogsDao mPengCallLogsDao;
	/**
	 * Because the constructor assigns this field as well, creating any instance replaces the
	 * shared one.
	 */
	private static DatabaseUtil mDatabaseUtil;

	private DatabaseUtil(Context context) {
		this.mContext = context;

		mDatabaseUtil = this;

		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mPengContactsDao = DBManager.getInstance(mContext).getDaoSession()
				.getPengContactsDao();
		mPengCallLogsDao = DBManager.getInstance(mContext).getDaoSession()
				.getPengCallLogsDao();
	}

	/**
	 * Synchronized, so that concurrent first calls cannot build two instances.
	 */
	public static synchronized DatabaseUtil getInstance() {
		if (mDatabaseUtil == null) {
			mDatabaseUtil = new DatabaseUtil(PengApplication.getInstance()
					.getBaseContext());
		}
		return mDatabaseUtil;
	}

	/**
	 * Replaces any existing instance unconditionally, under the lock used by getInstance(), so
	 * getInstance() never returns an instance whose DAOs are not yet set.
	 */
	public static synchronized void init(Context context) {
		mDatabaseUtil = new DatabaseUtil(context);
	}

	// 删除所有的联系人
	public boolean delAllPengContacts() {
		boolean isOK = true;
		if (mPengContactsDao != null) {
			mPengContactsDao.deleteAll();
		} else {
			isOK = false;
		}
		return isOK;
	}

	// 删除所有的通话记录
	public boolean delAllPengDialRecords() {
		boolean isOK = true;
		if (mPengCallLogsDao != null) {
			mPengCallLogsDao.deleteAll();
		} else {
			isOK = false;
		}
		return isOK;
	}

	/**
	 * 会根据pengcontacts 的手机号跟数据库中的手机号同步，修改备注名称 修改
	 */
	public boolean updatePengContact(PengContacts pengcontacts) {
		// Returns true whenever the argument is non-null, even when no stored contact matched.
		boolean isOK = true;
		if (pengcontacts == null) {
			PengLog.e(TAG, "updatePengContact fail (param pengcontact is null)");
			isOK = false;
		} else {

			ArrayList<PengContacts> existPengcontactList = this
					.getPengContactByMobile(pengcontacts);
			// This is null when the argument has neither a mobile nor a prefixed mobile, and the
			// loop is then skipped.
			if (existPengcontactList != null) {
				for (int j = 0; j < existPengcontactList.size(); j++) {
					PengContacts existPengcontact = existPengcontactList.get(j);
					if (existPengcontact != null) {
						existPengcontact.setRemark(pengcontacts.getRemark());

						// Pinyin comes from the first non-empty value among remark, nickname,
						// mobile and cloudpid. If all of them are empty, the stored pinyin is left
						// as it was.
						if (!TextUtils.isEmpty(existPengcontact.getRemark())) {
							existPengcontact.setPinyin(StringHelper
									.getPingYin(existPengcontact.getRemark()));
						} else if (!TextUtils.isEmpty(existPengcontact
								.getNickname())) {
							existPengcontact.setPinyin(StringHelper
									.getPingYin(existPengcontact.getNickname()));
						} else if (!TextUtils.isEmpty(existPengcontact
								.getMobile())) {
							existPengcontact.setPinyin(StringHelper
									.getPingYin(existPengcontact.getMobile()));
						} else if (!TextUtils.isEmpty(existPengcontact
								.getCloudpid())) {
							existPengcontact.setPinyin(StringHelper
									.getPingYin(existPengcontact.getCloudpid()));
						}
						mPengContactsDao.update(existPengcontact);
					}
				}
			}
			isOK = true;
		}

		return isOK;
	}

	public void insertOrReplacePengContacts(PengContacts info) {
		if (info != null)
			mPengContactsDao.insertOrReplace(info);
	}

	public void insertOrReplacePengContactList(
			final ArrayList<PengContacts> list) {
		if (list != null && mPengContactsDao != null) {
			// runInTx commits every write in the loop together, and an exception rolls them all
			// back.
			mPengContactsDao.getSession().runInTx(new Runnable() {

				@Override
				public void run() {
					for (PengContacts friend : list) {
						PengContacts userInfos = null;
						// Looks up the stored row by Id. unique() expects at most one match.
						userInfos = mPengContactsDao
								.queryBuilder()
								.where(PengContactsDao.Properties.Id.eq(friend
										.getId())).unique();
						if (userInfos != null) {

							PengLog.e(
									TAG,
									"insertOrReplacePengContactList oldName:"
											+ userInfos.getRemark()
											+ " oldMobile:"
											+ userInfos.getMobile()
											+ " newName:" + friend.getRemark()
											+ " newMobile:" + friend.getMobile());

							// Only rows with peopletype 0 take the incoming remark. The mobile is
							// replaced in every case.
							if (userInfos.getPeopletype() == 0) {
								userInfos.setRemark(friend.getRemark());
							}
							userInfos.setMobile(friend.getMobile());
						} else {
							userInfos = friend;
						}
						// When a row was found, the merged stored row is written. Otherwise the
						// incoming object is written as it is.
						mPengContactsDao.insertOrReplace(userInfos);
					}
				}
			});
		}
	}

	/**
	 * 更新联系人前后手机号格式不同情况，或者有重复联系人时的处理；
	 */
	public void updatePengContactList(final ArrayList<PengContacts> list) {

		// For each incoming contact, every stored row matched by getPengContactByMobile receives
		// the incoming fields. Remark and pinyin change only when the incoming remark is
		// non-empty.
		if (list != null && mPengContactsDao != null) {
			mPengContactsDao.getSession().runInTx(new Runnable() {
				@Override
				public void run() {
					for (PengContacts friend : list) {
						ArrayList<PengContacts> existPengcontactList = getPengContactByMobile(friend);
						if (existPengcontactList != null && existPengcontactList.size() > 0) {
							for (int i = 0; i < existPengcontactList.size(); i++) {
								PengContacts existPengcontact = existPengcontactList
										.get(i);
								if (existPengcontact != null) {
									PengLog.e(TAG,
											"update contact find contact:"
													+ existPengcontact
															.getRemark()
													+ " mobile:"
													+ existPengcontact
															.getMobile());

									existPengcontact.setNickname(friend
											.getNickname());
									// 判断网络端给出的userinfo里面有没有remark
									if (!TextUtils.isEmpty(friend.getRemark())) {
										PengLog.e(
												TAG,
												"update contact remark is not null:"
														+ friend);
										existPengcontact.setRemark(friend
												.getRemark());
										existPengcontact
												.setPinyin(StringHelper
														.getPingYin(friend
																.getRemark()));
									}

									existPengcontact.setAvatarurl(friend
											.getAvatarurl());
									existPengcontact
											.setMiddleavatarurl(friend
													.getMiddleavatarurl());
									existPengcontact
											.setLittleavatarurl(friend
													.getLittleavatarurl());
									existPengcontact
											.setUserid(friend.getUserid());
									existPengcontact.setState(friend.getState());
									existPengcontact.setVersion(friend
											.getVersion());
									existPengcontact.setCloudpid(friend
											.getCloudpid());
									existPengcontact.setPeopletype(friend
											.getPeopletype());
									existPengcontact
											.setPrefixcodemobile(friend
													.getPrefixcodemobile());
									existPengcontact
											.setNationprefixcode(friend
													.getNationprefixcode());
									existPengcontact.setMobile(friend
											.getMobile());

									// Duplicates are collapsed: if a mobile and a prefixed number
									// match two rows, row 0 is updated and row 1 is deleted.
									if (i == 0) {
										mPengContactsDao
												.update(existPengcontact);
									} else {
										mPengContactsDao
												.delete(existPengcontact);
									}
								}
							}
						} else {
							// A contact with no stored match is inserted with state 1.
							friend.setState(1);
							mPengContactsDao.insertOrReplace(friend);
						}
					}
				}
			});
		}
	}

	/**
	 * Matches on the Userid column, not on the Id key. Returns null when the DAO is missing.
	 */
	public PengContacts getPengContactById(String id) {
		if (mPengContactsDao == null) {
			return null;
		}

		PengContacts info = mPengContactsDao.queryBuilder()
				.where(PengContactsDao.Properties.Userid.eq(id)).unique();
		return info;
	}

	public PengContacts getPengContactByCloudpId(String cloudpid) {
		if (mPengContactsDao == null || TextUtils.isEmpty(cloudpid)) {
			return null;
		}

		PengContacts info = mPengContactsDao.queryBuilder()
				.where(PengContactsDao.Properties.Cloudpid.eq(cloudpid))
				.unique();
		return info;
	}

	public PengContacts getPengContactByMobileOrPrefixmobile(
			PengContacts pengcontact) {
		if (mPengContactsDao == null || pengcontact == null) {
			return null;
		}

		// Matches rows whose Mobile or Prefixcodemobile equals the argument's mobile. The
		// argument's prefixed number is not used.
		PengContacts info = mPengContactsDao
				.queryBuilder()
				.where(mPengContactsDao
						.queryBuilder()
						.or(PengContactsDao.Properties.Mobile.eq(pengcontact
								.getMobile()),
								PengContactsDao.Properties.Prefixcodemobile
										.eq(pengcontact.getMobile()))).unique();
		return info;
	}

	/**
	 * 查找联系人，可以根据手机号，或者前缀来查找，方便插入或者更新
	 * 
	 */
	public ArrayList<PengContacts> getPengContactByMobile(
			PengContacts pengcontact) {
		if (mPengContactsDao == null || pengcontact == null) {
			return null;
		}
		ArrayList<PengContacts> existPengcontactList = null;
		// Only the Mobile column is searched. With a mobile alone, it matches that mobile. With
		// both values, it matches either one. With a prefixed number alone, it matches that. With
		// neither value set, it returns null.
		if (!TextUtils.isEmpty(pengcontact.getMobile())
				&& TextUtils.isEmpty(pengcontact.getPrefixcodemobile())) {
			existPengcontactList = (ArrayList<PengContacts>) mPengContactsDao
					.queryBuilder()
					.where(PengContactsDao.Properties.Mobile.eq(pengcontact
							.getMobile())).list();
		} else if (!TextUtils.isEmpty(pengcontact.getPrefixcodemobile())
				&& !TextUtils.isEmpty(pengcontact.getMobile())) {
			existPengcontactList = (ArrayList<PengContacts>) mPengContactsDao
					.queryBuilder()
					.where(mPengContactsDao
							.queryBuilder()
							.or(PengContactsDao.Properties.Mobile
									.eq(pengcontact.getMobile()),
									PengContactsDao.Properties.Mobile
											.eq(pengcontact
													.getPrefixcodemobile())))
					.list();
		} else if (!TextUtils.isEmpty(pengcontact.getPrefixcodemobile())) {
			existPengcontactList = (ArrayList<PengContacts>) mPengContactsDao
					.queryBuilder()
					.where(PengContactsDao.Properties.Mobile.eq(pengcontact
							.getPrefixcodemobile())).list();
		}
		return existPengcontactList;
	}

	/**
	 * Covers rows with a non-zero peopletype. Rows sorted by pinyin come first, then "#" rows in
	 * query order, so pinyins "b", "#" and "a" come back as a, b, #. Returns null, not an empty
	 * list, when the DAO is missing.
	 */
	public ArrayList<PengContacts> getPengContactsList() {
		ArrayList<PengContacts> resultList = new ArrayList<PengContacts>();
		if (mPengContactsDao == null) {
			return null;
		}
		resultList = (ArrayList<PengContacts>) mPengContactsDao.queryBuilder()
				.where(PengContactsDao.Properties.Pinyin.notEq("#"),PengContactsDao.Properties.Peopletype.notEq(0)).orderAsc(PengContactsDao.Properties.Pinyin)
				.list();

		ArrayList<PengContacts> newResultList = (ArrayList<PengContacts>) mPengContactsDao
				.queryBuilder().where(PengContactsDao.Properties.Pinyin.eq("#"),PengContactsDao.Properties.Peopletype.notEq(0)).list();

		for (int i = 0; i < newResultList.size(); i++) {
			resultList.add(newResultList.get(i));
		}

		return resultList;
	}

	/**
	 * Same ordering as getPengContactsList, restricted to rows whose peopletype is 0.
	 */
	public ArrayList<PengContacts> getNotPengContactsList() {
		ArrayList<PengContacts> resultList = new ArrayList<PengContacts>();
		if (mPengContactsDao == null) {
			return null;
		}
		resultList = (ArrayList<PengContacts>) mPengContactsDao.queryBuilder()
				.where(PengContactsDao.Properties.Pinyin.notEq("#"),PengContactsDao.Properties.Peopletype.eq(0)).orderAsc(PengContactsDao.Properties.Pinyin)
				.list();

		ArrayList<PengContacts> newResultList = (ArrayList<PengContacts>) mPengContactsDao
				.queryBuilder().where(PengContactsDao.Properties.Pinyin.eq("#"),PengContactsDao.Properties.Peopletype.eq(0)).list();

		for (int i = 0; i < newResultList.size(); i++) {
			resultList.add(newResultList.get(i));
		}

		return resultList;
	}

	public int getNotPengContactsCount() {
		int count = 0;
		if (mPengContactsDao != null) {
			// count() returns a long, which is narrowed to int here.
			count = (int) mPengContactsDao.queryBuilder().where(PengContactsDao.Properties.Peopletype.eq(0)).count();
		}
		return count;
	}

	// ========pengCallLogs
	public boolean insertPengCallLogs(PengCallLogs info) {
		boolean isOK = true;
		if (info == null || mPengCallLogsDao == null) {
			isOK = false;
		}else{
			// A log is rejected and false returned when createtime is null or cloudpid is empty.
			// Nothing is written in that case.
			if (info.getCreatetime() == null
					|| TextUtils.isEmpty(info.getCloudpid())) {

				isOK = false;

			} else {
				mPengCallLogsDao.insertInTx(info);
			}
		}

		return isOK;
	}

	public boolean insertOrReplacePengCallLogList(
			final ArrayList<PengCallLogs> list) {
		boolean isOK = true;
		if (list == null || mPengCallLogsDao == null) {
			isOK = false;
		} else {
			// Each row is written separately, with no shared transaction. An empty list still
			// returns true.
			for (PengCallLogs friend : list) {
				mPengCallLogsDao.insertOrReplace(friend);
			}
		}
		return isOK;
	}

	public ArrayList<PengCallLogs> getPengCallLogsList() {
		ArrayList<PengCallLogs> resultList = new ArrayList<PengCallLogs>();
		if (mPengCallLogsDao == null) {
			// Unlike the contact lists, a missing DAO yields an empty list instead of null.
			return resultList;
		}
		resultList = (ArrayList<PengCallLogs>) mPengCallLogsDao.queryBuilder()
				.orderDesc(PengCallLogsDao.Properties.Createtime).list();

		return resultList;
	}

	public PengCallLogs getPengCallLogById(PengCallLogs mPengCallLogs) {
		if (mPengCallLogsDao == null) {
			return null;
		}

		// Several logs may share this cloudpid; the first one is returned.
		PengCallLogs info = mPengCallLogsDao.queryBuilder()
				.where(PengCallLogsDao.Properties.Cloudpid.eq(mPengCallLogs.getCloudpid()))
				.limit(1).unique();
		return info;
	}

	/**
	 * 根据pengCallLog的cloudpid联系人，更新数据库中的数据，修改名称，头像等属性
	 */
	public boolean updatePengCallLog(PengCallLogs pengCallLog) {
		boolean isOK = false;
		if ( pengCallLog == null) {
			PengLog.e(TAG, "updatePengCallLog fail (param pengCallLog is null)");
		} else {
			ArrayList<PengCallLogs> resultList = new ArrayList<PengCallLogs>();
			// Every log with the argument's cloudpid is updated. The result is true even when none
			// match.
			resultList = (ArrayList<PengCallLogs>) mPengCallLogsDao
					.queryBuilder()
					.where(PengCallLogsDao.Properties.Cloudpid.eq(pengCallLog.getCloudpid()))
					.list();
			for (int i = 0; i < resultList.size(); i++) {

				PengCallLogs tpengCallLogs = resultList.get(i);

				tpengCallLogs.setRemark(pengCallLog.getRemark());
				tpengCallLogs.setMobile(pengCallLog.getMobile());
				tpengCallLogs.setName(pengCallLog.getName());
				tpengCallLogs.setAvatarurl(pengCallLog.getAvatarurl());
				tpengCallLogs.setAvatarmiddleurl(pengCallLog
						.getAvatarmiddleurl());
				tpengCallLogs
						.setAvatarlittleurl(pengCallLog.getAvatarlittleurl());

				mPengCallLogsDao.update(tpengCallLogs);
			}
			isOK = true;
		}
		return isOK;
	}

	public void updatePengCallLogList(ArrayList<PengCallLogs> list) {
		if (list != null && mPengCallLogsDao != null) {
			for (PengCallLogs pengCallLog : list) {
				// Each log is updated on its own through updatePengCallLog. Per-item results are
				// discarded.
				updatePengCallLog(pengCallLog);
			}

		}
	}

	public void delCallLog(PengCallLogs pengCallLog) {
		if (pengCallLog != null && mPengCallLogsDao != null) {
			// The delete uses the entity's key, so the argument must correspond to a stored row.
			mPengCallLogsDao.delete(pengCallLog);
		}
	}

}
