/*
 * Lets the user pick a deal to link a note to. After reading the caller's extras, a background
 * task loads every deal row (or only those whose partyid matches the passed contact), sorts them
 * by Chinese collation and shows them with letter headers. A search box filters by name, and an
 * A–Z bar jumps to each letter's first row while a floating overlay shows that letter. Tapping a
 * row starts an insert-note intent carrying the subject's id, type and name plus the caller's msg
 * and formtype, then closes this screen.
 */
package com.ixtavio.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.view.LayoutInflater;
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

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.util.HanziToPinyin;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.view.MyLetterListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 选择关联的销售机会
 */
public class DealTaskSubjectActivity extends ShowLocalPwdBaseActivity {
	
	/**
	 * Id passed to showDialog and removeDialog; onCreateDialog builds the progress dialog only for
	 * this id.
	 */
	private final static int DIALOG_KEY = 0;
	protected Cursor mCursor = null;
	protected CursorAdapter mCursorAdapter;
	protected TaskSubjectAdapter taskSubjectAdapter;
	ListView listView;
	EditText textView;
	TextView emptytextView;
	private String mMsg;
	private String mFormType;
	private Button searchX;
	private ContactEntity mContactEntity;
	
	/**
	 * Full unfiltered list, filled by GetSubjectAll on the background thread and sorted in
	 * onPostExecute; search filtering reads it but never changes it.
	 */
	ArrayList<TaskSubjectInfo> subjectList = new ArrayList<TaskSubjectInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.task_subject);

		// 修改header标题
		TextView headertv = (TextView) findViewById(R.id.header_title);
		headertv.setText("选择关联的销售机会");
		// 隐藏编辑按钮
		Button rightbtn = (Button) findViewById(R.id.header_right_btn);
		rightbtn.setVisibility(View.GONE);
		// 显示返回按钮
		Button leftbtn = (Button) findViewById(R.id.header_left_btn);
		leftbtn.setVisibility(View.VISIBLE);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭当前窗口
				DealTaskSubjectActivity.this.finish();
			}
		});
		listView = (ListView) findViewById(R.id.list);
		textView = (EditText) findViewById(R.id.search_button);
		textView.addTextChangedListener(mTextWatcher);		
		
		searchX = (Button) findViewById(R.id.search_x);
		searchX.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// setText("") fires the watcher synchronously, and onTextChanged makes this button
				// visible, so hiding it must come after the clear.
				textView.setText("");
				searchX.setVisibility(View.INVISIBLE);
			}
		});
		
		emptytextView = (TextView) findViewById(R.id.empty);
		emptytextView.setVisibility(View.GONE);
		
		// Must run before the task starts, because GetSubjectAll reads mContactEntity to build its
		// filter.
		initData();
		new GetSubjectTask().execute("");
		
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Reads from whatever adapter is set, so a tap on a filtered list resolves to the
				// filtered item at that position.
				TaskSubjectInfo item = (TaskSubjectInfo) listView.getAdapter().getItem(position);
				Intent i = new Intent();
				i.setAction(Intent.ACTION_INSERT);
				i.setData(NoteEntity.CONTENT_URI);
				i.putExtra("subjectid", item.getSubjectId());
				i.putExtra("subjecttype", item.getSubjectType());
				i.putExtra("subjectname", item.getSubjectName());
				i.putExtra("msg", mMsg);
				i.putExtra("formtype", mFormType);
				// Finishing right after the launch means Back from the new screen skips this
				// picker.
				startActivity(i);
				DealTaskSubjectActivity.this.finish();
			}
		});
        
        // alphaIndexer is created empty here and replaced by each TaskSubjectAdapter constructor;
        // until the list loads, letter touches find nothing and are ignored.
        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence charSequence, int start, int before,
				int count) {
		}

		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// Runs on every edit, including one that empties the box, so the clear button only
			// hides after its own click.
			searchX.setVisibility(View.VISIBLE);
		}

		public void afterTextChanged(Editable s) {
			// Case-sensitive substring match on the name; an empty keyword matches every item,
			// which restores the full list, and items with a null name never match.
			ArrayList<TaskSubjectInfo> searchList = new ArrayList<TaskSubjectInfo>();
			String keyword = s.toString();
			ArrayList<TaskSubjectInfo> lists = subjectList;
			for (int i = 0; i < lists.size(); i++) {
				TaskSubjectInfo c = lists.get(i);
				if (c.getSubjectName() != null && keyword != null
						&& c.getSubjectName().contains(keyword)) {
					searchList.add(c);
				}
			}
			// The adapter exists only after a non-empty load, so typing before that, or when no
			// deals were found, changes nothing on screen.
			if (taskSubjectAdapter != null) {
				try {
					taskSubjectAdapter.setItemList(searchList);
					taskSubjectAdapter.notifyDataSetChanged();
				} catch (Exception e) {				
				}
			}
		}
	};
	
	/**
	 * Without extras, mContactEntity stays null (no partyid filter) and mMsg and mFormType stay
	 * null.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mContactEntity = (ContactEntity) bundle.getSerializable("contact");
			mMsg = bundle.getString("msg");
			
			// formtype is read as any object and turned into a string, so a non-string extra still
			// works; if it is missing it becomes "", which differs from the null left when there
			// are no extras.
			if (bundle.get("formtype") != null) {
				mFormType = bundle.get("formtype").toString();
			} else {
				mFormType = "";
			}
			
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		// Unknown ids fall through and return null.
		switch (id) {
		case DIALOG_KEY:
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在查询关联对象，请稍等...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		}
		return dialog;
	}
	
	// 异步查询关联对象
	private class GetSubjectTask extends AsyncTask<String, String, String> {

		/**
		 * The returned string is unused; results reach the UI only through subjectList.
		 */
		public String doInBackground(String... params) {
			GetSubjectAll();
			return "";
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_KEY);
		}

		@Override
		public void onPostExecute(String Re) {
			// The empty label is shown only for an empty initial load; a search that matches
			// nothing just empties the list.
			if (subjectList.size() == 0) {
				emptytextView.setVisibility(View.VISIBLE);				
			} else {
				Comparator comp = new Mycomparator();
				Collections.sort(subjectList, comp);				
				taskSubjectAdapter = new TaskSubjectAdapter(
						DealTaskSubjectActivity.this, subjectList);
				listView.setAdapter(taskSubjectAdapter);
			}
			// Removing rather than dismissing also drops the cached dialog, so a later showDialog
			// would build it again.
			removeDialog(DIALOG_KEY);
		}
	}
	
	/**
	 * Each deal becomes one entry of type "deal" with no face, so getView always uses the deal
	 * icon for these rows.
	 */
	private void GetSubjectAll() {
		ContentResolver cr = getContentResolver();
		String sfitler = null;
		// A null selection queries all deals; the partyid is quoted with sqlEscapeString, so
		// quotes inside it cannot break the clause.
		if (mContactEntity != null
				&& !StringUtil.isEmpty(mContactEntity.getPartyid())) {
			sfitler = "partyid=" + DatabaseUtils.sqlEscapeString(mContactEntity.getPartyid());
		}
		Cursor dealCursor = cr.query(DealEntity.CONTENT_URI, null, sfitler,
				null, null);
		// moveToFirst on an empty cursor leaves it after the last row, so the loop body never
		// runs.
		dealCursor.moveToFirst();
		while (!dealCursor.isAfterLast()) {
			TaskSubjectInfo taskSubjectInfo = new TaskSubjectInfo();
			DealEntity dealEntity = new DealEntity(dealCursor);
			taskSubjectInfo.setSubjectName(dealEntity.getName());
			taskSubjectInfo.setSubjectType("deal");
			taskSubjectInfo.setSubjectId(dealEntity.getDealid());
			taskSubjectInfo.setPartyFace(null);
			subjectList.add(taskSubjectInfo);
			dealCursor.moveToNext();
		}
		dealCursor.close();
	}

	/**
	 * Orders entries by name with the Chinese-locale Collator, treating a null name as "".
	 */
	public class Mycomparator implements Comparator {

		public int compare(Object o1, Object o2) {
			TaskSubjectInfo c1 = (TaskSubjectInfo) o1;
			TaskSubjectInfo c2 = (TaskSubjectInfo) o2;
			// A new Collator is fetched on each comparison.
			Comparator cmp = Collator.getInstance(java.util.Locale.CHINA);
			return cmp.compare(c1.getSubjectName() == null ? "" : c1.getSubjectName(),
					c2.getSubjectName() == null ? "" : c2.getSubjectName());
		}
	}
	
	/**
	 * Builds one row per TaskSubjectInfo and shows a letter header above the first row of each
	 * initial run; the constructor also writes the activity's alphaIndexer and sections, which the
	 * letter bar reads.
	 */
	class TaskSubjectAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
		ArrayList<TaskSubjectInfo> itemList;

		public TaskSubjectAdapter(Context context,
				ArrayList<TaskSubjectInfo> itemList) {
			this.mInflater = LayoutInflater.from(context);
			this.itemList = itemList;
			// For each row whose initial differs from the previous row's, stores that row's
			// position under the initial and puts the initial into the same slot of sections.
			// Example: initials A, A, B give alphaIndexer {A:0, B:2} and sections [A, null, B].
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[itemList.size()];
			for (int i = 0; i < itemList.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(HanziToPinyin.getPinYin(itemList
						.get(i).getSubjectName()));
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1) >= 0 ? getAlpha(HanziToPinyin
						.getPinYin(itemList.get(i - 1).getSubjectName())) : " ";
				// If an initial shows up again in a later, separate run, put overwrites its
				// position with that later run's start.
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(HanziToPinyin.getPinYin(itemList
							.get(i).getSubjectName()));
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}
		
		public ArrayList<TaskSubjectInfo> getItemList() {
			return itemList;
		}

		/**
		 * The adapter created below is not kept; only the shared fields its constructor writes are
		 * used.
		 */
		public void setItemList(ArrayList<TaskSubjectInfo> itemList) {
			this.itemList = itemList;
			// The constructor rebuilds alphaIndexer and sections, so the letter bar follows this list.
			new TaskSubjectAdapter(DealTaskSubjectActivity.this, itemList);
		}

		public int getCount() {
			return itemList.size();
		}

		public TaskSubjectInfo getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row and its ViewHolder when one is given, so the findViewById
		 * lookups happen once per row view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.task_subject_item, null);

				holder = new ViewHolder();
				holder.tv_subjectname = (TextView) convertView.findViewById(R.id.sujectname);
				holder.tv_subjecttype = (TextView) convertView.findViewById(R.id.subjecttype);
				holder.tv_subjectid = (TextView) convertView.findViewById(R.id.subjectid);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.photoView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();				
			}
			
			holder.tv_subjectname.setText(itemList.get(position).getSubjectName());
			holder.tv_subjectname.getPaint().setFakeBoldText(true);
			holder.tv_subjecttype.setText(itemList.get(position).getSubjectType());
			holder.tv_subjectid.setText(itemList.get(position).getSubjectId());
			
			// 设置头像
			String partyFace = itemList.get(position).getPartyFace();
			String subjectType = itemList.get(position).getSubjectType();
			
			// contact and company rows try the stored photo whose name equals partyFace, then fall
			// back to a type icon; deal and cases use a fixed icon. Any other type leaves the
			// image from the recycled row.
			if ("contact".equals(subjectType)) {
				if (!TextUtils.isEmpty(partyFace)) {
					ContentResolver cr = getContentResolver();
					Cursor c = cr.query(PhotoEntity.CONTENT_URI, null, "name = " + DatabaseUtils.sqlEscapeString(partyFace), null, null);
					if (c.moveToNext()) {
						// Column 4 of the photo row holds Base64 text that is decoded into image
						// bytes.
						byte[] data = Base64.decode(c.getString(4), Base64.DEFAULT);
		            	Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
						holder.photoView.setImageBitmap(scaleImg(icon));
					} else {
						Drawable d = getResources().getDrawable(R.drawable.contact_icon);
						Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
						holder.photoView.setImageBitmap(scaleImg(bitmap));
					}
					c.close();
				} else {
					Drawable d = getResources().getDrawable(R.drawable.contact_icon);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					holder.photoView.setImageBitmap(scaleImg(bitmap));
				}
				
			} else if ("company".equals(subjectType)) {
				if (!TextUtils.isEmpty(partyFace)) {
					ContentResolver cr = getContentResolver();
					Cursor c = cr.query(PhotoEntity.CONTENT_URI, null, "name = " + DatabaseUtils.sqlEscapeString(partyFace), null, null);
					if (c.moveToNext()) {
						byte[] data = Base64.decode(c.getString(4), Base64.DEFAULT);
		            	Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
						holder.photoView.setImageBitmap(scaleImg(icon));
					} else {
						Drawable d = getResources().getDrawable(R.drawable.company_icon);
						Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
						holder.photoView.setImageBitmap(scaleImg(bitmap));
					}
					c.close();
				} else {
					Drawable d = getResources().getDrawable(R.drawable.company_icon);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					holder.photoView.setImageBitmap(scaleImg(bitmap));
				}
				
			} else if ("deal".equals(subjectType)) {
				Drawable d = getResources().getDrawable(R.drawable.action_type_deal);
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				holder.photoView.setImageBitmap(scaleImg(bitmap));
			} else if ("cases".equals(subjectType)) {
				Drawable d = getResources().getDrawable(R.drawable.action_type_case);
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				holder.photoView.setImageBitmap(scaleImg(bitmap));
			}
			
			// Uses the same rule as the constructor, so a header appears exactly where the
			// constructor recorded a section.
			TaskSubjectInfo ci = itemList.get(position);
			String name = ci.getSubjectName();
			String pinyin = HanziToPinyin.getPinYin(name);
			String currentStr = getAlpha(pinyin);
			String previewStr = (position - 1) >= 0 ? getAlpha(HanziToPinyin
					.getPinYin(itemList.get(position - 1).getSubjectName()))
					: " ";
			
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		// 获取汉语拼音首字母
		private String getAlpha(String str) {
			// Returns the upper-cased first character of the trimmed string when it is an ASCII
			// letter, and "#" otherwise, also for null or blank input. Example: "zhang" gives "Z",
			// "3m" gives "#".
			String sortKey = "";
			if (str == null) {
				sortKey = "#";
			} else if (str.trim().length() == 0) {
				sortKey = "#";
			} else {
				char c = str.trim().substring(0, 1).charAt(0);
				// 正则表达式，判断首字母是否是英文字母
				Pattern pattern = Pattern.compile("^[A-Za-z]+$"); 
				if (pattern.matcher(c + "").matches()) {
					sortKey = (c + "").toUpperCase(Locale.getDefault());
				} else {
					sortKey = "#";
				}
			}
			return sortKey;
		}

		class ViewProgressHolder {
			TextView text;
		}		

		@SuppressWarnings("unused")
		class ViewHolder {
			TextView tv_subjectname;
			TextView tv_subjecttype;
			TextView tv_subjectid;
			ImageView photoView;
			TextView alpha;
		}
		
		/**
		 * Stretches the bitmap to exactly 64×64 without keeping its aspect ratio. Example: 128×32
		 * scales by 0.5 across and 2.0 down.
		 */
		private Bitmap scaleImg(Bitmap bm)
		{  
			int width = bm.getWidth();    
			int height = bm.getHeight();   
			 
			int newWidth = 64;   
			int newHeight = 64; 
			 
			float scaleWidth = ((float) newWidth)/width;    
			float scaleHeight= ((float) newHeight)/height;    
			 
			Matrix matrix = new Matrix();     
			matrix.postScale(scaleWidth, scaleHeight);     
			 
			return Bitmap.createBitmap(bm,0,0,width,height,matrix,true);     
		}
	}
	
	private MyLetterListView letterListView; // A-Z listview
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private TextView overlay; // 对话框首字母textview
	private OverlayThread overlayThread; // 显示首字母对话框
	private Handler handler;
	private String[] sections;// 存放存在的汉语拼音首字母
	
	/**
	 * Adds the letter overlay as its own window that cannot take focus or touches, so touches pass
	 * through to the list; onDestroy must remove it.
	 */
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	/**
	 * Jumps the list to the first row of the touched letter and shows that letter in the overlay;
	 * letters that start no run are ignored.
	 */
	class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first makes each new touch restart the 1.5-second
				// timer instead of letting an earlier one hide the overlay too soon.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	// 设置overlay不可见
	class OverlayThread implements Runnable {
		/**
		 * Posted on the main-thread handler, so it changes the view on the UI thread.
		 */
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Pairs with onPause so the Umeng analytics SDK records when this screen is in the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Cancels the pending hide before removing the overlay window, so run never touches a view
	 * that has left the window manager.
	 */
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(overlayThread);
		}
		if (overlay != null) {
			((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		}
		super.onDestroy();
	}
}
