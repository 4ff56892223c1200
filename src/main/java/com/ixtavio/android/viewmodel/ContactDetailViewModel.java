/*
 * Counts the tasks, deals, cases and notes related to one contact's party id. Each count comes
 * from a provider query whose cursor row count is taken and then closed. The methods share only
 * the Context and are independent, so they may be called in any order.
 */
package com.ixtavio.android.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TaskEntity;

public class ContactDetailViewModel {
	private Context context;

	public ContactDetailViewModel(Context context) {
		this.context = context;

	}
	public long getTaskCount(String partyId){
		ContentResolver contentResolver = context.getContentResolver();
		// Only rows whose subject id is this party and whose subject type is the literal 'contact'
		// count; the sort order has no effect on the count.
		Cursor task_Cursor = contentResolver.query(TaskEntity.CONTENT_URI, null, "subjectid = ? and subjecttype = 'contact' ", new String[]{partyId}, "dueat desc");
		long task_sum=task_Cursor.getCount();
		task_Cursor.close();
		return task_sum;
	}
	public long getDealCount(String partyId){
		ContentResolver contentResolver = context.getContentResolver();
		// A deal counts if the party owns it directly or is listed in deal_party. Both tests sit
		// in one WHERE clause, so a deal matching both still counts once. The id is bound twice,
		// once for each placeholder.
		Cursor deal_Cursor = contentResolver.query(DealEntity.CONTENT_URI, null, "(partyid = ? or  dealid in (select dealid from  deal_party where partyid  = ?)) ", new String[]{partyId, partyId}, null);
		long deal_sum=deal_Cursor.getCount();
		deal_Cursor.close();
		return deal_sum;
	}
	public long getCaseCount(String partyId){
		ContentResolver contentResolver = context.getContentResolver();
		// The case count uses the same cases_party condition as ContactCaseViewModel.loadData, so
		// it equals the size of that list.
		Cursor caseCursor = contentResolver.query(CaseEntity.CONTENT_URI, null, " casesid in (select casesid from  cases_party where partyid  = ?) ", new String[]{partyId}, null);
		long casesSum =caseCursor.getCount();
		caseCursor.close();
		return casesSum;
	}
	public long  getNoteCount(String partyId){
		ContentResolver contentResolver = context.getContentResolver();
		Cursor notecursor=contentResolver.query(NoteEntity.CONTENT_URI, null, "subjectid = ? and subjecttype = 'contact' ", new String[]{partyId}, "dueat desc");
		long sum=notecursor.getCount();
		notecursor.close();
		return sum;
	}
}
