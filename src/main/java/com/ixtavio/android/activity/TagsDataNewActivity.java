/*
 * Lets the user choose contacts, companies, deals or cases that do not yet carry a given tag, and
 * attaches the tag to them. onCreate reads the object type and tag name from the intent extras and
 * starts GetTagsDataTask. That task fills tagsDataList from the content provider off the main
 * thread, then sorts it and binds it to a TagsDataAdapter on the main thread. Row clicks,
 * select-all and the search box change the items' isChecked flags, selectedTagsDataList and the
 * adapter's current list. Save inserts one tags_data row per selected item, marks the tag row
 * unsynced, and may start a background sync, depending on preferences and network state.
 */
package com.ixtavio.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.api.TagsSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.HanziToPinyin;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.NotificationHelper;
import com.ixtavio.android.util.UUIDUtil;
import com.ixtavio.android.view.MyLetterListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class TagsDataNewActivity extends ShowLocalPwdBaseActivity {
	
	/**
	 * Dialog id passed to showDialog and removeDialog by GetTagsDataTask and matched in
	 * onCreateDialog.
	 */
	private static final int DIALOG_KEY = 0;
	
	protected CursorAdapter mCursorAdapter;//标签数据的cursor 
    protected TagsDataAdapter tagsDataAdapter;
	protected Cursor mCursor = null;
	/**
	 * Full unfiltered result of GetTagsDataAll. The search filter always reads from it, and it is
	 * the very list the first adapter is built on.
	 */
	ArrayList<TagsDataInfo> tagsDataList = new ArrayList<TagsDataInfo>();
	/**
	 * Items the user has ticked. Row clicks add or remove one item, select-all replaces the whole
	 * list, and save writes one tags_data row per entry.
	 */
	private ArrayList<TagsDataInfo> selectedTagsDataList = new ArrayList<TagsDataInfo>();
	private String tagsName;
	private String objtype;
	Bundle bundle;
	TextView emptytextView,selectTagsDataView;
	EditText textView;
	ListView listView;
	private MyLetterListView letterListView;
	private TextView overlay;// 对话框首字母textview
	private OverlayThread overlayThread; // 隐藏首字母对话框
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	
	private Button allBtn;//全选
	/**
	 * True means the next press of allBtn selects all rows; each press flips it.
	 */
	private boolean isAllBtn=true;
	
	//自动同步
    private SharedPreferences sharedPrefs;
	/**
	 * Read from preferences on each save. Wi-Fi sync defaults to on and mobile-network sync
	 * defaults to off.
	 */
	private boolean wifiAutoFlag;
    private boolean noWifiAutoFlag;
    
    private Button searchX;//搜索框的删除按钮
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tags_data_new);
		selectTagsDataView = (TextView)findViewById(R.id.select_tagsdata);
		// Starts at "0 selected", because nothing is chosen before the list loads.
		selectTagsDataView.setText("已选: "+selectedTagsDataList.size());
		final TextView title = (TextView) findViewById(R.id.header_title);
		Button right = (Button) findViewById(R.id.header_right_btn);
		right.setVisibility(View.VISIBLE);
		right.setText("保存");
		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs at least one selection; otherwise a toast asks the user to pick
				// objects and the screen stays open.
				if(selectedTagsDataList.size()>0){
					// One entity is reused for every insert. All four fields, including a fresh
					// UUID, are set again before each toContentValues call, so each inserted row
					// carries only the current item's values.
					TagsDataEntity TagsData = new TagsDataEntity();	
					for (int i = 0; i < selectedTagsDataList.size(); i++) {
						TagsDataInfo c = selectedTagsDataList.get(i);
						TagsData.setObjid(c.getObjId());
						TagsData.setObjtype(c.getObjType());
						TagsData.setTagname(tagsName);
						TagsData.setTagsdataid(UUIDUtil.getUUID());
						getContentResolver().insert(TagsDataEntity.CONTENT_URI,TagsData.toContentValues());
					}
					// After the inserts, the tag row with this name and type gets the current time
					// as its update date and issync set to "0", marking it as not synced.
					Cursor tagsCursor = null;
					try{
						String where="tagname  = ? and objtype = ?";
						tagsCursor = getContentResolver().query(TagsEntity.CONTENT_URI,null,where,new String[]{tagsName,objtype},null);
						if(tagsCursor!=null){
							tagsCursor.moveToFirst();
							TagsEntity tagsEntity = new TagsEntity(tagsCursor); 
							tagsEntity.setUpdatedate(DateTimeUtil.format(new Date()));
							tagsEntity.setIssync("0");
							getContentResolver().update(TagsEntity.CONTENT_URI, tagsEntity.toContentValues(), where, new String[]{tagsName,objtype});
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if (tagsCursor != null) {
							tagsCursor.close();
						}
					}
					// Preferences are re-read at save time, so changes made on other screens take
					// effect here.
					wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
					noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
					wifiAutoSync();
					// The activity closes without waiting for the sync task; that task reports
					// through its own notification and toasts.
					finish();
				}
				else{
					Toast.makeText(getApplicationContext(), "请选择要要添加的对象", Toast.LENGTH_SHORT).show();
				}
			}
		});

		listView = (ListView)findViewById(R.id.list);
		textView = (EditText)findViewById(R.id.search_button);
		textView.addTextChangedListener(mTextWatcher);
		
		searchX = (Button) findViewById(R.id.search_x);
		searchX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty filter. contains("") is
				// true for every non-null name, so the adapter goes back to every row whose name
				// is not null.
				textView.setText("");
				// Runs after setText because onTextChanged makes the clear button visible again
				// during that call.
				searchX.setVisibility(View.INVISIBLE);
			}
		});
		
		emptytextView = (TextView)findViewById(R.id.empty);
		emptytextView.setVisibility(View.GONE);
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// Both extras must be present; their toString values become the object type and the tag
		// name used in every query and insert.
		objtype = bundle.get("objtype").toString();
		tagsName =  bundle.get("tagsName").toString();
		title.setText(tagsName);
		
		allBtn = (Button)findViewById(R.id.select_all);
		allBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					if(isAllBtn){
						// Before loading finishes, or when nothing was found, no adapter exists
						// and the press does nothing.
						if (tagsDataAdapter == null || tagsDataAdapter.isEmpty()) {
					        return;
					    }
						try {
					        setAllChecked(true);
					        // After select-all, the selection is a copy of the adapter's current
					        // list, so a filtered view selects only the rows being shown.
					        selectedTagsDataList = new ArrayList<TagsDataInfo>(tagsDataAdapter.getItemList());
					        selectTagsDataView.setText("已选: "+selectedTagsDataList.size());
					        allBtn.setText("取消全选");
					        isAllBtn = false;
					    } catch (Exception e) {
					    }
					}
					else{
						 // Clears isChecked only on the rows the adapter currently holds, then
						 // empties the selection and restores the "select all" label.
						 setAllChecked(false);
						 selectedTagsDataList= new ArrayList<TagsDataInfo>();
					     selectTagsDataView.setText("已选: "+selectedTagsDataList.size());
				        allBtn.setText("全选");
				        isAllBtn = true;
					}
			}
		});
			
		// Toggles one row. The checkbox sits inside the row's second child view. The flag is
		// flipped on both the widget and the item, so getView shows the same state when the row is
		// recycled.
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
				LinearLayout ll = (LinearLayout) view;
				View vg = ll.getChildAt(1);
				CheckBox cb = (CheckBox) vg.findViewById(R.id.check);
				// The item comes from the adapter, so the position maps into the filtered list
				// when a search is active.
				TagsDataInfo item = (TagsDataInfo) listView.getAdapter().getItem(position);
				if(cb.isChecked()){
					cb.setChecked(false);
					item.isChecked=false;
					selectedTagsDataList.remove(item);
					selectTagsDataView.setText("已选: "+selectedTagsDataList.size());
				}
				else{
					cb.setChecked(true);
					item.isChecked=true;
					selectedTagsDataList.add(item);
					selectTagsDataView.setText("已选: "+selectedTagsDataList.size());
				}
			}
		});
		
		// onPostExecute runs on the main thread only after onCreate returns. So the alphaIndexer
		// created below is replaced by the adapter's index, not the other way round.
		GetTagsDataTask getTagsDataTask = new GetTagsDataTask();
		getTagsDataTask.execute("");
		
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
	}
	
	/**
	 * Sets isChecked on every item in the adapter's current list, then notifyDataSetChanged
	 * redraws the visible checkboxes from those flags.
	 */
	private void setAllChecked(boolean flag){
		if (tagsDataAdapter == null && tagsDataAdapter.isEmpty()) {
	        return;
	    }
		try {
	        int count = tagsDataAdapter.getCount();
	        for (int i = 0; i < count; i++) {
	            TagsDataInfo item = tagsDataAdapter.getItem(i);
	            if (flag) {
	                item.isChecked = true;
	            } else {
	            	item.isChecked = false;
	            }
	        }
	        tagsDataAdapter.notifyDataSetChanged();
	    } catch (Exception e) {
	    }
	}
	
	//搜索框 添加文本事件的 监听器
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){
				searchX.setVisibility(View.VISIBLE);	
		    }
		@Override
		public void afterTextChanged(Editable s) {
				if (tagsDataAdapter == null) {
					return;
				}
				ArrayList<TagsDataInfo> searchList = new ArrayList<TagsDataInfo>();
				String filter = s.toString();
				ArrayList<TagsDataInfo> lists = tagsDataList;
				for (int i = 0; i < lists.size(); i++) {
					 TagsDataInfo c = lists.get(i);
					 if(null!=c.getObjName()&&null!=filter&&c.getObjName().contains(filter)){
						 searchList.add(c);
					 }
				}
				if (tagsDataAdapter != null) {
					try {
						tagsDataAdapter.setItemList(searchList);
						tagsDataAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
		}
	};
	
	/**
	 * Shows the progress dialog, loads rows in the background, then sorts the list, binds the
	 * adapter and removes the dialog on the main thread.
	 */
	private class GetTagsDataTask extends AsyncTask<String, String, String> {
		@Override
		public String doInBackground(String... params) {
			GetTagsDataAll();
			return "";
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_KEY);
		}

		@Override
		public void onPostExecute(String Re) {
			// With no rows, no adapter is created, so search and select-all stay inactive and only
			// the empty message shows.
			if(tagsDataList.size()==0){
				emptytextView.setVisibility(View.VISIBLE);
			}
			else{
				Comparator<Object> comp = new Mycomparator();
				// Sorting happens before the adapter is built, so the letter index is computed in
				// the same order the list shows.
				Collections.sort(tagsDataList,comp);
				tagsDataAdapter = new TagsDataAdapter(TagsDataNewActivity.this,tagsDataList);
				listView.setAdapter(tagsDataAdapter);
			}
			// removeDialog discards the dialog instead of only hiding it, so a later showDialog
			// builds a fresh one.
			removeDialog(DIALOG_KEY);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;

		switch (id) {
		case DIALOG_KEY:
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在查询，请稍等...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	/**
	 * Picks the table by objtype and keeps only objects not yet linked to this tag: contacts and
	 * companies by partyid, deals by dealid, cases by casesid. Each row is appended to
	 * tagsDataList, unchecked. Any other objtype leaves the list empty.
	 */
	private void GetTagsDataAll(){
		// 单引号加倍，使标签名在SQL字符串中保持为字面量
		String escapedTagsName = tagsName.replace("'", "''");
		if("contact".equals(objtype)){
			ContentResolver cr = getContentResolver();
			// The contact and company branches are the same query; only the partytype value taken
			// from objtype differs.
			Cursor partyCursor = cr.query(ContactEntity.CONTENT_URI, null,"partytype='"+objtype+"' and partyid not in (select objid from tags_data  where objtype='"+objtype+"' and  tagname='"+escapedTagsName+"')", null, null);
			partyCursor.moveToFirst();
			while (!partyCursor.isAfterLast()) {
				TagsDataInfo tagsDataInfo = new TagsDataInfo();
				ContactEntity contactEntity = new ContactEntity(partyCursor);
				tagsDataInfo.setObjName(contactEntity.getName());
				tagsDataInfo.setObjType(contactEntity.getPartytype());
				tagsDataInfo.setObjId(contactEntity.getPartyid());
				tagsDataInfo.setPartyFace(contactEntity.getPartyface());
				tagsDataInfo.setIsChecked(false);
				tagsDataList.add(tagsDataInfo);
				partyCursor.moveToNext();
			}
			partyCursor.close();
		}
		else if ("company".equals(objtype)) {
			ContentResolver cr = getContentResolver();
			Cursor partyCursor = cr.query(ContactEntity.CONTENT_URI, null,"partytype='"+objtype+"' and partyid not in (select objid from tags_data  where objtype='"+objtype+"' and  tagname='"+escapedTagsName+"')", null, null);
			partyCursor.moveToFirst();
			while (!partyCursor.isAfterLast()) {
				TagsDataInfo tagsDataInfo = new TagsDataInfo();
				ContactEntity contactEntity = new ContactEntity(partyCursor);
				tagsDataInfo.setObjName(contactEntity.getName());
				tagsDataInfo.setObjType(contactEntity.getPartytype());
				tagsDataInfo.setObjId(contactEntity.getPartyid());
				tagsDataInfo.setPartyFace(contactEntity.getPartyface());
				tagsDataInfo.setIsChecked(false);
				tagsDataList.add(tagsDataInfo);
				partyCursor.moveToNext();
			}
			partyCursor.close();
		}
		else if ("deal".equals(objtype)) {
			ContentResolver cr = getContentResolver();
			Cursor dealCursor = cr.query(DealEntity.CONTENT_URI, null,"dealid not in (select objid from tags_data  where objtype='"+objtype+"' and  tagname='"+escapedTagsName+"')", null, null);
			dealCursor.moveToFirst();
			while (!dealCursor.isAfterLast()) {
				TagsDataInfo tagsDataInfo = new TagsDataInfo();
				DealEntity dealEntity = new DealEntity(dealCursor);
				tagsDataInfo.setObjName(dealEntity.getName());
				// Deal and case rows get their type from a literal matching objtype and have no
				// face image.
				tagsDataInfo.setObjType("deal");
				tagsDataInfo.setObjId(dealEntity.getDealid());
				tagsDataInfo.setPartyFace(null);
				tagsDataInfo.setIsChecked(false);
				tagsDataList.add(tagsDataInfo);
				dealCursor.moveToNext();
			}
			dealCursor.close();
		}
		else if ("cases".equals(objtype)) {
			ContentResolver cr = getContentResolver();
			Cursor casesCursor = cr.query(CaseEntity.CONTENT_URI, null,"casesid not in (select objid from tags_data  where objtype='"+objtype+"' and  tagname='"+escapedTagsName+"')", null, null);
			casesCursor.moveToFirst();
			while (!casesCursor.isAfterLast()) {
				TagsDataInfo tagsDataInfo = new TagsDataInfo();
				CaseEntity caseEntity = new CaseEntity(casesCursor);
				tagsDataInfo.setObjName(caseEntity.getName());
				tagsDataInfo.setObjType("cases");
				tagsDataInfo.setObjId(caseEntity.getCasesid());
				tagsDataInfo.setPartyFace(null);
				tagsDataInfo.setIsChecked(false);
				tagsDataList.add(tagsDataInfo);
				casesCursor.moveToNext();
			}
			casesCursor.close();
		}
	}

	/**
	 * Orders items by name using a Collator for the Chinese locale; a new Collator is fetched on
	 * each comparison.
	 */
	public class Mycomparator implements Comparator<Object>{
	    @Override
		public int compare(Object o1, Object o2) {
			TagsDataInfo c1 = (TagsDataInfo)o1;
			TagsDataInfo c2 = (TagsDataInfo)o2;
			Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);
			return cmp.compare(c1.ObjName, c2.ObjName);
		}
	}
	
	/**
	 * Letters that head no group are ignored. Otherwise the list jumps to the first row of that
	 * letter's group and the overlay shows the letter.
	 */
	class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@SuppressWarnings("unused")
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first means that, during rapid touches, only the
				// last touch's timer hides the overlay.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}
	
	/**
	 * Posted through the handler, so it runs on the main thread and hides the overlay.
	 */
	class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps a reference to the list it is given, not a copy, and draws each row with a letter
	 * header at the start of every first-letter group.
	 */
	class TagsDataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ArrayList<TagsDataInfo> itemList;

		public TagsDataAdapter(Context context, ArrayList<TagsDataInfo> itemList) {
			this.mInflater = LayoutInflater.from(context);
			this.itemList = itemList;
			// Both letter indexes are rebuilt from the list passed in here. setItemList rebuilds
			// alphaIndexer and sections the same way for the new rows.
			alphaIndexer = new HashMap<String, Integer>();
			// For example, names whose pinyin starts with A, A and B give alphaIndexer {A:0, B:2}
			// and sections [A, null, B]. Row 0 is compared with " ", which getAlpha never returns,
			// so the first row always starts a group.
			sections = new String[itemList.size()];
			for (int i = 0; i < itemList.size(); i++) {
				String currentStr = getAlpha(HanziToPinyin.getPinYin(itemList.get(i).getObjName()));
				String previewStr = (i - 1) >= 0 ? getAlpha(HanziToPinyin.getPinYin(itemList.get(i - 1).getObjName())) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(HanziToPinyin.getPinYin(itemList.get(i).getObjName()));
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}
		
		/**
		 * Returns the live list; select-all copies it before keeping it.
		 */
		public ArrayList<TagsDataInfo> getItemList() {
			return itemList;
		}

		/**
		 * Repeats the constructor's index build for the new rows, so the sidebar jumps to
		 * positions in the filtered list.
		 */
		public void setItemList(ArrayList<TagsDataInfo> itemList) {
			this.itemList = itemList;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[itemList.size()];
			for (int i = 0; i < itemList.size(); i++) {
				String currentStr = getAlpha(HanziToPinyin.getPinYin(itemList.get(i).getObjName()));
				String previewStr = (i - 1) >= 0 ? getAlpha(HanziToPinyin.getPinYin(itemList.get(i - 1).getObjName())) : " ";
				if (!previewStr.equals(currentStr)) {
					alphaIndexer.put(currentStr, i);
					sections[i] = currentStr;
				}
			}
		}

		public int getCount() {
			return itemList.size();
		}

		public TagsDataInfo getItem(int position) {
			return itemList.get(position);
		}

		/**
		 * Ids are just positions, so they change when the list is filtered.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder stored in the view tag. The checkbox comes from
		 * the item's isChecked flag. The letter header shows only when this row's first letter
		 * differs from the previous row's, the same rule as the index build.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tags_data_new_item,null);
				holder = new ViewHolder();
				holder.tv_objname = (TextView) convertView
						.findViewById(R.id.objname);
				holder.tv_objtype = (TextView) convertView
						.findViewById(R.id.objtype);
				holder.tv_objid = (TextView) convertView
				.findViewById(R.id.objid);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_objname.setText(itemList.get(position).getObjName());
			// Makes the name look bold by changing the text view's paint.
			holder.tv_objname.getPaint().setFakeBoldText(true);
			holder.tv_objtype.setText(itemList.get(position).getObjType());
			holder.tv_objid.setText(itemList.get(position).getObjId());
			holder.check.setChecked(itemList.get(position).getIsChecked());
			
			TagsDataInfo ci = itemList.get(position);
			String name = ci.getObjName();
			String pinyin = HanziToPinyin.getPinYin(name);
			String currentStr = getAlpha(pinyin);
			String previewStr = (position - 1) >= 0 ? getAlpha(HanziToPinyin.getPinYin(itemList.get(position - 1).getObjName())) : " ";
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Uppercases the first non-space character of the pinyin when it is an ASCII letter; null,
		 * blank or other leading characters give "#". For example, "zhang san" gives "Z" and "123"
		 * gives "#".
		 */
		private String getAlpha(String str) {
			if (str == null) {
				return "#";
			}

			if (str.trim().length() == 0) {
				return "#";
			}

			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				return (c + "").toUpperCase(Locale.getDefault());
			} else {
				return "#";
			}
		}
		class ViewHolder {
			TextView tv_objname,tv_objtype,tv_objid,alpha;
			CheckBox check;
			ImageView photoView;
		}

		class ViewProgressHolder {
			TextView text;
		}
	}

	/**
	 * Adds the letter overlay as a separate application window that ignores touches and focus, so
	 * the list underneath still responds. It starts invisible, and onDestroy removes it.
	 */
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	/**
	 * Both flags set uses checkNetworkInfo2, Wi-Fi only uses checkWifi, and mobile only uses
	 * checkMobile. With the defaults (Wi-Fi on, mobile off), sync starts only when checkWifi
	 * passes.
	 */
	private void wifiAutoSync(){
		if (wifiAutoFlag || noWifiAutoFlag) {
            boolean networkStateFlag;
            if (wifiAutoFlag && noWifiAutoFlag) {
                networkStateFlag = NetworkStateUtil.checkNetworkInfo2(this);
            } else if (wifiAutoFlag && !noWifiAutoFlag) {
                networkStateFlag = NetworkStateUtil.checkWifi(this);
            } else if (!wifiAutoFlag && noWifiAutoFlag) {
                networkStateFlag = NetworkStateUtil.checkMobile(this);
            } else {
                networkStateFlag = false;
            }
            if (networkStateFlag) {
                WifiSyncTask wifiSyncTask = new WifiSyncTask();
                wifiSyncTask.execute();
            }
        }
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session hooks, paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// The overlay was added straight to the window manager, so it must be removed before the
		// activity goes away or its window would outlive the activity.
		if (overlay != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		}
		super.onDestroy();
	}

	/**
	 * Shows a notification, calls syncTags in the background with the stored ticket id, then
	 * reports failure in a toast and marks the notification completed.
	 */
	private class WifiSyncTask extends AsyncTask<Void, Void, Result> {

        private NotificationHelper mNotificationHelper;

        @Override
        protected void onPreExecute() {
            mNotificationHelper = new NotificationHelper(TagsDataNewActivity.this);
            mNotificationHelper.createNotification();
        }

        @Override
        protected Result doInBackground(final Void... params) {
         	TagsSyncAPI service = new TagsSyncAPI(TagsDataNewActivity.this);
        	SharedPreferences sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
    		// The ticket id is passed as read, which is null if none was stored.
    		String ticketId = sharedPrefs.getString(Constants.PREF_TICKETID, null);
    		return service.syncTags(ticketId);	 
        }

        @Override
        protected void onPostExecute(final Result result) {
        	if(!result.isSuccess()){
	 	        // Codes 2002 and 2003 show a fixed sync-error string resource; any other failure
	 	        // shows the server's message.
	 	        if("2002".equals(result.getCode())||"2003".equals(result.getCode())){
	        		Toast.makeText(TagsDataNewActivity.this, R.string.common_sync_error, Toast.LENGTH_SHORT).show();
	        	}else{
	        		Toast.makeText(TagsDataNewActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
	        	}
        	}
        	// Runs on success and failure alike, so the notification always completes.
        	mNotificationHelper.completed();
        }
    } 
	
}
