package com.ixtavio.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. Providers, view models and sync threads each make their own
 * helper, but every helper hands out the same process-wide database, so a screen that writes
 * while a sync's bulkInsert transaction runs waits for it instead of failing on a locked file.
 *
 * Callers read rows by position (null projections give the table order, and the entities'
 * Cursor constructors read by index), so the column order of each table below is part of the
 * contract. Business ids are UNIQUE: providers insert with replace(), which is how a sync
 * overwrites a row it already holds. Ids, dates ("yyyy-MM-dd HH:mm:ss") and flags are TEXT.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ixtavio.db";
	private static final int DATABASE_VERSION = 1;

	private static final String[] CREATE_TABLES = {
		// Cases (CaseProvider, CaseEntity).
		"CREATE TABLE cases ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "casesid TEXT UNIQUE, name TEXT, background TEXT, ownerid TEXT, closedat TEXT, "
			+ "casestypeid TEXT, casestype TEXT, closenote TEXT, status TEXT, visibleto TEXT, "
			+ "createdat TEXT, updatedat TEXT, issync TEXT)",
		// Access rows of cases (CaseUserProvider); owners at 3.
		"CREATE TABLE cases_users ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "tenantId TEXT, dataId TEXT, owners TEXT, visibleto TEXT, authId TEXT UNIQUE)",
		// Contacts and companies of a case.
		"CREATE TABLE cases_party ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "casespartyid TEXT UNIQUE, partyid TEXT, casesid TEXT)",
		// Note comments (CommentProvider, CommentEntity).
		"CREATE TABLE comment ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "commentid TEXT UNIQUE, parentid TEXT, ownerid TEXT, createdat TEXT, body TEXT, "
			+ "ownerName TEXT, updatedat TEXT, attachment TEXT, isUploadSuccess TEXT, "
			+ "longitude TEXT, latitude TEXT, placeMark TEXT, isLocation INTEGER, issync TEXT, "
			+ "isMsg INTEGER)",
		// Notes (NoteProvider, NoteEntity).
		"CREATE TABLE note ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "body TEXT, subjectid TEXT, subjecttype TEXT, subjectname TEXT, dueat TEXT, "
			+ "updatedat TEXT, createdat TEXT, ownerid TEXT, visibleto TEXT, ownerName TEXT, "
			+ "subjectface TEXT, noteid TEXT UNIQUE, commentcount INTEGER, attachment TEXT, "
			+ "longitude TEXT, latitude TEXT, placeMark TEXT, isLocation INTEGER, "
			+ "isUploadSuccess TEXT, issync TEXT, isMsg INTEGER, noteTypeId TEXT, "
			+ "noteTypeName TEXT)",
		// Access rows of notes (NoteUserProvider); owners at 3.
		"CREATE TABLE note_users ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "tenantId TEXT, dataId TEXT, owners TEXT, visibleto TEXT, authId TEXT UNIQUE)",
		// Notices per receiver (NoticeInfoProvider, NoticeInfoEntity).
		"CREATE TABLE notice_info ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "noticeInfoId TEXT UNIQUE, title TEXT, content TEXT, dataId TEXT, "
			+ "noticeType TEXT, sendUserId TEXT, receiveUserId TEXT, status TEXT, "
			+ "createTime TEXT, createUserId TEXT, updateTime TEXT, updateUserId TEXT)",
		// Products (ProductProvider, ProductEntity).
		"CREATE TABLE product ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "productid TEXT UNIQUE, name TEXT, standard TEXT, price TEXT, note TEXT, "
			+ "createdate TEXT, updatedate TEXT, createuserid TEXT, updateuserid TEXT, "
			+ "issync TEXT)",
		// Deals (DealEntity).
		"CREATE TABLE deal ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "dealid TEXT UNIQUE, name TEXT, background TEXT, ownerid TEXT, amountplan TEXT, "
			+ "dealtypeid TEXT, dealtype TEXT, expecteddate TEXT, status TEXT, visibleto TEXT, "
			+ "createdat TEXT, updatedat TEXT, partyid TEXT, partyName TEXT, partyType TEXT, "
			+ "ownername TEXT, wonDate TEXT, issync TEXT)",
		// Access rows of deals (DealUserEntity); owners at 3.
		"CREATE TABLE deal_users ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "tenantId TEXT, dataId TEXT, owners TEXT, visibleto TEXT, authId TEXT UNIQUE)",
		// Contacts and companies of a deal.
		"CREATE TABLE deal_party ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "dealpartyid TEXT UNIQUE, partyid TEXT, dealid TEXT)",
		// Stage history of a deal.
		"CREATE TABLE deal_state ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "dealstateid TEXT UNIQUE, dealstatedate TEXT, state TEXT, dealid TEXT, "
			+ "ownerid TEXT, ownername TEXT, dealname TEXT)",
		// Product lines of a deal (DealProductEntity); spare keeps price and quantity at 6 and 7,
		// where the screens read them.
		"CREATE TABLE deal_product_detail ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "dealproductid TEXT UNIQUE, dealid TEXT, productid TEXT, name TEXT, spare TEXT, "
			+ "price TEXT, quantity TEXT, amount TEXT, createdate TEXT, updatedate TEXT, "
			+ "issync TEXT)",
		// Group memberships. groupId stands at 3, where the screens read the group id.
		"CREATE TABLE groups_users ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "groupUsersId TEXT UNIQUE, userId TEXT, groupId TEXT, createDate TEXT)",
		// Receivers of @-mentions (MsgSendEntity).
		"CREATE TABLE msg_send ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "msgSendId TEXT UNIQUE, sendSourceId TEXT, sendSourceType TEXT, receiverId TEXT, "
			+ "receiverName TEXT, receiverType TEXT, createTime TEXT, updateTime TEXT, "
			+ "createrId TEXT, sendStatus TEXT, issync TEXT)",
		// Alarm request codes; one party or task may have several, so detailid is not unique.
		"CREATE TABLE remind ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "detailid TEXT, requestcode INTEGER)",
		// Tags put on cases, deals, contacts and companies.
		"CREATE TABLE tags_data ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "tagsdataid TEXT UNIQUE, tagname TEXT, objid TEXT, objtype TEXT)",
		// Tag names per object type.
		"CREATE TABLE tags ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "tagsid TEXT UNIQUE, tagname TEXT, objtype TEXT, createdate TEXT, "
			+ "updatedate TEXT, issync TEXT)",
		// Task comments (TaskCommentEntity).
		"CREATE TABLE task_comment ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "taskcommentid TEXT UNIQUE, parentid TEXT, ownerid TEXT, createdat TEXT, "
			+ "body TEXT, ownerName TEXT, updatedat TEXT, attachment TEXT, "
			+ "isUploadSuccess TEXT, longitude TEXT, latitude TEXT, placeMark TEXT, "
			+ "isLocation INTEGER, issync TEXT, isMsg INTEGER)",
		// Users (UserEntity).
		"CREATE TABLE user ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name TEXT, password TEXT, email TEXT, realname TEXT, islogin TEXT, "
			+ "userid TEXT UNIQUE, createdat TEXT, updatedat TEXT, isdel TEXT, isadmin TEXT, "
			+ "title TEXT, workInfo TEXT, contactInfo TEXT, userFace TEXT, "
			+ "photoUpdateDate TEXT)",
		// Tasks (TaskEntity); spare1 and spare2 keep taskid, commentcount, alertat and issync at
		// 18 to 21, where the screens read them.
		"CREATE TABLE tasks ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "body TEXT, subjectid TEXT, subjecttype TEXT, subjectname TEXT, tasktypeid TEXT, "
			+ "tasktype TEXT, createdat TEXT, dueat TEXT, ownerid TEXT, ownername TEXT, "
			+ "status TEXT, updatedat TEXT, finishat TEXT, createuserid TEXT, visibleto TEXT, "
			+ "spare1 TEXT, spare2 TEXT, taskid TEXT UNIQUE, commentcount INTEGER, "
			+ "alertat TEXT, issync TEXT)",
		// Access rows of tasks (AuthorityEntity); owners at 3.
		"CREATE TABLE tasks_users ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "tenantId TEXT, dataId TEXT, owners TEXT, visibleto TEXT, authId TEXT UNIQUE)",
		// User groups (GroupEntity).
		"CREATE TABLE groups ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name TEXT, groupid TEXT UNIQUE)",
		// Categories (CategoryEntity); spare keeps name, type, color and id at 2 to 5, where the
		// screens read them.
		"CREATE TABLE category ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "spare TEXT, categoryname TEXT, categorytype TEXT, categorycolor TEXT, "
			+ "categoryid TEXT UNIQUE, createdat TEXT, updatedat TEXT, ownerid TEXT, "
			+ "issync TEXT)",
		// Activity stream (ActionEntity).
		"CREATE TABLE activity ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "latestactivityid TEXT UNIQUE, activitytype TEXT, activitycontent TEXT, "
			+ "activitystatus TEXT, activitydate TEXT, activitycreate TEXT, subjectid TEXT, "
			+ "subjecttype TEXT, subjectname TEXT, subjectface TEXT, parentid TEXT, "
			+ "commentid TEXT, ownerid TEXT, ownername TEXT, createdat TEXT, updatedat TEXT, "
			+ "attachment TEXT, longitude TEXT, latitude TEXT, placeMark TEXT, "
			+ "isLocation INTEGER, commentcount INTEGER, noteTypeId TEXT, noteTypeName TEXT, "
			+ "issync TEXT)",
		// Contacts and companies (ContactEntity, CompanyEntity), told apart by partytype.
		"CREATE TABLE party ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name TEXT, sort_key TEXT, companyid TEXT, companyname TEXT, title TEXT, "
			+ "phone TEXT, email TEXT, im TEXT, address TEXT, partytype TEXT, websites TEXT, "
			+ "background TEXT, partyface TEXT, ownerid TEXT, visibleTo TEXT, createdat TEXT, "
			+ "updatedat TEXT, issync TEXT, partyid TEXT UNIQUE, mainday TEXT)",
		// Access rows of contacts and companies (PartyUserEntity); owners at 3.
		"CREATE TABLE party_users ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "tenantId TEXT, dataId TEXT, owners TEXT, visibleto TEXT, authId TEXT UNIQUE)",
		// Contact and company pictures (PhotoEntity), one per party.
		"CREATE TABLE photo ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "partyid TEXT UNIQUE, name TEXT, photoUpdateDate TEXT, content TEXT)"
	};

	/**
	 * The helper whose connection every helper of the same application hands out.
	 */
	private static DatabaseHelper sOwner;

	private final Context mContext;

	public DatabaseHelper(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far.
	}

	/**
	 * The shared connection, opened by the first helper of the application that asks for it.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		DatabaseHelper owner;
		synchronized (DatabaseHelper.class) {
			if (sOwner == null || sOwner.mContext != mContext) {
				sOwner = this;
			}
			owner = sOwner;
		}
		return owner.openDatabase();
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	private SQLiteDatabase openDatabase() {
		return super.getWritableDatabase();
	}
}
