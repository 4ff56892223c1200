/*
 * Builds the list of cases linked to one contact. It selects the cases whose id appears in
 * cases_party rows for the contact's party id. For each case it then runs a second query on the
 * category table, keyed by the case's type id, to pick up a color. Each row becomes a plain
 * ContactCase holder, and both kinds of cursor are closed before the list is returned.
 */
package com.ixtavio.android.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactCaseViewModel {
	private Context context;
	public ContactCaseViewModel(Context context){
		this.context=context;
	}
	public List<ContactCase> loadData(ContactEntity contact){
		List<ContactCase> queryData=new ArrayList<ContactCase>();
		ContentResolver contentResolver = context.getContentResolver();
		// A null projection returns every column, so the getString indexes below depend on the
		// column order the provider returns for the cases table.
		Cursor caseCursor = contentResolver.query(CaseEntity.CONTENT_URI, null, " casesid in (select casesid from  cases_party where partyid  = ?) ", new String[]{contact.getPartyid()}, null);
		for (int i = 0; i < caseCursor.getCount(); i++) {
			caseCursor.moveToPosition(i);
			ContactCase entity = new ContactCase();
			entity.name = caseCursor.getString(2);
			entity.rid = caseCursor.getString(1);
			String casetype=caseCursor.getString(7);
			entity.caseType=casetype;
			entity.caseTypeId=caseCursor.getString(6);
			entity.background=caseCursor.getString(3);
			entity.createDat = DateTimeUtil.getDateString(caseCursor.getString(11), "yyyy-MM-dd");
			// One extra category query runs per case row, so a contact with n cases costs n + 1
			// queries.
			Cursor cateCursor=context.getContentResolver().query(CategoryEntity.CONTENT_URI, null, "categoryid = ?", new String[]{entity.caseTypeId}, null);
			// If no category row matches the type id, categoryColor stays null.
			if (cateCursor.moveToFirst()){
				entity.categoryColor=cateCursor.getString(4);
			}
			cateCursor.close();
			queryData.add(entity);
		}
		caseCursor.close();
		return queryData;
	}
	public static class ContactCase{
		public String rid;
		public String name;
		public String background;
		public String caseTypeId;
		public String caseType;
		public String createDat;
		public String categoryColor;
	}
}
