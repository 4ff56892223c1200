/*
 * Lets the user pick one party, deal or case to link to, and returns its id, name and type to the
 * caller as the activity result. On creation a background task reads every row from the party,
 * deal and case providers into subjectList. It then sorts them by name with a Chinese collator and
 * hands them to TaskSubjectAdapter. The adapter draws the rows and also rebuilds the shared
 * alphaIndexer and sections fields. The side letter bar reads those fields to jump to the first
 * row of an initial and flash that letter in a floating overlay. Typing in the search box builds a
 * new adapter over a substring-filtered copy, so the letter index always follows the rows on
 * screen.
 */
package com.ixtavio.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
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
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.util.HanziToPinyin;
import com.ixtavio.android.view.MyLetterListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class TaskSubjectActivity extends ShowLocalPwdBaseActivity {
	private static final int DIALOG_KEY = 0;
	/**
	 * Maps an upper-case initial, or "#", to the first list position whose name has it. Each
	 * TaskSubjectAdapter constructor replaces it, so it describes the adapter built last.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Indexed by list position, not by letter: only the first row of each initial group holds a
	 * value and the other slots stay null. The letter listener reads it with a position taken from
	 * alphaIndexer.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	/**
	 * A single shared Runnable, so a pending hide can be cancelled and reposted when another
	 * letter is touched.
	 */
	private OverlayThread overlayThread; // 隐藏首字母提示框
	private TextView overlay; // 对话框首字母textview
	private MyLetterListView letterListView; // A-Z listview
	ListView listView;
	EditText textView;
	private Button searchX;
	protected CursorAdapter mCursorAdapter;
	TextView emptytextView;
	protected Cursor mCursor = null;
	protected TaskSubjectAdapter taskSubjectAdapter;
	/**
	 * Filled by GetSubjectAll on the background thread and sorted in place in onPostExecute. The
	 * search filter always reads from this full list, never from the adapter's current list.
	 */
	ArrayList<TaskSubjectInfo> subjectList = new ArrayList<TaskSubjectInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_subject);
		((TextView) findViewById(R.id.header_title)).setText("选择关联对象");
		Button header_right_btn = (Button) findViewById(R.id.header_right_btn);
		header_right_btn.setVisibility(View.INVISIBLE);
		Button back = (Button) findViewById(R.id.header_left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TaskSubjectActivity.this.finish();
			}
		});
		listView = (ListView) findViewById(R.id.list);
		textView = (EditText) findViewById(R.id.search_button);
		textView.addTextChangedListener(mTextWatcher);
		searchX = (Button) findViewById(R.id.search_x);
		searchX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText("") fires the watcher, whose onTextChanged makes the clear button
				// visible again, so hiding it must come after this call. The empty keyword then
				// matches every row with a non-null name.
				textView.setText("");
				searchX.setVisibility(View.INVISIBLE);
			}
		});
		emptytextView = (TextView) findViewById(R.id.empty);
		emptytextView.setVisibility(View.GONE);
		// The argument is ignored by doInBackground.
		new GetSubjectTask().execute("");
		// the listener on the item events
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				Intent i = new Intent();
				// Reads from whichever adapter is currently set, so a click on a filtered list
				// returns the filtered row at that position.
				TaskSubjectInfo taskSubjectInfo = (TaskSubjectInfo) listView
						.getAdapter().getItem(position);
				i.putExtra("subjectId", taskSubjectInfo.getSubjectId());
				i.putExtra("subjectName", taskSubjectInfo.getSubjectName());
				i.putExtra("subjectType", taskSubjectInfo.getSubjectType());

				// The caller receives subjectId, subjectName and subjectType extras. subjectType
				// is the party type for party rows, or the literal "deal" or "cases".
				TaskSubjectActivity.this.setResult(RESULT_OK, i);
				TaskSubjectActivity.this.finish();
			}
		});
		// 初始化字母表
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Empty until the first adapter is built, so touching a letter does nothing before the
		// data loads.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		// The overlay is added as its own window here and removed in onDestroy; the two must stay
		// paired.
		initOverlay();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit, including clearing, so the clear button shows whenever the text
			// changes.
			searchX.setVisibility(View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			ArrayList<TaskSubjectInfo> searchList = new ArrayList<TaskSubjectInfo>();
			String keyword = s.toString();
			ArrayList<TaskSubjectInfo> lists = subjectList;
			for (int i = 0; i < lists.size(); i++) {
				TaskSubjectInfo c = lists.get(i);
				if (c.getSubjectName() != null && keyword != null) {
					// Case-sensitive substring match on the raw name, not on pinyin. For example,
					// keyword "Li" keeps "Lily" and "Oliver" but not "liam", in the sorted order
					// of subjectList.
					if (c.getSubjectName().contains(keyword)) {
						searchList.add(c);
					}
				}
			}
			// True only after onPostExecute built a first adapter, that is, the load found at
			// least one row. After an empty load, searches never change the list.
			if (taskSubjectAdapter != null) {
				try {
					// A new adapter rather than setItemList, because the constructor also
					// recomputes alphaIndexer and sections for the filtered rows.
					taskSubjectAdapter = new TaskSubjectAdapter(
							TaskSubjectActivity.this, searchList);
					listView.setAdapter(taskSubjectAdapter);
				} catch (Exception e) {

				}

			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		final ProgressDialog dialog;
		// Only DIALOG_KEY yields a dialog; any other id returns null.
		switch (id) {
		case DIALOG_KEY:
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在查询关联对象，请稍等...");
			dialog.setIndeterminate(true);
			// Cancelling with the back key only closes the dialog. The task keeps running and
			// onPostExecute still fills the list.
			dialog.setCancelable(true);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private class GetSubjectTask extends AsyncTask<String, String, String> {

		@Override
		public String doInBackground(String... param) {
			// Runs off the UI thread and appends straight into subjectList; nothing reads it until
			// onPostExecute runs on the UI thread.
			GetSubjectAll();
			return "";
		}

		protected void onPreExecute() {
			showDialog(DIALOG_KEY);
		}

		@Override
		public void onPostExecute(String result) {
			// With no rows, the empty text is shown and no adapter is built, which leaves
			// taskSubjectAdapter null.
			if (subjectList.size() == 0) {
				emptytextView.setVisibility(View.VISIBLE);
			} else {
				Comparator<Object> comp = new Mycomparator();
				// Sorting must come before building the adapter, since the adapter finds initial
				// groups by comparing each row with the one before it.
				Collections.sort(subjectList, comp);
				taskSubjectAdapter = new TaskSubjectAdapter(
						TaskSubjectActivity.this, subjectList);
				listView.setAdapter(taskSubjectAdapter);
			}
			// removeDialog rather than dismissDialog, so onCreateDialog builds a fresh dialog next
			// time.
			removeDialog(DIALOG_KEY);
		}
	}

	/**
	 * Reads party rows, then deals, then cases, turning each into a TaskSubjectInfo. Every row of
	 * each table is taken, with no selection or ordering.
	 */
	private void GetSubjectAll() {
		ContentResolver cr = getContentResolver();
		Cursor partyCursor = cr.query(ContactEntity.CONTENT_URI, null, null,
				null, null);
		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body is
		// skipped.
		partyCursor.moveToFirst();
		for (; !partyCursor.isAfterLast(); partyCursor.moveToNext()) {
			TaskSubjectInfo taskSubjectInfo = new TaskSubjectInfo();
			ContactEntity contactEntity = new ContactEntity(partyCursor);
			taskSubjectInfo.setSubjectName(contactEntity.getName());
			taskSubjectInfo.setSubjectType(contactEntity.getPartytype());
			taskSubjectInfo.setSubjectId(contactEntity.getPartyid());
			// Only party rows carry a face key; deals and cases set it to null and get fixed icons
			// in getView.
			taskSubjectInfo.setPartyFace(contactEntity.getPartyface());
			subjectList.add(taskSubjectInfo);
		}
		partyCursor.close();

		Cursor dealCursor = cr.query(DealEntity.CONTENT_URI, null, null, null,
				null);
		dealCursor.moveToFirst();
		for (; !dealCursor.isAfterLast(); dealCursor.moveToNext()) {
			TaskSubjectInfo taskSubjectInfo = new TaskSubjectInfo();
			DealEntity dealEntity = new DealEntity(dealCursor);
			taskSubjectInfo.setSubjectName(dealEntity.getName());
			// These literal type strings are the values getView switches on to pick an icon.
			taskSubjectInfo.setSubjectType("deal");
			taskSubjectInfo.setSubjectId(dealEntity.getDealid());
			taskSubjectInfo.setPartyFace(null);
			subjectList.add(taskSubjectInfo);
		}
		dealCursor.close();

		Cursor casesCursor = cr.query(CaseEntity.CONTENT_URI, null, null, null,
				null);
		casesCursor.moveToFirst();
		for (; !casesCursor.isAfterLast(); casesCursor.moveToNext()) {
			TaskSubjectInfo taskSubjectInfo = new TaskSubjectInfo();
			CaseEntity caseEntity = new CaseEntity(casesCursor);
			taskSubjectInfo.setSubjectName(caseEntity.getName());
			taskSubjectInfo.setSubjectType("cases");
			taskSubjectInfo.setSubjectId(caseEntity.getCasesid());
			taskSubjectInfo.setPartyFace(null);
			subjectList.add(taskSubjectInfo);
		}
		casesCursor.close();
	}

	/**
	 * Its constructor writes the activity's letter index as a side effect. Each row shows a photo
	 * or type icon, plus a letter header on the first row of each initial.
	 */
	class TaskSubjectAdapter extends BaseAdapter {
		ArrayList<TaskSubjectInfo> itemList;
		private LayoutInflater mInflater;

		class ViewHolder {
			TextView tv_subjectname;
			TextView tv_subjecttype;
			TextView tv_subjectid;
			TextView alpha;
			ImageView photoView;
		}

		class ViewProgressHolder {
			TextView text;
		}

		public TaskSubjectAdapter(Context context,
				ArrayList<TaskSubjectInfo> itemList) {
			this.mInflater = LayoutInflater.from(context);
			this.itemList = itemList;
			alphaIndexer = new HashMap<String, Integer>();
			// Sized to the row count because it is indexed by position.
			sections = new String[itemList.size()];
			// Example with initials A, A, B: position 0 differs from the " " sentinel and stores
			// A→0. Position 1 matches its predecessor and is skipped. Position 2 stores B→2, and
			// sections becomes {"A", null, "B"}. If an initial comes back after a different one,
			// put replaces its earlier position with the later one.
			for (int i = 0; i < itemList.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(HanziToPinyin.getPinYin(itemList
						.get(i).getSubjectName()));
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? getAlpha(HanziToPinyin
						.getPinYin(itemList.get(i - 1).getSubjectName())) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(HanziToPinyin.getPinYin(itemList
							.get(i).getSubjectName()));
					alphaIndexer.put(name, i);
					sections[i] = name; // 存
				}
			}

		}

		public ArrayList<TaskSubjectInfo> getItemList() {
			return this.itemList;
		}

		public void setItemList(ArrayList<TaskSubjectInfo> itemList) {
			this.itemList = itemList;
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
		 * Reuses a recycled row view and its ViewHolder tag, and resets the text fields for each
		 * position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.task_subject_item,
						null);
				holder = new ViewHolder();
				holder.tv_subjectname = (TextView) convertView
						.findViewById(R.id.sujectname);
				holder.tv_subjecttype = (TextView) convertView
						.findViewById(R.id.subjecttype);
				holder.tv_subjectid = (TextView) convertView
						.findViewById(R.id.subjectid);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.photoView = (ImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_subjectname.setText(itemList.get(position)
					.getSubjectName());
			holder.tv_subjectname.getPaint().setFakeBoldText(true);
			holder.tv_subjecttype.setText(itemList.get(position)
					.getSubjectType());
			holder.tv_subjectid.setText(itemList.get(position).getSubjectId());

			String partyFace = itemList.get(position).getPartyFace();
			String subjectType = itemList.get(position).getSubjectType();
			// Party rows of type contact or company look up a stored photo by their face key. A
			// blank key or no matching photo row falls back to the type's default icon.
			if ("contact".equals(subjectType)) {
				if (!TextUtils.isEmpty(partyFace)) {
					ContentResolver cr = getContentResolver();
					Cursor photoCursor = cr.query(PhotoEntity.CONTENT_URI,
							null, "name = ?", new String[] { partyFace }, null);
					// The photo row's column at index 4 holds the image as Base64 text, decoded to
					// bytes and then to a Bitmap. This query runs on the UI thread each time a row
					// is bound.
					if (photoCursor.moveToFirst()) {
						// 解码头像图片
						byte[] data = Base64.decode(photoCursor.getString(4),
								Base64.DEFAULT);
						Bitmap icon = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						holder.photoView.setImageBitmap(scaleImg(icon));
					} else {
						Drawable d = getResources().getDrawable(
								R.drawable.contact_icon);
						Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
						holder.photoView.setImageBitmap(scaleImg(bitmap));
					}
					photoCursor.close();
				} else {
					Drawable d = getResources().getDrawable(
							R.drawable.contact_icon);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					holder.photoView.setImageBitmap(scaleImg(bitmap));
				}
			} else if ("company".equals(subjectType)) {
				if (!TextUtils.isEmpty(partyFace)) {
					ContentResolver cr = getContentResolver();
					Cursor photoCursor = cr.query(PhotoEntity.CONTENT_URI,
							null, "name = ?", new String[] { partyFace }, null);
					if (photoCursor.moveToFirst()) {
						// 解码头像图片
						byte[] data = Base64.decode(photoCursor.getString(4),
								Base64.DEFAULT);
						Bitmap icon = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						holder.photoView.setImageBitmap(scaleImg(icon));
					} else {
						Drawable d = getResources().getDrawable(
								R.drawable.company_icon);
						Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
						holder.photoView.setImageBitmap(scaleImg(bitmap));
					}
					photoCursor.close();
				} else {
					Drawable d = getResources().getDrawable(
							R.drawable.company_icon);
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					holder.photoView.setImageBitmap(scaleImg(bitmap));
				}
			} else if ("deal".equals(subjectType)) {
				Drawable d = getResources().getDrawable(
						R.drawable.action_type_deal);
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				holder.photoView.setImageBitmap(scaleImg(bitmap));
			} else if ("cases".equals(subjectType)) {
				Drawable d = getResources().getDrawable(
						R.drawable.action_type_case);
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				holder.photoView.setImageBitmap(scaleImg(bitmap));
			}

			// Same grouping rule as the constructor: a header shows only when a row's initial
			// differs from the previous row's. For example, rows "Alice", "Amy", "Bob" show A,
			// nothing, B.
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

		/**
		 * Returns the upper-cased first character of the trimmed string when it is an ASCII
		 * letter. It returns "#" for null, blank or any other first character: " wang" gives "W",
		 * "3rd" gives "#". Upper-casing uses the default locale.
		 */
		private String getAlpha(String pinyin) {
			String sortstr;
			if (pinyin == null) {
				sortstr = "#";
			} else if (pinyin.trim().length() == 0) {
				sortstr = "#";
			} else {
				char c = pinyin.trim().substring(0, 1).charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(c + "").matches()) {
					sortstr = (c + "").toUpperCase(Locale.getDefault());
				} else {
					sortstr = "#";
				}

			}
			return sortstr;
		}

		// 缩放头像图片大小
		private Bitmap scaleImg(Bitmap bm) {
			// Always yields 64 by 64 pixels, stretching non-square images. A 128×96 bitmap gets
			// factors 0.5 and about 0.667, and both sides become 64.
			int width = bm.getWidth();
			int height = bm.getHeight();
			int newWidth = 64;
			int newHeight = 64;

			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
					true);
			return newbm;
		}
	}

	/**
	 * Compares names with a Chinese-locale Collator and treats a null name as the empty string, so
	 * such rows sort first. A Collator instance is fetched on every comparison.
	 */
	public class Mycomparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			TaskSubjectInfo c1 = (TaskSubjectInfo) o1;
			TaskSubjectInfo c2 = (TaskSubjectInfo) o2;
			Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);
			return cmp.compare(c1.subjectName == null ? "" : c1.subjectName,
					c2.subjectName == null ? "" : c2.subjectName);
		}
	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent because it lives in its own window, not in this activity's
		// layout.
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the overlay never takes key focus or touches from
		// the list beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters missing from the current index are ignored. The lookup follows the adapter
			// built last, including a filtered one.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				// position is the first row of that initial, the only kind of slot where sections
				// holds the letter.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first restarts the 1.5 s timer on each new letter,
				// so the overlay stays up while the finger keeps moving.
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
			// Posted through handler, so it runs on the UI thread and may touch the view.
			overlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause to report session start and end to the analytics library.
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Removes the overlay window added in initOverlay. It is not part of the layout, so without
	 * this it would stay attached after the activity ends.
	 */
	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.removeView(overlay);
		super.onDestroy();
	}

}
