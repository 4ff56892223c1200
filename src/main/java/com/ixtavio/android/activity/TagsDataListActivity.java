/*
 * Lists the contacts, companies, deals or cases that carry one tag; the intent extras "objtype"
 * and "tagsName" choose which. Each onResume starts GetTagsDataTask. Its background step,
 * GetTagsDataAll, fills loadedList from the content provider. On the UI thread the task copies
 * that list into tagsDataList, sorts it by name with a Chinese collator and sets a new
 * TagsDataAdapter. Searching points the adapter at a filtered copy. Every adapter refresh rebuilds
 * the letter index in alphaIndexer and sections, which the side letter bar and the floating
 * overlay read. The remove menu item deletes the tag link, updates both lists and may start a tag
 * sync, depending on the saved network preferences.
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.TagsSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.TagsDataBusiness;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.HanziToPinyin;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.view.MyLetterListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class TagsDataListActivity extends ShowLocalPwdBaseActivity{
	private MyLetterListView letterListView;
	/**
	 * Both flags are read from preferences just before wifiAutoSync runs in the delete path. When
	 * a key is absent, Wi-Fi sync defaults to on and mobile sync to off.
	 */
	private boolean wifiAutoFlag;
	private boolean noWifiAutoFlag;
	private SharedPreferences sharedPrefs;
	private static final int DIALOG_KEY = 0;
	/**
	 * Maps an upper-case first letter, or "#", to the list position where that letter's run of
	 * rows starts. buildIndex replaces the whole map, so the empty map made in onCreate only
	 * serves until the first adapter exists.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private Handler handler;
	private OverlayThread overlayThread;
	private final static int LONG_MENU_DELETE = 1;
	ListView listView ;
	
	protected TagsDataAdapter tagsDataAdapter;
	/**
	 * Has the same length as the adapter's current list. Only a position that starts a new letter
	 * run holds that letter; every other slot stays null.
	 */
	private String[] sections;
	protected Cursor mCursor = null;
	/**
	 * Holds the full sorted result of the last load. The first adapter is built on this same list
	 * object, so removing a row from the unfiltered adapter list also removes it here. Search
	 * results are separate lists and leave this one unchanged.
	 */
	ArrayList<TagsDataInfo> tagsDataList = new ArrayList<TagsDataInfo>();
	/**
	 * Written by GetTagsDataAll on the background thread. The task copies the reference into its
	 * own field before the UI thread reads it.
	 */
	private ArrayList<TagsDataInfo> loadedList;
	protected CursorAdapter mCursorAdapter;
	private TextView overlay;
	private Button searchX;
	EditText textView;
	TextView emptytextView;
	Bundle bundle;
	/**
	 * objtype and tagsName come from the intent extras in onCreate. They are the two bind
	 * arguments of every load query and are also passed on to TagsDataNewActivity.
	 */
	private String  objtype;
	private String tagsName;


	public void onCreate(Bundle InstanceState) {
		sharedPrefs = this.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
		super.onCreate(InstanceState);

		setContentView(R.layout.tags_data);		
		final TextView title = (TextView) findViewById(R.id.header_title);
		final Button right = (Button) findViewById(R.id.header_right_btn);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.header_right_button_selector);
		final Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		
				finish();
			}
		});	
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		
				// Adding a row happens in TagsDataNewActivity. Since onResume reloads the list,
				// new rows show when the user comes back here.
				Intent i = new Intent(getApplicationContext(),
						TagsDataNewActivity.class);
				i.putExtra("objtype", objtype);
				i.putExtra("tagsName", tagsName);
				startActivity(i);		
			}
		});	
		
		listView = (ListView) findViewById(R.id.list);
		textView = (EditText) findViewById(R.id.search_button);
		textView.addTextChangedListener(mTextWatcher);
		searchX = (Button)findViewById(R.id.search_x);
		searchX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") fires onTextChanged, which makes searchX visible again. The hide
				// call must therefore come after it, or the clear button would stay on screen.
				textView.setText("");
				searchX.setVisibility(View.INVISIBLE);			
				if (tagsDataAdapter != null) {
					tagsDataAdapter.setItemList(tagsDataList);
					tagsDataAdapter.notifyDataSetChanged();
				}
			}

		});
		 
		emptytextView = (TextView) findViewById(R.id.empty);
		emptytextView.setVisibility(View.GONE);	

		Intent intent = getIntent();
		bundle = intent.getExtras();
		// Both extras must be supplied: Bundle.get returns null for a missing key, and toString on
		// it throws during onCreate.
		objtype = bundle.get("objtype").toString();
		tagsName = bundle.get("tagsName").toString();
		title.setText(tagsName);

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuinfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuinfo;
   				// getView stores each row's object name in its ViewHolder, so the menu header
   				// shows the name of the pressed row.
   				TagsDataAdapter.ViewHolder vh = (TagsDataAdapter.ViewHolder) info.targetView.getTag();
   				String _id = vh.name;
   				
   				menu.setHeaderTitle(_id);
   				menu.add(0, LONG_MENU_DELETE, 0, "移除");
				
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				// A plain tap opens the same context menu as a long press, so the only row action
				// is removal.
				view.showContextMenu();		
				
			}
			});
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView
		.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		// The handler and the OverlayThread runnable hide the letter overlay after a delay.
		// initOverlay attaches that overlay to the window, and onDestroy detaches it.
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
        
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The position indexes whatever list the adapter holds now. During a search that is the
		// filtered list, so objId belongs to the row the user actually sees.
		int position = info.position;
		TagsDataInfo tagsDataInfo = (TagsDataInfo)listView.getAdapter().getItem(position);
		
   		String objId = tagsDataInfo.getObjId();
		switch (item.getItemId()) {
			case LONG_MENU_DELETE:
				showDeleteDialog(tagsName, objId ,objtype, position);
				break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Asks for confirmation before removing. Cancelling only closes the dialog, and
	 * setCancelable(false) means the back key cannot dismiss it.
	 */
	private void showDeleteDialog(final String tagName, final String objId, final String objType, final int position) {
		new AlertDialog.Builder(this)
			.setMessage("确认要移除吗？")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					TagsDataBusiness tb = new TagsDataBusiness(TagsDataListActivity.this);
					// Removes the link between this object and the tag through TagsDataBusiness.
					// The row itself is dropped from the lists in memory, not reloaded.
					tb.deleteTagsDataForObj(tagName, objId ,objType);
					// The row shown at the menu's position leaves the full list and the shown
					// (maybe search-filtered) list, and then the adapter is told to refresh.
					TagsDataInfo removed = tagsDataAdapter.getItem(position);
					tagsDataList.remove(removed);
					tagsDataAdapter.getItemList().remove(removed);
					tagsDataAdapter.notifyDataSetChanged();
					// The flags are re-read on each delete so the current preference values decide
					// whether a sync starts.
					wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
					noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
					wifiAutoSync();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			}).create().show();
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog (int id) {
		// DIALOG_KEY builds the indeterminate progress dialog shown while a load runs; any other
		// id yields null. onPostExecute calls removeDialog rather than dismissDialog, so every
		// load builds a fresh dialog.
		ProgressDialog dialog;
		switch(id) {
		case DIALOG_KEY:
			dialog = new ProgressDialog(TagsDataListActivity.this);
			dialog.setMessage("正在查询，请稍等...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	/**
	 * Loads the rows for the current tag off the UI thread and then installs them in the list. The
	 * string parameter and the result are not used.
	 */
	private class GetTagsDataTask extends AsyncTask<String, String, String> {
		private ArrayList<TagsDataInfo> loaded;

		@Override
		public String doInBackground(String... params) {			
			GetTagsDataAll();
			// The task keeps its own reference to the list just built, and onPostExecute reads
			// that reference.
			loaded = loadedList;
			return "";
		}		
		@Override
		protected void onPreExecute(){						
			showDialog(DIALOG_KEY);
		}
		public void onPostExecute(String result) {
			 // The list is cleared and refilled in place rather than replaced, because an existing
			 // adapter may hold this same object. With no rows, the old adapter, if any, is just
			 // refreshed and the empty text is shown. Otherwise the rows are sorted and a new
			 // adapter is built, and its constructor builds the letter index.
			 tagsDataList.clear();
			 tagsDataList.addAll(loaded);
			 if (tagsDataList.size() == 0) {
				 if (tagsDataAdapter != null) tagsDataAdapter.notifyDataSetChanged();
				 emptytextView.setVisibility(View.VISIBLE);			
			 } else {		
				 emptytextView.setVisibility(View.GONE);
				 Comparator<Object> comp = new Mycomparator();
				 Collections.sort(tagsDataList, comp);			 
				 tagsDataAdapter = new TagsDataAdapter(TagsDataListActivity.this, tagsDataList);
				  
	   		     listView.setAdapter(tagsDataAdapter); 		    			  
			 }
			 removeDialog(DIALOG_KEY);
		}
	}

	/**
	 * Runs on the background thread. Each branch selects entity rows whose id appears as an objid
	 * in tags_data with a matching objtype and tagname. An objtype outside the four handled values
	 * leaves the list empty, so the empty text appears. Contact and company rows take their type
	 * from the entity's party type; deal and cases rows get fixed type strings, which getView uses
	 * to choose icons.
	 */
	private void GetTagsDataAll(){
		ContentResolver cr = getContentResolver();
		
		// A fresh list is filled on each call and handed to the UI thread. Without this, every
		// onResume would add the same rows a second time.
		ArrayList<TagsDataInfo> tagsDataList = new ArrayList<TagsDataInfo>();
		loadedList = tagsDataList;

		if ("contact".equals(objtype) ) {	
			Cursor partyCursor = cr.query(ContactEntity.CONTENT_URI, null, "partyid in (select objid from tags_data  where objtype=?" + " and  tagname=?)", new String[] { objtype, tagsName }, null);
			// On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop never
			// runs and the cursor is just closed.
			partyCursor.moveToFirst();
			while (!partyCursor.isAfterLast()) {
				TagsDataInfo tagsDataInfo = new TagsDataInfo();
				ContactEntity contactEntity = new ContactEntity(partyCursor);
				tagsDataInfo.setObjName(contactEntity.getName());
				tagsDataInfo.setObjType(contactEntity.getPartytype());
				tagsDataInfo.setObjId(contactEntity.getPartyid());
				tagsDataInfo.setPartyFace(contactEntity.getPartyface());
				tagsDataList.add(tagsDataInfo);
				partyCursor.moveToNext();
			}
			partyCursor.close();	
	
		} else if ("company".equals(objtype)) {
			Cursor partyCursor = cr.query(ContactEntity.CONTENT_URI, null, "partyid in (select objid from tags_data  where objtype=?" + " and  tagname=?)", new String[] { objtype, tagsName }, null);
			partyCursor.moveToFirst();
			while (!partyCursor.isAfterLast()) {
				TagsDataInfo tagsDataInfo = new TagsDataInfo();
				ContactEntity contactEntity = new ContactEntity(partyCursor);
				tagsDataInfo.setObjName(contactEntity.getName());
				tagsDataInfo.setObjType(contactEntity.getPartytype());
				tagsDataInfo.setObjId(contactEntity.getPartyid());
				tagsDataInfo.setPartyFace(contactEntity.getPartyface());
				tagsDataList.add(tagsDataInfo);
				partyCursor.moveToNext();
			}
			partyCursor.close();	
			
			
		} else if ("deal".equals(objtype) ) {
			Cursor dealCursor = cr.query(DealEntity.CONTENT_URI, null, "dealid in (select objid from tags_data  where objtype=?" + " and  tagname=?)", new String[] { objtype, tagsName }, null);
			dealCursor.moveToFirst();
			while (!dealCursor.isAfterLast()) {
				TagsDataInfo tagsDataInfo = new TagsDataInfo();
				DealEntity dealEntity = new DealEntity(dealCursor);	
				tagsDataInfo.setObjName(dealEntity.getName());
				tagsDataInfo.setObjType("deal");
				tagsDataInfo.setObjId(dealEntity.getDealid());
				tagsDataInfo.setPartyFace(null);
				tagsDataList.add(tagsDataInfo);
				dealCursor.moveToNext();
			}
			dealCursor.close();	
	

		} else if ("cases".equals(objtype)) {
			Cursor casesCursor = cr.query(CaseEntity.CONTENT_URI, null, "casesid in (select objid from tags_data  where objtype=?" + " and  tagname=?)", new String[] { objtype, tagsName }, null);
			casesCursor.moveToFirst();
			while (!casesCursor.isAfterLast()) {
				TagsDataInfo tagsDataInfo = new TagsDataInfo();
				CaseEntity caseEntity = new CaseEntity(casesCursor);
				tagsDataInfo.setObjName(caseEntity.getName());
				tagsDataInfo.setObjType("cases");
				tagsDataInfo.setObjId(caseEntity.getCasesid());
				tagsDataInfo.setPartyFace(null);
				tagsDataList.add(tagsDataInfo);
				casesCursor.moveToNext();
			}
			casesCursor.close();	

		}
	}
	class LetterListViewListener implements
	MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no matching run are ignored. On a hit, the list jumps to the first row
			// of that run.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				// sections holds a letter at this index because buildIndex fills alphaIndexer and
				// sections together at the same position.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide before posting a new one restarts the delay, so
				// quick letter changes keep the overlay visible until the delay after the last
				// change.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	// 设置overlay不可见
	class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Keeps a reference to the list it is given, without copying it. setItemList only swaps the
	 * reference; callers follow it with notifyDataSetChanged, which rebuilds the index and redraws
	 * the rows.
	 */
	class TagsDataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ArrayList<TagsDataInfo> itemList;
		public TagsDataAdapter(Context context, ArrayList<TagsDataInfo> itemList) {
			mInflater = LayoutInflater.from(context);
			this.itemList = itemList;
			buildIndex();
		}
		/**
		 * Example: if the sorted names' pinyin initials run A, A, B, the result is alphaIndexer
		 * {A=0, B=2} and sections [A, null, B]. Names whose pinyin does not start with a letter
		 * all map to "#". If one letter starts more than one run, put keeps the position of the
		 * last run.
		 */
		private void buildIndex() {
			// The letter index is rebuilt on every adapter construction and on every
			// notifyDataSetChanged and replaces the activity's map, so it always matches the list
			// this adapter currently shows.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[itemList.size()];
			for (int i = 0; i < itemList.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(HanziToPinyin.getPinYin(itemList.get(i).getObjName()));
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1) >= 0 ? getAlpha(HanziToPinyin.getPinYin(itemList.get(i - 1).getObjName())) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(HanziToPinyin.getPinYin(itemList.get(i).getObjName()));
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}
		public ArrayList<TagsDataInfo> getItemList() {
			return itemList;
		}
		public void setItemList(ArrayList<TagsDataInfo> itemList) {
			this.itemList = itemList;
		}
		@Override
		public void notifyDataSetChanged() {
			buildIndex();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return itemList.size();
		}
		@Override
		public TagsDataInfo getItem(int position) {
			return itemList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tags_data_item, null);
				holder = new ViewHolder();
				holder.tv_objname = (TextView) convertView.findViewById(R.id.objname);
				holder.tv_objtype = (TextView) convertView.findViewById(R.id.objtype);
				holder.tv_objid = (TextView) convertView.findViewById(R.id.objid);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.photoView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_objname.setText(itemList.get(position).getObjName());
			holder.tv_objname.getPaint().setFakeBoldText(true);
			holder.tv_objtype.setText(itemList.get(position).getObjType());
			holder.tv_objid.setText(itemList.get(position).getObjId());
			holder.name = itemList.get(position).getObjName();
			String partyFace = itemList.get(position).getPartyFace();
			String objType = itemList.get(position).getObjType();
			if ("contact".equals(objType)){
				if (!TextUtils.isEmpty(partyFace)) {
					ContentResolver cr = getContentResolver();
					Cursor photoCursor = cr.query(PhotoEntity.CONTENT_URI, null, "name = ?", new String[] { partyFace }, null);
					if(photoCursor.moveToFirst()){
						// Column 4 of the first matching photo row is decoded from Base64 into
						// image bytes, and those bytes are decoded into a bitmap.
						byte[] data = Base64.decode(photoCursor.getString(4), Base64.DEFAULT);
						final Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length); 
						holder.photoView.setImageBitmap(scaleImg(icon));
					} else {
						Drawable d = getResources().getDrawable(R.drawable.contact_icon);
						Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
						holder.photoView.setImageBitmap(scaleImg(bitmap));
					}
					photoCursor.close();	
				} else {
					Drawable d = getResources().getDrawable(R.drawable.contact_icon);
					Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
					holder.photoView.setImageBitmap(scaleImg(bitmap));
				}
			} else if ("company".equals(objType)){
				if (!TextUtils.isEmpty(partyFace)) {
					ContentResolver cr = getContentResolver();
					Cursor photoCursor = cr.query(PhotoEntity.CONTENT_URI, null, "name = ?", new String[] { partyFace }, null);
					if(photoCursor.moveToFirst()){
						byte[] data = Base64.decode(photoCursor.getString(4), Base64.DEFAULT);
						final Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length); 
						holder.photoView.setImageBitmap(scaleImg(icon));
					} else {
						Drawable d = getResources().getDrawable(R.drawable.company_icon);
						Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
						holder.photoView.setImageBitmap(scaleImg(bitmap));
					}
					photoCursor.close();	
				} else {
					Drawable d = getResources().getDrawable(R.drawable.company_icon);
					Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
					holder.photoView.setImageBitmap(scaleImg(bitmap));
				}
			} else if ("deal".equals(objType)){
					Drawable d = getResources().getDrawable(R.drawable.action_type_deal);
					Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
					holder.photoView.setImageBitmap(scaleImg(bitmap));
			} else if ("cases".equals(objType)){
				Drawable d = getResources().getDrawable(R.drawable.action_type_case);
				Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
				holder.photoView.setImageBitmap(scaleImg(bitmap));
			}
			TagsDataInfo ci = itemList.get(position);
			String name = ci.getObjName();
			String pinyin = HanziToPinyin.getPinYin(name);
			String currentStr = getAlpha(pinyin);
			// The rule matches buildIndex: a letter header shows only on the first row of each
			// run. The first row compares against " ", which getAlpha never returns, so row 0
			// always shows a header.
			String previewStr = (position - 1) >= 0 ?  getAlpha(HanziToPinyin.getPinYin(itemList.get(position - 1).getObjName())) : " ";
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Returns "#" for null or blank input. Otherwise it looks at the first non-space character
		 * and upper-cases it if it is an ASCII letter, or returns "#". For example, "zhang san"
		 * gives "Z" and "3com" gives "#".
		 */
		private String getAlpha(String str) {
			if (str == null) {
				return "#";
			}
			if (str.trim().length() == 0) {
				return "#";
			}
			char c = str.trim().substring(0, 1).charAt(0);
			// 正则表达式，判断首字母是否是英文字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				return (c + "").toUpperCase(Locale.getDefault());
			} else {
				return "#";
			}
		}
		/**
		 * Width and height are scaled separately to 64 pixels each, so the aspect ratio is not
		 * kept. A 128×96 image gets factors 0.5 and about 0.667. The true flag asks for filtered,
		 * smoother scaling.
		 */
		private Bitmap scaleImg(Bitmap bm) {  //将图片缩放为64*64
			int width = bm.getWidth(); 
			int height = bm.getHeight(); 
			int newWidth = 64; 
			int newHeight = 64; 
			float scaleWidth = ((float) newWidth) / width; 
			float scaleHeight = ((float) newHeight) / height; 
			Matrix matrix = new Matrix(); 
			matrix.postScale(scaleWidth, scaleHeight); 
			return Bitmap.createBitmap(bm, 0, 0, width, height,matrix, true);
		}
		/**
		 * Holds the views of one recycled row. name is the row's object name, read by the context
		 * menu header.
		 */
		class ViewHolder {
			TextView tv_objname;
			TextView tv_objtype;
			TextView tv_objid;
			TextView alpha;
			ImageView photoView;
			String name;
		}	
		class ViewProgressHolder {
			TextView text;

		}




	}
	
	/**
	 * The overlay is added straight to the window, not to the content layout. FLAG_NOT_TOUCHABLE
	 * and FLAG_NOT_FOCUSABLE let touches and focus pass to the list beneath. It starts invisible,
	 * and onDestroy must remove it from the WindowManager.
	 */
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(TagsDataListActivity.this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		windowManager.addView(overlay, lp);
	}
	
	private void wifiAutoSync() {
    	// Both flags on uses checkNetworkInfo2; Wi-Fi only uses checkWifi; mobile only uses
    	// checkMobile. With both off nothing happens. The sync task starts only when the chosen
    	// check returns true.
    	if (wifiAutoFlag || noWifiAutoFlag) {
			boolean networkStateFlag = false;
			if (wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkNetworkInfo2(TagsDataListActivity.this.getApplicationContext());
			} else if (wifiAutoFlag && !noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkWifi(TagsDataListActivity.this.getApplicationContext());				
			} else if (!wifiAutoFlag && noWifiAutoFlag) {
				networkStateFlag = NetworkStateUtil.checkMobile(TagsDataListActivity.this.getApplicationContext());
			} 
			if (networkStateFlag) {
				new WifiSyncTask().execute();
			}
    	}
    } 
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A full reload on every resume keeps the list current after rows are added in
		// TagsDataNewActivity.
		new GetTagsDataTask().execute("");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}
	/**
	 * Shows a notification while the tag sync runs and calls completed on it afterwards, whether
	 * the sync succeeded or not.
	 */
	private class WifiSyncTask extends AsyncTask<Void, Void, Result> {
		private NotificationHelper mNotificationHelper;

		@Override
		protected void onPreExecute() {
			mNotificationHelper = new NotificationHelper(TagsDataListActivity.this);
			mNotificationHelper.createNotification();
		}

		@Override
		protected Result doInBackground(Void... params) {
			TagsSyncAPI service = new TagsSyncAPI(TagsDataListActivity.this);
	        SharedPreferences sharedPrefs = TagsDataListActivity.this.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
	        // The stored ticket id is passed as-is and is null when the preference is missing.
	        String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
			return service.syncTags(ticketId);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (!result.isSuccess()) {
				// Result codes "2002" and "2003" show the fixed common_sync_error string; any
				// other failure shows the message carried in the result.
				if ("2002".equals(result.getCode()) || "2003".equals(result.getCode())) {
		    		Toast.makeText(TagsDataListActivity.this, R.string.common_sync_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TagsDataListActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			mNotificationHelper.completed();
		}
	}
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                int after) {	
			searchX.setVisibility(View.VISIBLE);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			ArrayList<TagsDataInfo> searchList = new ArrayList<TagsDataInfo>();
			String keyword = s.toString();
			ArrayList<TagsDataInfo> lists = tagsDataList;
			if (!TextUtils.isEmpty(keyword)) {
				for(int i = 0;i<lists.size();i++){	               	
					TagsDataInfo item = lists.get(i);

					if( item.getObjName()!= null && keyword != null && item.getObjName().contains(keyword)){
						searchList.add(item);                     
					}
				}
				// The filtered list is applied only when the adapter exists.
				if (tagsDataAdapter != null) {
					try{
						tagsDataAdapter.setItemList(searchList);
						tagsDataAdapter.notifyDataSetChanged();                
					}catch(Exception e){}
				}	
			} else if (tagsDataAdapter != null) {

				tagsDataAdapter.setItemList(tagsDataList);
				tagsDataAdapter.notifyDataSetChanged(); 

			}	
		}
	};	
	/**
	 * Orders rows by object name with a Collator for Locale.CHINA, and treats a null name as "". A
	 * new Collator instance is fetched on every comparison.
	 */
	public class Mycomparator implements Comparator<Object>  {
		public int compare(Object o1, Object o2) {
				TagsDataInfo c1 = (TagsDataInfo)o1;
				TagsDataInfo c2 = (TagsDataInfo)o2;
				Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);  
				return cmp.compare(c1.ObjName == null ? "" : c1.ObjName,
						c2.ObjName == null ? "" : c2.ObjName);
			  
		}

  }


}
