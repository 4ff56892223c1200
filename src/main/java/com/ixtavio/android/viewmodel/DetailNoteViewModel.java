/*
 * Loads the notes attached to one subject, newest due time first, and turns each row into a
 * DetailNote ready for display. getUserFace reads a userId-to-userFace map from the local database
 * once per call. getDataListFromCursor then walks the note rows: it drops unsynced message notes,
 * shortens the due time and attaches the owner's face from that map.
 */
package com.ixtavio.android.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtavio.android.dao.DatabaseHelper;
import com.ixtavio.android.entity.DetailNote;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 笔记相关代码
 *
 */
public class DetailNoteViewModel {

	private Context context;

	public DetailNoteViewModel(Context context) {
		this.context = context;
	}

	public List<DetailNote> loadData(String subjectId, String subjectTtype) {
		List<DetailNote> list;
		ContentResolver cr = context.getContentResolver();
		// Selection values go through String.valueOf, so a null id or type is sent as the text
		// "null" rather than failing here.
		Cursor cursor = cr.query(NoteEntity.CONTENT_URI, null, "subjectid = ? and subjecttype = ? ", new String[]{String.valueOf(subjectId), String.valueOf(subjectTtype)}, "dueat desc");
		list = getDataListFromCursor(cursor);
		cursor.close();
		return list;
	}

	/**
	 * Columns are read by fixed index from a query with a null projection, so these indexes depend
	 * on the provider's full column order.
	 */
	private List<DetailNote> getDataListFromCursor(Cursor cursor) {
		List<DetailNote> list = new ArrayList<>();
		DetailNote contactNote;
		// The current year is computed once, so every row in this call is compared against the
		// same year.
		String currentYear = DateTimeUtil.getCurrentYear();

		Map<String, String> userData = getUserFace();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			contactNote = new DetailNote();

			contactNote.body = cursor.getString(1);
			contactNote.dueat = cursor.getString(5);
			contactNote.issync = cursor.getString(20);
			contactNote.ismsg = cursor.getInt(21);
			contactNote.owner = cursor.getString(10);
			contactNote.rid = cursor.getString(12);
			contactNote.commentCount = cursor.getInt(13);
			contactNote.placeMark = cursor.getString(17);
			contactNote.ownerId = cursor.getString(8);

			// A note is skipped only when issync is "0" and ismsg is 1; any other pairing is kept.
			if ("0".equals(contactNote.issync)) {
				if (contactNote.ismsg == 1) continue;
			}

			if (!TextUtils.isEmpty(contactNote.dueat)) {
				//年份不同的显示年份
				String year = DateTimeUtil.getDateString(contactNote.dueat, "yyyy");
				// For example, in the due time's own year it shows as "03-14 09:30"; a note from
				// an earlier year keeps its year, as "2019-03-14 09:30".
				if (currentYear.equals(year)) {
					contactNote.dueat = DateTimeUtil.getDateString(contactNote.dueat, "MM-dd HH:mm");
				} else {
					contactNote.dueat = DateTimeUtil.getDateString(contactNote.dueat, "yyyy-MM-dd HH:mm");
				}
			}

			// An owner with no entry in the user table leaves userFace unset.
			if (userData.containsKey(contactNote.ownerId)) {
				contactNote.userFace = userData.get(contactNote.ownerId);
			}
			list.add(contactNote);
		}
		return list;
	}


	/**
	 * If the query throws, the exception is printed and whatever was collected so far is returned,
	 * possibly an empty map. Faces are then simply missing. A repeated userId keeps the later
	 * row's face.
	 */
	private Map<String, String> getUserFace() {
		Map<String, String> data = new HashMap<>();
		DatabaseHelper mOpenHelper = new DatabaseHelper(context);
		Cursor cursor = null;
		try {
			SQLiteDatabase slqitedb = mOpenHelper.getReadableDatabase();
			cursor = slqitedb.rawQuery("select userId,userFace from user", null);
			while (cursor.moveToNext()) {
				data.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return data;
	}
}
