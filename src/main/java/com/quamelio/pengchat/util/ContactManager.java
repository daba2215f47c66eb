/*
 * Keeps the local contacts and call-log tables in step with incoming data and serves sorted lists
 * from them. One instance, built from the application's base context, takes both DAOs from
 * DbManager once. The methods check a DAO for null and then return null, an empty list, false or
 * nothing. Incoming contacts are matched to stored rows by mobile number or by friendName: the
 * first match is updated, later matches are deleted, and with no match the contact is inserted.
 * Call logs are keyed by callId.
 */
package com.quamelio.pengchat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.database.PengCallLogsDao;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.database.PengContactsDao;
import com.quamelio.pengchat.setting.DbManager;

import java.util.ArrayList;

/**
 * 
 * 1.处理通话记录 2.捷通号的添置以及更新
 * 
 */
public class ContactManager {

	private SharedPreferences preferences;
	private static ContactManager instance = null;
	public Context context ;
	PengContactsDao contactsDao;
	private PengCallLogsDao callLogsDao;
	final String tag = ContactManager.class.getSimpleName();

	/**
	 * Private; callers go through getInstance. It also sets instance itself, and getInstance then
	 * stores the same object.
	 */
	private ContactManager(Context context) {
		this.context = context;

		instance = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		contactsDao = DbManager.getInstance(this.context).getDao().getContactsDao();
		callLogsDao = DbManager.getInstance(this.context).getDao().getCallLogsDao();
	}
	
	/**
	 * Synchronized lazy creation. The first call reads PengApplication.getInstance()'s base
	 * context, which backs the preferences and DbManager.
	 */
	public static synchronized ContactManager getInstance() {
		if (instance == null) {
			instance = new ContactManager(PengApplication.getInstance().getBaseContext());
		}
		return instance;
	}
	
	/**
	 * Returns null, not an empty list, for an empty friendName or a missing DAO. Every row sharing
	 * the friendName comes back, which lets the update paths find duplicates.
	 */
	public ArrayList<PengContact> getContactsByFriend(String friendName) {
		if (contactsDao == null || TextUtils.isEmpty(friendName)) {
			return null;
		}
		ArrayList<PengContact> contacts = (ArrayList<PengContact>) contactsDao
				.queryBuilder()
				.where(PengContactsDao.Properties.FriendName.eq(friendName)).list();
		return contacts;
	}

	/**
	 * Returns without writing when list or DAO is null. Contacts are handled in list order, so a
	 * later entry sees rows that an earlier one updated or deleted.
	 */
	public void insertOrReplaceContacts(final ArrayList<PengContact> list) {
		if (list == null || contactsDao == null) {
			return;
		}
		Logger.info(tag, "insertOrReplacePengContactList all count:" + list.size());
		// runInTx puts the whole batch in one transaction, so an exception part way rolls back the
		// earlier writes.
		contactsDao.getSession().runInTx(new Runnable() {
			
			@Override
			public void run() {
				for (PengContact temp : list) {
					// Only name and sortLetter, and only on type-0 rows, are copied onto a match.
					// Example: two stored type-0 rows with mobile X and an incoming name "Li" give
					// the first row "Li", and the second row is deleted.
					ArrayList<PengContact> contacts = (ArrayList<PengContact>)contactsDao
							.queryBuilder()
							.where(contactsDao
										.queryBuilder()
										.or(PengContactsDao.Properties.Mobile.eq(temp.getMobile()), 
											PengContactsDao.Properties.SecondMobile.eq(temp.getMobile()))).list();
					if (contacts != null && contacts.size() > 0) {
						// the first match is updated, further duplicates are removed
						for (int i = 0; i < contacts.size(); i++) {
							PengContact oldcontact = contacts.get(i);
							if (oldcontact != null) {
								Logger.info(tag, "insertOrReplacePengContactList exist name:" + temp.getName() + " newMobile:" + temp.getMobile());
								// Only non-friend rows (type 0) take the new name and sort letter;
								// a stored row with a null type keeps its own.
								if (oldcontact.getType() != null && oldcontact.getType() == 0) {
									oldcontact.setName(temp.getName());
									oldcontact.setSortLetter(temp.getSortLetter());
								}
								if (i == 0) {
									contactsDao.update(oldcontact);
								} else {
									contactsDao.delete(oldcontact);
								}
							}
						}
					} else {
						// The incoming object is stored with whatever source and id it carries,
						// unlike updateContact, which forces source to 1.
						contactsDao.insertOrReplace(temp);
					}
				}
			}
		});
	}

	/**
	 * Copies almost every field onto the matched rows, keeping the stored type when the incoming
	 * type is null and the stored mobile when the match is by friendName. With no match, the
	 * contact is inserted with source forced to 1.
	 * Returns false only when the argument is null.
	 */
	public boolean updateContact(PengContact pengContact) {
		boolean ret = false;
		if (pengContact == null) {
			Logger.info(tag, "updatePengContact fail (param pengcontact is null)");
		} else {
			Logger.info(tag, "updatePengContact friend:" + pengContact.getFriendName() + " mobile:" + pengContact.getMobile());
			// Empty mobile: rows are matched by friendName through getContactsByFriend.
			if (TextUtils.isEmpty(pengContact.getMobile())) {
				ArrayList<PengContact> contacts = getContactsByFriend(pengContact.getFriendName());
				if (contacts != null && contacts.size() > 0) {
					for (int i = 0; i < contacts.size(); i++) {
						PengContact oldcontact = contacts.get(i);
						if (oldcontact != null) {
							oldcontact.setName(pengContact.getName());
							oldcontact.setVersion(pengContact.getVersion());
							Logger.info(tag, "updatePengContact(mobile is null) getPeople:" + pengContact.getType());
							if (pengContact.getType() != null) {
								oldcontact.setType(pengContact.getType());
							}
							oldcontact.setSyncState(pengContact.getSyncState());
							oldcontact.setPhone(pengContact.getPhone());
							oldcontact.setCompany(pengContact.getCompany());
							oldcontact.setAddress(pengContact.getAddress());
							oldcontact.setJob(pengContact.getJob());
							oldcontact.setSource(pengContact.getSource());
							oldcontact.setFlag(pengContact.getFlag());
							oldcontact.setFriendName(pengContact.getFriendName());
							oldcontact.setSecondMobile(pengContact.getSecondMobile());
							oldcontact.setPinyin(pengContact.getPinyin());
							oldcontact.setVersion(pengContact.getVersion());
							
							// The sort key falls back in order: name, then the stored remark
							// (remark is never copied from the argument), then mobile, then
							// friendName. If all are empty, an empty string goes to getSortKey.
							// Example: an empty name and remark "Boss" give getSortKey("Boss").
							String toSortKey = "";
							if (!TextUtils.isEmpty(oldcontact.getName())) {
								toSortKey = oldcontact.getName();
							} else if (!TextUtils.isEmpty(oldcontact.getRemark())) {
								toSortKey = oldcontact.getRemark();
							} else if (!TextUtils.isEmpty(oldcontact.getMobile())) {
								toSortKey = oldcontact.getMobile();
							} else if (!TextUtils.isEmpty(oldcontact.getFriendName())) {
								toSortKey = oldcontact.getFriendName();
							}
							
							oldcontact.setSortLetter(PinyinUtil.getSortKey(toSortKey));
							// After this loop one row per friendName remains, which
							// getContactByFriend's unique() query depends on.
							if (i == 0) {
								contactsDao.update(oldcontact);
							} else {
								contactsDao.delete(oldcontact);
							}
						}
					}
				} else {
					pengContact.setSource(1);
					contactsDao.insertOrReplace(pengContact);
				}
			} else {
				// Mobile is non-empty here, so findContactsByMobile searches the mobile column for
				// it and, when set, for secondMobile as well.
				ArrayList<PengContact> contacts = findContactsByMobile(pengContact);
				if (contacts != null && contacts.size() > 0) {
					for (int i = 0; i < contacts.size(); i++) {
						PengContact oldcontact = contacts.get(i);
						if (oldcontact != null) {
							oldcontact.setName(pengContact.getName());
							oldcontact.setVersion(pengContact.getVersion());
							Logger.info(tag, "updatePengContact getPeople:" + pengContact.getType());
							if (pengContact.getType() != null) {
								oldcontact.setType(pengContact.getType());
							}
							oldcontact.setSyncState(pengContact.getSyncState());
							oldcontact.setPhone(pengContact.getPhone());
							oldcontact.setCompany(pengContact.getCompany());
							oldcontact.setAddress(pengContact.getAddress());
							oldcontact.setJob(pengContact.getJob());
							oldcontact.setSource(pengContact.getSource());
							oldcontact.setFlag(pengContact.getFlag());
							oldcontact.setFriendName(pengContact.getFriendName());
							oldcontact.setSecondMobile(pengContact.getSecondMobile());
							oldcontact.setPinyin(pengContact.getPinyin());
							oldcontact.setMobile(pengContact.getMobile());
							oldcontact.setVersion(pengContact.getVersion());
							
							String toSortKey = "";
							if (!TextUtils.isEmpty(oldcontact.getName())) {
								toSortKey = oldcontact.getName();
							} else if (!TextUtils.isEmpty(oldcontact.getRemark())) {
								toSortKey = oldcontact.getRemark();
							} else if (!TextUtils.isEmpty(oldcontact.getMobile())) {
								toSortKey = oldcontact.getMobile();
							} else if (!TextUtils.isEmpty(oldcontact.getFriendName())) {
								toSortKey = oldcontact.getFriendName();
							}
							
							oldcontact.setSortLetter(PinyinUtil.getSortKey(toSortKey));
							if (i == 0) {
								contactsDao.update(oldcontact);
							} else {
								contactsDao.delete(oldcontact);
							}
						}
					}
				} else {
					pengContact.setSource(1);
					contactsDao.insertOrReplace(pengContact);
				}
			}
			// True once the argument is non-null, whether rows were updated, deleted or a new row
			// was inserted.
			ret = true;
		}
		return ret;
	}

	/**
	 * Rejects records without a time or callId. A record whose callId is already stored updates
	 * that row (see updateCallLog) instead of adding a second one.
	 */
	public boolean insertOrUpdateCallLog(ContactRecord pengCallLog) {
		boolean ret = false;
		if (pengCallLog == null || callLogsDao == null) {
			ret = false;
		} else {
			if (pengCallLog.getTime() == null || TextUtils.isEmpty(pengCallLog.getCallId())) {
				ret = false;
			} else if (callLogsDao.queryBuilder().where(PengCallLogsDao.Properties.CallId.eq(pengCallLog.getCallId())).count() > 0) {
				ret = updateCallLog(pengCallLog);
			} else {
				callLogsDao.insertInTx(pengCallLog);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Each update's result is dropped. The updates are not wrapped in runInTx as the contact batch
	 * methods are, so each runs on its own.
	 */
	public void updateCallLogs(ArrayList<ContactRecord> pengCallLogs) {
		if (pengCallLogs == null || callLogsDao == null) {
			return;
		}
		for (ContactRecord pengCallLog : pengCallLogs) {
			updateCallLog(pengCallLog);
		}
	}

	public ArrayList<PengContact> getFriendContacts() {
		ArrayList<PengContact> ret = new ArrayList<PengContact>();
		ArrayList<PengContact> secondary = null;
		if (contactsDao == null) {
			ret = null;
		} else {
			// Two queries place "#" rows last. The first takes non-"#" rows with a type other than
			// 0, sorted by sortLetter ascending; "#" rows are then appended in query order.
			ret = (ArrayList<PengContact>) contactsDao.queryBuilder()
					.where(PengContactsDao.Properties.SortLetter.notEq("#"), PengContactsDao.Properties.Type.notEq(0))
					.orderAsc(PengContactsDao.Properties.SortLetter).list();
			secondary = (ArrayList<PengContact>)contactsDao.queryBuilder()
					.where(PengContactsDao.Properties.SortLetter.eq("#"), PengContactsDao.Properties.Type.notEq(0)).list();
			for (int i = 0; i < secondary.size(); i++) {
				ret.add(secondary.get(i));
			}
		}
		return ret;
	}
	
	/**
	 * Same layout as getFriendContacts but for type 0; returns null when the DAO is missing.
	 */
	public ArrayList<PengContact> getNonFriendContacts() {
		ArrayList<PengContact> ret = new ArrayList<PengContact>();
		ArrayList<PengContact> secondary = null;
		if (contactsDao == null) {
			ret = null;
		} else {
			ret = (ArrayList<PengContact>) contactsDao.queryBuilder()
					.where(PengContactsDao.Properties.SortLetter.notEq("#"), PengContactsDao.Properties.Type.eq(0))
					.orderAsc(PengContactsDao.Properties.SortLetter).list();
			secondary = (ArrayList<PengContact>)contactsDao.queryBuilder()
					.where(PengContactsDao.Properties.SortLetter.eq("#"), PengContactsDao.Properties.Type.eq(0)).list();
			for (int i = 0; i < secondary.size(); i++) {
				ret.add(secondary.get(i));
			}
		}
		return ret;
	}

	public PengContact getContactByFriend(String friend) {
		if (contactsDao == null || TextUtils.isEmpty(friend)) {
			return null;
		}
		// unique() expects at most one row for this friendName. The friendName branches of
		// updateContact and updateContacts delete every match after the first, which keeps that
		// true for the rows they merged.
		PengContact contact = contactsDao
				.queryBuilder()
				.where(PengContactsDao.Properties.FriendName.eq(friend))
				.unique();
		return contact;
	}

	/**
	 * Newest first by time. Returns an empty list rather than null when the DAO is missing, unlike
	 * the contact list methods.
	 */
	public ArrayList<ContactRecord> getCallLogs() {
		ArrayList<ContactRecord> ret = new ArrayList<ContactRecord>();
		if (callLogsDao == null) {
			return ret;
		}
		ret = (ArrayList<ContactRecord>) callLogsDao.queryBuilder().orderDesc(PengCallLogsDao.Properties.Time).list();
		return ret;
	}

	public void deleteCallLog(ContactRecord contact) {
		if (contact == null || callLogsDao == null) {
			return;
		}
		callLogsDao.delete(contact);
	}

	/**
	 * Called by insertOrUpdateCallLog and updateCallLogs.
	 */
	public boolean updateCallLog(ContactRecord pengCallLog) {
		boolean ret = false;
		if (pengCallLog == null) {
			Logger.info(tag, "updatePengCallLog fail (param pengCallLog is null)");
		} else if (TextUtils.isEmpty(pengCallLog.getCallId())) {
			// As in insertOrUpdateCallLog, a record without a callId (the contact screens' records
			// after an add or a detail refresh) is no call: it matches no row, and a query for a
			// null callId would throw.
			Logger.info(tag, "updatePengCallLog fail (no callId)");
		} else {
			ArrayList<ContactRecord> list = (ArrayList<ContactRecord>) callLogsDao.queryBuilder()
					.where(PengCallLogsDao.Properties.CallId.eq(pengCallLog.getCallId())).list();
			// Every row with this callId is rewritten from the record. time and callId are not
			// copied, so the stored ones stay. Returns true even when no row matched.
			for (int i = 0; i < list.size(); i++) {
				ContactRecord oldcontact = list.get(i);
				oldcontact.setFriendName(pengCallLog.getFriendName());
				oldcontact.setName(pengCallLog.getName());
				oldcontact.setNumber(pengCallLog.getNumber());
				oldcontact.setAvatarUrl(pengCallLog.getAvatarUrl());
				oldcontact.setUid(pengCallLog.getUid());
				oldcontact.setRemark(pengCallLog.getRemark());
				oldcontact.setCallType(pengCallLog.getCallType());
				oldcontact.setDuration(pengCallLog.getDuration());
				oldcontact.setState(pengCallLog.getState());
				callLogsDao.update(oldcontact);
			}
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Searches only the mobile column, for the argument's mobile, its secondMobile, or both.
	 * Example: mobile "100" and secondMobile "200" return rows whose mobile is 100 or 200. Returns
	 * null when both numbers are empty.
	 */
	public ArrayList<PengContact> findContactsByMobile(PengContact pengContact) {
		ArrayList<PengContact> contacts = null;
		if (contactsDao == null || pengContact == null) {
			return contacts;
		}
		if (!TextUtils.isEmpty(pengContact.getMobile())
				&& TextUtils.isEmpty(pengContact.getSecondMobile())) {
			contacts = (ArrayList<PengContact>) contactsDao
					.queryBuilder()
					.where(PengContactsDao.Properties.Mobile.eq(pengContact.getMobile()))
					.list();
		} else if (!TextUtils.isEmpty(pengContact.getSecondMobile()) && 
				!TextUtils.isEmpty(pengContact.getMobile())) {
			contacts = (ArrayList<PengContact>) contactsDao
					.queryBuilder()
					.where(contactsDao
								.queryBuilder()
								.or(PengContactsDao.Properties.Mobile.eq(pengContact.getMobile()), 
									PengContactsDao.Properties.Mobile.eq(pengContact.getSecondMobile()))).list();
		} else if (!TextUtils.isEmpty(pengContact.getSecondMobile())) {
			contacts = (ArrayList<PengContact>) contactsDao
					.queryBuilder()
					.where(PengContactsDao.Properties.Mobile.eq(pengContact.getSecondMobile()))
					.list();
		}
		return contacts;
	}

	/**
	 * Counts type-0 rows; the long count is narrowed to int.
	 */
	public int countNonFriendContacts() {
		int count = 0;
		if (contactsDao != null) {
			count = (int)contactsDao.queryBuilder()
					.where(PengContactsDao.Properties.Type.eq(0)).count();
		}
		return count;
	}

	public void deleteContacts(final ArrayList<PengContact> deleteContacts) {
		if (deleteContacts == null || contactsDao == null) {
			return;
		}
		// Deletes the whole list in one transaction, so an exception rolls back the earlier
		// deletes.
		contactsDao.getSession().runInTx(new Runnable() {
			
			@Override
			public void run() {
				for (PengContact contact : deleteContacts) {
					contactsDao.delete(contact);
				}
			}
		});
	}

	/**
	 * Batch counterpart of updateContact, run in one transaction. Unlike updateContact, remark is
	 * copied. Name and sortLetter change only when the incoming name is non-empty, and sortLetter
	 * comes from that name rather than from a fallback chain.
	 */
	public void updateContacts(final ArrayList<PengContact> contacts) {
		if (contacts == null || contactsDao == null) {
			return;
		}
		contactsDao.getSession().runInTx(new Runnable() {
			
			@Override
			public void run() {
				for (PengContact temp: contacts) {
					Logger.info(tag, "updatePengContactList friend:" + temp.getFriendName() + " mobile:" + temp.getMobile());
					if (TextUtils.isEmpty(temp.getMobile())) {
						// Runs inside the transaction, so this lookup sees rows that earlier
						// entries of the same batch updated, deleted or inserted.
						ArrayList<PengContact> tempList = getContactsByFriend(temp.getFriendName());
						if (tempList != null && tempList.size() > 0) {
							for (int i = 0; i < tempList.size(); i++) {
								PengContact oldcontact = tempList.get(i);
								if (oldcontact != null) {
									Logger.info(tag, "update contact find contact:" + oldcontact.getName() + " mobile:" + oldcontact.getMobile());
									oldcontact.setRemark(temp.getRemark());
									if (!TextUtils.isEmpty(temp.getName())) {
										Logger.info(tag, "update contact remark is not null:" + temp);
										oldcontact.setName(temp.getName());
										oldcontact.setSortLetter(PinyinUtil.getSortKey(temp.getName()));
									}
									oldcontact.setPhone(temp.getPhone());
									oldcontact.setAddress(temp.getAddress());
									oldcontact.setCompany(temp.getCompany());
									oldcontact.setJob(temp.getJob());
									oldcontact.setSource(temp.getSource());
									oldcontact.setFlag(temp.getFlag());
									oldcontact.setFriendName(temp.getFriendName());
									Logger.info(tag, "updatePengContactList(mobile is null) getPeople:" + temp.getType());
									if (temp.getType() != null) {
										oldcontact.setType(temp.getType());
									}
									oldcontact.setSyncState(temp.getSyncState());
									oldcontact.setSecondMobile(temp.getSecondMobile());
									oldcontact.setPinyin(temp.getPinyin());
									oldcontact.setVersion(temp.getVersion());
									if (i == 0) {
										contactsDao.update(oldcontact);
									} else {
										contactsDao.delete(oldcontact);
									}
								}
							}
						} else {
							temp.setSource(1);
							contactsDao.insertOrReplace(temp);
						}
					} else {
						// This local named contacts hides the method's parameter only inside this
						// block. The enclosing loop already holds its iterator over the parameter,
						// so iteration is unaffected.
						ArrayList<PengContact> contacts = findContactsByMobile(temp);
						if (contacts != null && contacts.size() > 0) {
							for (int i = 0; i < contacts.size(); i++) {
								PengContact oldcontact = contacts.get(i);
								if (oldcontact != null) {
									Logger.info(tag, "update contact find contact:" + oldcontact.getName() + " mobile:" + oldcontact.getMobile());
									oldcontact.setRemark(temp.getRemark());
									if (!TextUtils.isEmpty(temp.getName())) {
										Logger.info(tag, "update contact remark is not null:" + temp);
										oldcontact.setName(temp.getName());
										oldcontact.setSortLetter(PinyinUtil.getSortKey(temp.getName()));
									}
									oldcontact.setPhone(temp.getPhone());
									oldcontact.setAddress(temp.getAddress());
									oldcontact.setCompany(temp.getCompany());
									oldcontact.setJob(temp.getJob());
									oldcontact.setSource(temp.getSource());
									oldcontact.setFlag(temp.getFlag());
									oldcontact.setFriendName(temp.getFriendName());
									Logger.info(tag, "updatePengContactList getPeople:" + temp.getType());
									if (temp.getType() != null) {
										oldcontact.setType(temp.getType());
									}
									oldcontact.setSyncState(temp.getSyncState());
									oldcontact.setSecondMobile(temp.getSecondMobile());
									oldcontact.setPinyin(temp.getPinyin());
									oldcontact.setMobile(temp.getMobile());
									oldcontact.setVersion(temp.getVersion());
									if (i == 0) {
										contactsDao.update(oldcontact);
									} else {
										contactsDao.delete(oldcontact);
									}
								}
							}
						} else {
							temp.setSource(1);
							contactsDao.insertOrReplace(temp);
						}
					}
				}
			}
		});
	}
}
