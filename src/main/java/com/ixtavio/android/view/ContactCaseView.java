/*
 * Shows the cases linked to one contact as a list inside a LinearLayout. init inflates the layout,
 * binds the list view and attaches MyAdapter. loadData then reads the cases for the current entity
 * through ContactCaseViewModel on a new thread and hands them to the adapter on the main thread.
 * Each row shows a name, a type with an optional colour, a background and a creation date, and
 * tapping it opens the case with the contact's party id as origin. A confirm dialog and
 * DelSyncTaskForTask delete a task by id and then reload the list.
 */
package com.ixtavio.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.business.TaskBusiness;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.viewmodel.ContactCaseViewModel;
import com.ixtavio.android.viewmodel.ContactCaseViewModel.ContactCase;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactCaseView extends LinearLayout{

	private View mainView;
	
	private Context context;
	ViewHolder holder;
	LayoutInflater lf;
	/**
	 * Must be set through setEntity before loadData, which does nothing while it is null. Row
	 * clicks also read its party id.
	 */
	private ContactEntity entity;
	private ContactCaseViewModel contactCaseViewModel;
	public ContactEntity getEntity() {
		return entity;
	}
	public void setEntity(ContactEntity entity) {
		this.entity = entity;
	}
	public ContactCaseView(Context context) {
		super(context);
		init(context);
	}	
	public ContactCaseView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
		
	}
	/**
	 * userid, isDel and isAdmin start as empty strings, and this class only stores and returns
	 * them.
	 */
	private String userid="";
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	private String isDel="";
	public String getIsDel() {
		return isDel;
	}

	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}
	private String isAdmin="";
	
	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * The layout must be inflated before the holder looks up listView. The adapter is attached
	 * before any data arrives, so the list starts empty.
	 */
	private void init(Context context) {
		this.context = context;
		lf = LayoutInflater.from(context);
		// Inflating with this as parent attaches the layout to this view and returns this view, so
		// mainView refers to this ContactCaseView.
		mainView = lf.inflate(R.layout.contact_case_view, this);
		holder = new ViewHolder(mainView);		
		myAdapter = new MyAdapter(context);
		holder.listView.setAdapter(myAdapter);
		contactCaseViewModel = new ContactCaseViewModel(context);
	}
	
	/**
	 * Returns mainView instead of the platform's lookup of the top of the view tree.
	 */
	@Override
	public View getRootView(){
		return mainView;
	}
	
	private MyAdapter myAdapter;
	
	static class ViewHolder {		
		
		@InjectView(R.id.listView)
		ListView listView;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	class MyAdapter extends BaseAdapter {
		private Context context;
		public MyAdapter(Context context) {
			this.context = context;
		}
		
		private List<ContactCase> myList = new ArrayList<ContactCase>();
		
		/**
		 * Copies the items into the adapter's own list, so later changes to the caller's list are
		 * not seen. The caller must then call notifyDataSetChanged, as onNext does.
		 */
		public void setDataList(List<ContactCase> dataList){
			myList.clear();
			myList.addAll(dataList);
		}

		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated, and its holder stored as its tag, only when no recycled view
			// is offered. Otherwise the holder kept in the tag is reused, so every field below
			// must be reset for each position.
			ViewHolder holder = null;
			if (convertView == null) {				
				convertView = lf.inflate(R.layout.contact_case_list_item, null);	
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final ContactCase contactCase = myList.get(position);
			holder.contactCaseName.setText(contactCase.name);
			
			// A new listener is set on each bind, so a recycled row opens the case it now shows,
			// not an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(DealEntity.CONTENT_URI);
					i.setType("vnd.android.cursor.item/vnd.ixtavio.cases");			
					i.putExtra("id", contactCase.rid);
					i.putExtra("from", "case_detail");	
					// The party id is read when the row is tapped, from whatever entity is set at
					// that moment.
					i.putExtra("fromid", entity.getPartyid());		
					context.startActivity(i);
				}
			});
			
			holder.contactCaseType.setText(contactCase.caseType);
			// Type colour is set when a colour is given; otherwise the row's original colours are
			// restored.
			if (!TextUtils.isEmpty(contactCase.categoryColor)) {
				holder.contactCaseType.setBackgroundDrawable(IxtaVioUtil.getRoundDrawable(contactCase.categoryColor));
				holder.contactCaseType.setTextColor(Color.parseColor(contactCase.categoryColor));
			} else {
				holder.contactCaseType.setBackgroundDrawable(holder.defaultTypeBackground);
				holder.contactCaseType.setTextColor(holder.defaultTypeTextColors);
			}
			
			// Empty fields are hidden and filled ones shown again, so a recycled row never keeps
			// the previous case's text visible.
			if(StringUtil.isEmpty(contactCase.background)){
				holder.contactCaseBackground.setVisibility(View.GONE);
			}else{
				holder.contactCaseBackground.setVisibility(View.VISIBLE);
				holder.contactCaseBackground.setText(contactCase.background);
			}
			
			if(StringUtil.isEmpty(contactCase.createDat)){
				holder.contactCaseCreatedate.setVisibility(View.GONE);
			}else{
				holder.contactCaseCreatedate.setVisibility(View.VISIBLE);
				holder.contactCaseCreatedate.setText(contactCase.createDat);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			@InjectView(R.id.contact_case_type)
			TextView contactCaseType;
			@InjectView(R.id.contact_case_right_arrow)
			ImageView contactCaseRightArrow;
			@InjectView(R.id.contact_case_icon)
			ImageView contactCaseIcon;
			@InjectView(R.id.contact_case_name)
			TextView contactCaseName;
			@InjectView(R.id.contact_case_background)
			TextView contactCaseBackground;
			@InjectView(R.id.contact_case_createdate)
			TextView contactCaseCreatedate;
			/**
			 * Captured at creation, before any category colour is applied, so rows without a
			 * colour can get the layout's own look back.
			 */
			Drawable defaultTypeBackground;
			ColorStateList defaultTypeTextColors;
			
			ViewHolder(View view) {
				ButterKnife.inject(this, view);
				defaultTypeBackground = contactCaseType.getBackground();
				defaultTypeTextColors = contactCaseType.getTextColors();
			}
		}
		
	}
	
	/**
	 * Reads the cases for entity off the main thread and replaces the adapter contents with the
	 * result. For example, calling setEntity and then loadData for a contact with three cases
	 * leaves getCount at 3.
	 */
	public void loadData(){
		if (entity != null) {
			Subscriber<List<ContactCase>> subscriber = new Subscriber<List<ContactCase>>() {
				@Override
				public void onCompleted() {
					
				}
				
				@Override
				public void onError(Throwable throwable) {
					
				}
				
				@Override
				public void onNext(List<ContactCase> s) {
					myAdapter.setDataList(s);
					myAdapter.notifyDataSetChanged();
				}
			};			
			
			Observable<List<ContactCase>> observable = Observable.create(new Observable.OnSubscribe<List<ContactCase>>() {			
				@Override
				public void call(Subscriber<? super List<ContactCase>> subscriber) {
					// The cases are read on the worker thread; the adapter list is replaced on the
					// main thread, in onNext.
					subscriber.onNext(contactCaseViewModel.loadData(entity));
					subscriber.onCompleted();					
				}
			});			
			// The operators return new observables; the result is kept so the subscription below
			// uses the scheduled observable.
			observable = observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread());
			// Subscribing starts call on a new thread. onNext then runs on the main thread, where
			// the adapter may be changed.
			observable.subscribe(subscriber);
		}	
	}
	
	/**
	 * Asks for confirmation in a dialog that the back key cannot dismiss. Only the positive button
	 * starts deleting taskid; the negative one just closes the dialog.
	 */
	private void showDeleteDialog(final String taskid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认要删除此任务吗?").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						new DelSyncTaskForTask().execute(taskid);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Deletes one task in the background behind a progress dialog, shows the result message in
	 * that dialog, then closes it and reloads the case list.
	 */
	private class DelSyncTaskForTask extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(context, "", "删除中请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the first argument, the task id passed in by showDeleteDialog.
			String taskid = params[0];
			TaskBusiness tb = new TaskBusiness(context);
			com.ixtavio.android.async.Result delresult = tb.deleteTask(taskid);
			// publishProgress makes onProgressUpdate put the result message into the progress
			// dialog on the main thread.
			publishProgress(delresult.getMsg());

			try {
				// Keeps the dialog open for one second with that message before onPostExecute
				// closes it.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return delresult.getMsg();
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// Reloads from the start, so the list reflects the deletion once the load completes.
			loadData();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage(values[0]);
		}

	}
	
}
