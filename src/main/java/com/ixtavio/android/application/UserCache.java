package com.ixtavio.android.application;

import android.content.Context;
import android.database.Cursor;

import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;

/**
 * The signed-in user's row (found by the login name in Constants.PREF_USERNAME), kept for the
 * authority checks of the list and detail screens. The getters load it on first use and again
 * whenever another user has signed in; getUserData() reloads it.
 */
public class UserCache {

	private static UserCache sInstance;

	private final Context mContext;
	/**
	 * The login name the cached row belongs to; null until the first load.
	 */
	private String mUserName;
	private UserEntity mUser = new UserEntity();

	private UserCache(Context context) {
		mContext = context;
	}

	public static synchronized UserCache getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new UserCache(app);
		}
		return sInstance;
	}

	/**
	 * Reloads the signed-in user's row; a name with no row gives an empty user.
	 */
	public synchronized UserEntity getUserData() {
		String userName = currentUserName();
		UserEntity user = new UserEntity();
		Cursor cursor = mContext.getContentResolver().query(UserEntity.CONTENT_URI, null,
				"name = ?", new String[] { userName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				user = new UserEntity(cursor);
			}
			cursor.close();
		}
		mUser = user;
		mUserName = userName;
		return user;
	}

	/**
	 * Never null: the authority checks call userId.equals(ownerId).
	 */
	public String getUserId() {
		String userId = user().getUserid();
		return userId == null ? "" : userId;
	}

	public String getIsAdmin() {
		return user().getIsAdmin();
	}

	public String getIsDel() {
		return user().getIsDel();
	}

	private synchronized UserEntity user() {
		if (!currentUserName().equals(mUserName)) {
			getUserData();
		}
		return mUser;
	}

	private String currentUserName() {
		return mContext.getSharedPreferences(Constants.PREF, 0)
				.getString(Constants.PREF_USERNAME, "");
	}
}
