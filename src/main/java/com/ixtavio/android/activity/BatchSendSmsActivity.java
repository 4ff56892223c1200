/*
 * Lets the user pick saved contacts or companies whose stored phone numbers look like mobile
 * numbers, then opens an SMS app addressed to every picked number. A background task reads the
 * rows for the requested party type into contactList. The task then wraps that same list in a
 * ContactAdapter, whose constructor builds the letter index used by the side letter bar. Searching
 * swaps a name-filtered copy into the adapter. The selection lives both in selectedContactsList
 * and in each row's isChecked flag, and the handlers update the two together. A floating overlay
 * shows the touched letter, is hidden by a delayed Runnable and is removed when the activity is
 * destroyed.
 */
package com.ixtavio.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.util.HanziToPinyin;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.view.MyLetterListView;
import com.ixtavio.android.view.MyLetterListView.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchSendSmsActivity extends ShowLocalPwdBaseActivity   {
	private static final int DIALOG_KEY = 0;	
	/**
	 * Full load result, filled on the worker thread. It holds one entry per qualifying phone
	 * number, so a contact with two mobile numbers gives two rows.
	 */
	ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
	/**
	 * Picked rows in the order they were picked; that order becomes the recipient order in the SMS
	 * address.
	 */
	private ArrayList<ContactInfo> selectedContactsList = new ArrayList<ContactInfo>();
	ListView listView;
	EditText textView;
	TextView emptytextView;
	/**
	 * True while the button offers "select all", false while it offers "clear all".
	 */
	private boolean isAllBtn = true;
	protected ContactAdapter ca;
	TextView selectContactView;
	private String partytype = "";
	
	private TextView overlay;	
	private MyLetterListView letterListView;
	/**
	 * Maps an initial letter to the index of the first row of that letter's run in the list the
	 * adapter was built with.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Same length as that list; an entry is set only where a new letter run starts.
	 */
	private String[] sections;
	private Handler handler;
	private OverlayThread overlayThread;	
	private Button searchX;
	private Button allBtn;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_send_sms);

        Intent intent = getIntent();
        // The launching intent must carry a partytype extra. Its value filters the provider query,
        // and "contact" versus any other value picks the texts.
        partytype = intent.getExtras().get("partytype").toString();
        
        this.selectContactView = (TextView)findViewById(R.id.select_contact);
        selectContactView.setText("已选: " + this.selectedContactsList.size() );
        
        TextView title = (TextView)findViewById(R.id.header_title);
        if("contact".equals(this.partytype))
        	title.setText("选择联系人");
        else
        	title.setText("选择公司");
        
        Button right = (Button)findViewById(R.id.header_right_btn);
        right.setText("发短信");
        right.setBackgroundDrawable(null);
        right.setOnClickListener(new OnClickListener() {
        	public void onClick(View paramView) {
        		if(selectedContactsList.size() > 0) {
        			// Joins numbers with a trailing semicolon, e.g. two picked numbers a and b
        			// give "a;b;".
        			String toNumbers = "";
	        		for(int i = 0; i < selectedContactsList.size(); i++) {
	        			toNumbers += selectedContactsList.get(i).userNumber + ";";
	        		}
	        		// On success sendSMS also finishes this activity.
	        		sendSMS(BatchSendSmsActivity.this, toNumbers);
        		} else {
        			String msg = "";
        			if("contact".equals(BatchSendSmsActivity.this.partytype))
        				msg = "请选择要发送短信的联系人";
        			else 
        				msg = "请选择要发送短信的公司";
	        		Toast.makeText(BatchSendSmsActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        		}
        	}
        });
        
        
        Button left = (Button)findViewById(R.id.header_left_btn);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener( new OnClickListener() {
			public void onClick(View paramView) {
				BatchSendSmsActivity.this.finish();
			}
        });
        
        
        listView = (ListView) findViewById(R.id.list);
        textView = (EditText)findViewById(R.id.search_button);
        textView.addTextChangedListener(mTextWatcher);
        
        searchX = (Button)findViewById(R.id.search_x);
        searchX.setOnClickListener(new OnClickListener(){
			public void onClick(View paramView) {
				textView.setText("");
				// Hidden after setText, because setText has already run onTextChanged, which
				// showed the button again.
				searchX.setVisibility(View.INVISIBLE);
			}
        });
        
        allBtn = (Button)findViewById(R.id.select_all);
        allBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View paramView) {
				
				if(BatchSendSmsActivity.this.isAllBtn) {
					// With nothing loaded, the button does nothing and keeps its label.
					if (ca == null || ca.isEmpty())
						return;
					try {
						BatchSendSmsActivity.this.setAllChecked(true);
						// Select-all adds the rows now in the adapter to the selection, so after a
						// search it adds just the matches and keeps any earlier selection.
						for (ContactInfo c : ca.getItemList()) {
							if (!BatchSendSmsActivity.this.selectedContactsList.contains(c))
								BatchSendSmsActivity.this.selectedContactsList.add(c);
						}
						BatchSendSmsActivity.this.selectContactView.setText("已选: " + BatchSendSmsActivity.this.selectedContactsList.size() );
						BatchSendSmsActivity.this.allBtn.setText("取消全选");
						BatchSendSmsActivity.this.isAllBtn = false;
					} catch (Exception e) { 
					
					}
				} else {
					// Clearing replaces the selection with a new empty list and unchecks every row,
					// also those hidden by a search.
					for (ContactInfo c : contactList)
						c.isChecked = false;
					// Also refreshes the visible rows through notifyDataSetChanged.
					BatchSendSmsActivity.this.setAllChecked(false);
					BatchSendSmsActivity.this.selectedContactsList = new ArrayList<ContactInfo>();
					BatchSendSmsActivity.this.selectContactView.setText("已选: " + BatchSendSmsActivity.this.selectedContactsList.size() );
					BatchSendSmsActivity.this.allBtn.setText("全选");
					BatchSendSmsActivity.this.isAllBtn = true;
				}
			}
        });
        
        this.emptytextView = (TextView)findViewById(R.id.empty);
        this.emptytextView.setVisibility(View.GONE);
		
		// Starts the load after the views are bound; the string argument is ignored by
		// doInBackground.
		new GetContactTask().execute("");		
				
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// Relies on the row layout having a LinearLayout root whose second child holds the
				// checkbox.
				LinearLayout ll = (LinearLayout) paramView;
				CheckBox cb = (CheckBox) ll.getChildAt(1).findViewById(
						R.id.check);
				// Reads the item from the adapter's current list, so a tap maps to the right
				// contact while a search filter is active.
				ContactInfo item = (ContactInfo) listView.getAdapter()
						.getItem(paramInt);
				// The checkbox reflects isChecked because getView sets it from the model, so
				// toggling it keeps the view, the flag and the selection list in step.
				if (cb.isChecked() == true) {
					cb.setChecked(false);
					item.isChecked = false;
					selectedContactsList.remove(item);
					selectContactView.setText("已选: " + selectedContactsList.size() );
				} else {
					cb.setChecked(true);
					item.isChecked = true;
					selectedContactsList.add(item);
					selectContactView.setText("已选: " + selectedContactsList.size() );
				}
			}
		});
        
        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
    }
    
    private void initOverlay() {
		// The overlay is its own window, not touchable and not focusable, so touches pass through
		// to the list. onDestroy must remove it.
		overlay = (TextView)LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
    
    private class GetContactTask extends AsyncTask<String, String, String> {
		

		@Override
		public String doInBackground(String... params) {
			// Appends straight into contactList off the UI thread; UI code that filters waits
			// until ca exists.
			GetLocalContact();
			return "";
		}
		
		@Override
		protected void onPreExecute() {
			// Managed progress dialog; onPostExecute removes it with removeDialog so it is not
			// restored later.
			showDialog(DIALOG_KEY);
		}
		
		@Override
		public void onPostExecute(String result) {
			// With no rows, ca stays null, so select-all and search do nothing, and the letter bar
			// finds an empty index.
			if(contactList.size() == 0) {
	        	emptytextView.setVisibility(View.VISIBLE);
	        } else {
	        	// The adapter gets the contactList instance itself; shownPositionOf compares by
	        	// identity to tell whether a filter is active.
	        	ca = new ContactAdapter(BatchSendSmsActivity.this, contactList);
				listView.setAdapter(ca);
	        }
			removeDialog(DIALOG_KEY);
		}
	}
    
    
    
    class LetterListViewListener implements OnTouchingLetterChangedListener{
		
		public void onTouchingLetterChanged(final String s) {
			// Letters that start no run are absent from alphaIndexer and are ignored. The position
			// comes from the full list and is mapped to the adapter's current, possibly filtered,
			// list before setSelection.
			if(alphaIndexer.get(s) != null){
				int position = alphaIndexer.get(s);
				int shownPosition = shownPositionOf(s, position);
				if (shownPosition >= 0)
					listView.setSelection(shownPosition);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancels any pending hide so each new letter restarts the 1500 ms delay.
				handler.removeCallbacks(overlayThread);
				//延迟消失
				handler.postDelayed(overlayThread, 1500);
			}
			
		}
	}	
    
    /**
     * Converts a full-list index into a row of the shown list. An unfiltered adapter returns the
     * index unchanged. Otherwise it returns the first shown row with that initial, or -1. E.g.
     * with a filtered list [Li, Wang], the letter W gives 1. Any search, even one cleared back to
     * "", installs a new list, so the scan is used from then on.
     */
    private int shownPositionOf(String letter, int fullPosition) {
		if (ca == null || ca.getItemList() == contactList)
			return fullPosition;
		ArrayList<ContactInfo> shown = ca.getItemList();
		for (int i = 0; i < shown.size(); i++) {
			if (letter.equals(ca.getAlpha(HanziToPinyin.getPinYin(shown.get(i).getContactName()))))
				return i;
		}
		return -1;
	}
    
    class OverlayThread implements Runnable {		
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int before, int after){
			
		}
		
		public void onTextChanged(CharSequence s, int start, int before, int after){
			// Shows the clear button on every edit, including edits that empty the field.
			searchX.setVisibility(View.VISIBLE);
	    }
		
		public void afterTextChanged(Editable s){
			ArrayList<ContactInfo> searchList = new ArrayList<ContactInfo>();
			String keyword = s.toString();
			// Until the adapter exists the background load may still be adding to contactList.
			if (ca == null)
				return;
			// Always filters the full list, not the previous result. The match is a case-sensitive
			// substring test on the raw name, so "王" matches "王伟" and "老王". Rows with a null name
			// never match, even for an empty keyword.
			ArrayList<ContactInfo> lists = contactList;
			for (int i = 0; i < lists.size(); i++) {
				ContactInfo c = lists.get(i);
				if (c.getContactName() != null && keyword != null) {
					if (c.getContactName().contains(keyword)) {
						searchList.add(c);
					}
				}

			}
    		// Without an adapter, meaning no contacts were loaded, there is nothing to filter.
    		if (ca == null)
    			return;
    		try {
    			// Checked flags live on the shared ContactInfo objects, so checked rows stay
    			// checked across filters, and selectedContactsList is untouched.
    			ca.setItemList(searchList);
    			ca.notifyDataSetChanged();
    		} catch (Exception e) { 
    			
    		}
	    }
	};
	
	private void GetLocalContact() { 
		// Sorting by sort_key is what groups rows by initial for the letter runs. Column 1 is read
		// as the name and column 6 as a JSON array of phone objects.
		Cursor cursor = getContentResolver().query(CompanyEntity.CONTENT_URI, null, "partytype=?", new String[] { partytype }, "sort_key COLLATE LOCALIZED asc");
		while (cursor.moveToNext()) { 
			String phoneJSON = cursor.getString(6);
			// Rows without phone data are skipped.
			if (StringUtil.isEmpty(phoneJSON))
				continue;			
			
			try {
				JSONArray phoneAry = new JSONArray(phoneJSON);	
				
				for(int i=0; i<phoneAry.length(); i++){
					
					// A JSONException abandons only the rest of this row; numbers already added
					// from it stay.
					String phone = GetNumber(((JSONObject)phoneAry.get(i)).getString("phoneText"));
					
					if(IsUserNumber(phone)){
						
						ContactInfo cci = new ContactInfo();
						cci.contactName = cursor.getString(1);
						cci.userNumber = GetNumber(phone);
						cci.isChecked = false;
						contactList.add(cci);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	    
		cursor.close();
	}
	 
	/**
	 * Accepts a non-empty string of at least 11 chars starting with "1". E.g. "13800000000"
	 * passes, while "02112345678" and an unstripped "+8613800000000" fail.
	 */
	public static boolean IsUserNumber(String num) {
		boolean re = false;
		if (!StringUtil.isEmpty(num) && num.length() >= 11
				&& num.startsWith("1")) {
			re = true;
		}
		return re;
	}
	 
	/**
	 * Removes hyphens, then strips one leading "+86" or "86". E.g. "+86-138-0000-0000" becomes
	 * "13800000000"; null gives "". Spaces are kept.
	 */
	public static String GetNumber(String input) {
		String num = "";
		if (input != null) {
			num = input.replaceAll("-", "");
			if (num.startsWith("+86"))
				num = num.substring(3);
			else if (num.startsWith("86"))
				num = num.substring(2);
			else if (num.startsWith("86"))
				num = num.substring(2);
		}
		return num;
	}
	
	class ContactAdapter extends BaseAdapter {
	
		private LayoutInflater mInflater; 
		ArrayList<ContactInfo> itemList;
		
		public ContactAdapter(Context context, ArrayList<ContactInfo> itemList) {
			
			this.mInflater = LayoutInflater.from(context);
			this.itemList = itemList ;
			
			// The index is built once from the constructor's list; setItemList does not rebuild
			// it.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[itemList.size()];
			
			for (int i = 0; i < itemList.size(); i++) {
				
	        	 String currentStr = getAlpha(HanziToPinyin.getPinYin(itemList.get(i).getContactName()));
		         // The first row compares against " ", which getAlpha never returns, so row 0
		         // always starts a run. E.g. initials A, A, B give alphaIndexer {A:0, B:2} and
		         // sections [A, null, B].
		         String previewStr = (i - 1) >= 0 ? getAlpha(HanziToPinyin.getPinYin(itemList.get(i - 1).getContactName())) : " ";
		         if (!previewStr.equals(currentStr)){
		        	 String name = getAlpha(HanziToPinyin.getPinYin(itemList.get(i).getContactName()));
		        	 alphaIndexer.put(name, i);
		        	 sections[i] = name;
		         }
			}
		}
		
		public ArrayList<ContactInfo> getItemList() {
			return itemList;
		}
		
		public void setItemList(ArrayList<ContactInfo> itemList) {
			this.itemList = itemList;
		}
		
		class ViewHolder {
		 	
			TextView mname;
			TextView msisdn;
			CheckBox check;
			TextView alpha; 
		}
		class ViewProgressHolder {
			
			TextView text;
		}
		
		@Override
		public int getCount() {
			return itemList.size();
		}
		
		@Override
		public ContactInfo getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so it changes when a filter replaces the list.
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles row views, keeping the child lookups in a ViewHolder tag.
			if ( convertView == null) {
				convertView = mInflater.inflate(R.layout.import_contact_item, null);
				holder = new ViewHolder();
				
				holder.mname = (TextView) convertView.findViewById(R.id.mname);
				holder.msisdn = (TextView) convertView.findViewById(R.id.msisdn);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.mname.setText(itemList.get(position).getContactName());
			holder.mname.getPaint().setFakeBoldText(true);
			holder.msisdn.setText("手机: " + itemList.get(position).getUserNumber());
			// Set on every bind so a recycled view never shows another row's state.
			holder.check.setChecked(itemList.get(position).getIsChecked());
			
            ContactInfo ci = itemList.get(position);
	        String name = ci.getContactName();  
	        String pinyin = HanziToPinyin.getPinYin(name);
        	String currentStr = getAlpha(pinyin);      	
	         // The letter header shows only on the first row of a run within the current list, so
	         // a filtered list gets its own headers.
	         String previewStr = (position - 1) >= 0 ? getAlpha(HanziToPinyin.getPinYin(itemList.get(position - 1).getContactName())) : " ";
	         if (!previewStr.equals(currentStr)){
	        	 holder.alpha.setVisibility(View.VISIBLE);
	        	 holder.alpha.setText(currentStr); 
	         }else{
	        	 holder.alpha.setVisibility(View.GONE);
	         }
			return convertView;
		}	
		
		
		/**
		 * Returns the uppercased first non-space character when it is an ASCII letter, else "#".
		 * E.g. "zhang san" gives "Z", and "123", "", or null give "#".
		 */
		private String getAlpha(String str) {
			String  sortStr = "#";
			if (str == null)
				return sortStr;
			else if (str.trim().length() == 0)
				return sortStr;
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches())
				sortStr = (c + "").toUpperCase(Locale.getDefault());
			return sortStr;
		}
	}
	
	
	/**
	 * Sets the flag on rows of the adapter's current list only, then refreshes. It does nothing
	 * when there is no adapter or it is empty, and it swallows any exception.
	 */
	private void setAllChecked(boolean checked) {
		if (ca == null)
			return;
		boolean result = ca.isEmpty();
		try {
			if (result == false) {
				int count = ca.getCount();
				for (int i = 0; i < count; i++) {
					ContactInfo item = ca.getItem(i);
					if (checked == true) {
						item.isChecked = true;
					} else {
						item.isChecked = false;
					}
				}
				ca.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}
	
    
    public void sendSMS(Context context, String mobile) {
    	try {
    		Uri sendSmsTo = Uri.parse("smsto:" + mobile);
    		// ACTION_SENDTO with an smsto: URI opens an SMS composer. If no app handles it, a
    		// toast is shown and the activity stays open.
    		Intent intent = new Intent(Intent.ACTION_SENDTO, sendSmsTo);
    		context.startActivity(intent);
    		finish();
    	} catch (ActivityNotFoundException e) {
    		e.printStackTrace();
    		Toast.makeText(context.getApplicationContext(), "未找到可以发送短信的应用", Toast.LENGTH_SHORT).show();
    	}
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pd = null;

		// Only DIALOG_KEY yields a dialog; other ids return null. Being cancelable, Back dismisses
		// the dialog while the task keeps running.
		switch (id) {
		case DIALOG_KEY:

			pd = new ProgressDialog(this);
			pd.setMessage("正在查询联系人，请稍等...");
			pd.setIndeterminate(true);
			pd.setCancelable(true);

			break;
		}

		return pd;
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session call, paired with the one in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy(){
        // Cancels a pending hide, then removes the overlay window so it does not outlive the
        // activity.
        if (handler != null)
        	handler.removeCallbacks(overlayThread);
        if (overlay != null)
        	((WindowManager)getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        super.onDestroy();
    }

}
