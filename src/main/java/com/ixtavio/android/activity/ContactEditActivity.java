/*
 * 新增或修改一个联系人（party 表 partytype "contact"），做法同 CompanyEditActivity：INSERT 新建，
 * EDIT 按 "id"（partyid）修改。表单有头像、姓名、职位、公司（按名称关联公司，没有就新建），可重复的
 * 电话、邮箱、地址、网址和重要日期（可设提醒），背景、标签和谁可以看到。保存时写联系人、头像、
 * 可见范围（party_users）、标签、提醒；改名时连带改各处的名称。保存后：新增或从列表来的修改打开
 * 联系人详情，其他修改把结果（from "contactedit", isUpdateName, networkStateFlag）交回调用者。
 */
package com.ixtavio.android.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.business.ContactBusiness;
import com.ixtavio.android.business.RemindBusiness;
import com.ixtavio.android.business.TagsBusiness;
import com.ixtavio.android.business.TagsDataBusiness;
import com.ixtavio.android.business.VisibleBusiness;
import com.ixtavio.android.entity.CompanyEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.PartyUserEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.entity.Remind;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.HanziToPinyin;
import com.ixtavio.android.util.ImageUtil;
import com.ixtavio.android.util.IntentUtil;
import com.ixtavio.android.util.NetworkStateUtil;
import com.ixtavio.android.util.SDCardUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.UUIDUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactEditActivity extends ShowLocalPwdBaseActivity {

	private static final int STATE_EDIT = 0;
	private static final int STATE_INSERT = 1;

	private static final int REMIND_REQUEST = 1;
	private static final int PHOTO_PICKED_WITH_DATA = 4021;
	private static final int CAMERA_WITH_DATA = 4023;

	final CharSequence[] mobileItems = { "手机", "工作", "家庭", "传真", "其他" };
	final CharSequence[] emailItems = { "工作", "个人", "其他" };
	final CharSequence[] addressItems = { "单位", "家庭", "其他" };
	final CharSequence[] websiteItems = { "工作", "个人", "其他" };
	/**
	 * 不在这里面的标签存为 mainDayType "other"
	 */
	final CharSequence[] maindayItems = { "生日", "纪念日", "其他" };

	/**
	 * 一组可重复的行（电话、邮箱、地址、网址）：行布局、其中的控件 id、可选的类型和 JSON 的键
	 */
	private class Section {
		LinearLayout rows;
		int layout;
		int btnId;
		int editId;
		int minusId;
		CharSequence[] items;
		String typeKey;
		String textKey;

		Section(int rowsId, int layout, int btnId, int editId, int minusId, CharSequence[] items,
				String typeKey, String textKey) {
			this.rows = (LinearLayout) findViewById(rowsId);
			this.layout = layout;
			this.btnId = btnId;
			this.editId = editId;
			this.minusId = minusId;
			this.items = items;
			this.typeKey = typeKey;
			this.textKey = textKey;
		}
	}

	private Section phones;
	private Section emails;
	private Section addresses;
	private Section websites;
	private LinearLayout mainday_row_layout;

	private int mState;
	private String id;
	private String sfrom = "";
	private ContactEntity entity;
	private String nameOld;
	private String maindayOld;
	private String userid = "";
	private String userName;
	private boolean isUpdateName;
	private boolean networkStateFlag;

	private TextView title;
	private EditText nameEditText;
	private EditText titleEditText;
	private AutoCompleteTextView companyEditText;
	private EditText backgroundEditText;
	private View photoView;
	private Bitmap bitMap;

	private TextView selectedTagView;
	private List<String> selectedTagNames = new ArrayList<String>();

	/**
	 * OWNER、EVERYONE、NAMEDGROUP 或 ADHOCGROUP；非负责人点“修改授权”后为空，须重新选
	 */
	private String visibleTo = "OWNER";
	private String groupID;
	/**
	 * 选中的同事的姓名（realname）
	 */
	private List<String> selectedUserNames = new ArrayList<String>();
	private ImageView all;
	private ImageView myself;
	private ImageView group;
	private ImageView user;
	private TextView selectedGroupView;
	private TextView selectedUserView;
	private LinearLayout ll_visible_content;
	/**
	 * 修改别人的联系人时为 true；那时只有点了“修改授权”（updateVisibleFlag）才改可见范围
	 */
	private boolean specialVisibleFlag;
	private boolean updateVisibleFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_edit);
		initUI();
		Intent intent = getIntent();
		mState = Intent.ACTION_INSERT.equals(intent.getAction()) ? STATE_INSERT : STATE_EDIT;
		if (intent.getStringExtra("from") != null) {
			sfrom = intent.getStringExtra("from");
		}
		if (mState == STATE_INSERT) {
			title.setText("新增联系人");
			entity = new ContactEntity();
			addRow(phones, null, null);
			addRow(emails, null, null);
			addRow(addresses, null, null);
			addRow(websites, null, null);
			addMaindayRow(null, null, null, null);
		} else {
			title.setText("修改联系人");
			id = intent.getExtras().get("id").toString();
			loadContact();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.header_title);
		Button left = (Button) findViewById(R.id.header_left_btn);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button right = (Button) findViewById(R.id.header_right_btn);
		right.setText("保存");
		right.setBackgroundDrawable(null);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		nameEditText = (EditText) findViewById(R.id.contact_edit_name);
		titleEditText = (EditText) findViewById(R.id.contact_edit_title);
		backgroundEditText = (EditText) findViewById(R.id.background);
		companyEditText = (AutoCompleteTextView) findViewById(R.id.contact_edit_company);
		List<String> companyNames = new ArrayList<String>();
		Cursor companyCursor = getContentResolver().query(CompanyEntity.CONTENT_URI, new String[] { "name" },
				"partytype = ?", new String[] { "company" }, null);
		while (companyCursor.moveToNext()) {
			companyNames.add(companyCursor.getString(0));
		}
		companyCursor.close();
		companyEditText.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, companyNames));

		phones = new Section(R.id.mobile_row_layout, R.layout.row_mobilel_edit, R.id.mobile_btn,
				R.id.mobile_edit, R.id.mobile_minus, mobileItems, "phoneType", "phoneText");
		emails = new Section(R.id.email_row_layout, R.layout.row_email_edit, R.id.email_btn,
				R.id.email_edit, R.id.email_minus, emailItems, "emailType", "emailText");
		addresses = new Section(R.id.address_row_layout, R.layout.row_address_edit, R.id.address_btn,
				R.id.address_edit, R.id.address_minus, addressItems, "addressType", "addressText");
		websites = new Section(R.id.website_row_layout, R.layout.row_website_edit, R.id.website_btn,
				R.id.website_edit, R.id.website_minus, websiteItems, "websitesType", "websitesText");
		mainday_row_layout = (LinearLayout) findViewById(R.id.mainday_row_layout);
		plusButton(R.id.mobile_plus, phones);
		plusButton(R.id.email_plus, emails);
		plusButton(R.id.address_plus, addresses);
		plusButton(R.id.website_plus, websites);
		findViewById(R.id.mainday_plus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addMaindayRow(null, null, null, null);
			}
		});

		photoView = findViewById(R.id.contact_face);
		photoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPickPhotoAction();
			}
		});

		selectedTagView = (TextView) findViewById(R.id.contact_tag_spinner);
		findViewById(R.id.rl_contact_tag).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTagDialog();
			}
		});

		all = (ImageView) findViewById(R.id.all_selected_img);
		myself = (ImageView) findViewById(R.id.myself_selected_img);
		group = (ImageView) findViewById(R.id.group_selected_img);
		user = (ImageView) findViewById(R.id.user_selected_img);
		selectedGroupView = (TextView) findViewById(R.id.plan_edit_selected_group_value);
		selectedUserView = (TextView) findViewById(R.id.plan_edit_selected_user_value);
		ll_visible_content = (LinearLayout) findViewById(R.id.visible_content);
		findViewById(R.id.all_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseVisible("EVERYONE");
			}
		});
		findViewById(R.id.myself_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseVisible("OWNER");
			}
		});
		findViewById(R.id.plan_edit_selected_group).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseVisible("NAMEDGROUP");
				showGroupDialog();
			}
		});
		findViewById(R.id.plan_edit_selected_user).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseVisible("ADHOCGROUP");
				showUserDialog();
			}
		});
		final Button update_visible_btn = (Button) findViewById(R.id.update_visible_btn);
		update_visible_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (updateVisibleFlag) {
					ll_visible_content.setVisibility(View.GONE);
					update_visible_btn.setText("修改授权");
					visibleTo = entity.getVisibleTo();
				} else {
					ll_visible_content.setVisibility(View.VISIBLE);
					update_visible_btn.setText("取消修改");
					chooseVisible("");
				}
				updateVisibleFlag = !updateVisibleFlag;
			}
		});

		SharedPreferences sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
		userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
		ContentResolver cr = getContentResolver();
		Cursor userCursor = cr.query(UserEntity.CONTENT_URI, new String[] { "userid" }, "name = ?",
				new String[] { userName }, null);
		if (userCursor.moveToFirst()) {
			userid = userCursor.getString(0);
		}
		userCursor.close();
		// 只有一个用户时不用选谁可以看到
		Cursor allUsers = cr.query(UserEntity.CONTENT_URI, new String[] { "userid" }, null, null, null);
		if (allUsers.getCount() == 1) {
			findViewById(R.id.who_layout).setVisibility(View.GONE);
			visibleTo = "EVERYONE";
		}
		allUsers.close();
	}

	private void plusButton(int plusId, final Section section) {
		findViewById(plusId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addRow(section, null, null);
			}
		});
	}

	/**
	 * 修改时把联系人读进表单
	 */
	private void loadContact() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactEntity.CONTENT_URI, null, "partyid = ?", new String[] { id }, null);
		cursor.moveToFirst();
		entity = new ContactEntity(cursor);
		cursor.close();
		nameOld = entity.getName();
		maindayOld = entity.getMainDay();
		nameEditText.setText(entity.getName());
		titleEditText.setText(entity.getTitle());
		companyEditText.setText(entity.getCompanyname());
		backgroundEditText.setText(entity.getBackground());
		loadRows(phones, entity.getPhone());
		loadRows(emails, entity.getEmail());
		loadRows(addresses, entity.getAddress());
		loadRows(websites, entity.getWebsites());
		try {
			if (!TextUtils.isEmpty(entity.getMainDay())) {
				JSONArray ary = new JSONArray(entity.getMainDay());
				for (int i = 0; i < ary.length(); i++) {
					JSONObject json = ary.getJSONObject(i);
					if (!TextUtils.isEmpty(json.optString("mainDayText"))) {
						addMaindayRow(json.optString("mainDayOtherType"), json.optString("mainDayText"),
								json.optString("alertset"), json.optString("detailId"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!StringUtil.isEmpty(entity.getPartyface())) {
			Cursor photoCursor = cr.query(PhotoEntity.CONTENT_URI, null, "name = ?",
					new String[] { entity.getPartyface() }, null);
			if (photoCursor.moveToFirst()) {
				byte[] data = Base64.decode(photoCursor.getString(4), Base64.DEFAULT);
				Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (icon != null) {
					photoView.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageUtil.zoomBitmap(icon, 80, 80)));
				}
			}
			photoCursor.close();
		}

		// 不是负责人：只显示当前的可见范围，点“修改授权”才能改
		if (!userid.equals(entity.getOwnerid())) {
			specialVisibleFlag = true;
			findViewById(R.id.visible_desc).setVisibility(View.VISIBLE);
			ll_visible_content.setVisibility(View.GONE);
			((TextView) findViewById(R.id.visible_text_desc)).setText(new VisibleBusiness(this)
					.getVisibleDescAll(id, "contact", userid, entity.getOwnerid(), entity.getVisibleTo()));
		}
		chooseVisible(entity.getVisibleTo());
		if ("NAMEDGROUP".equals(visibleTo)) {
			Cursor pu = cr.query(PartyUserEntity.CONTENT_URI, null, "dataId = ?", new String[] { id }, null);
			if (pu.moveToFirst()) {
				Cursor g = cr.query(GroupEntity.CONTENT_URI, null, "groupid = ?", new String[] { pu.getString(3) }, null);
				if (g.moveToFirst()) {
					selectedGroupView.setText(g.getString(1));
					groupID = g.getString(2);
				}
				g.close();
			}
			pu.close();
		} else if ("ADHOCGROUP".equals(visibleTo)) {
			Cursor pu = cr.query(PartyUserEntity.CONTENT_URI, null, "dataId = ? and owners <> ?",
					new String[] { id, userid }, null);
			while (pu.moveToNext()) {
				Cursor u = cr.query(UserEntity.CONTENT_URI, null, "userid = ?", new String[] { pu.getString(3) }, null);
				if (u.moveToFirst()) {
					selectedUserNames.add(u.getString(4));
				}
				u.close();
			}
			pu.close();
			selectedUserView.setText(TextUtils.join(",", selectedUserNames));
		}

		Cursor tags = cr.query(TagsDataEntity.CONTENT_URI, null, "objid = ? and objtype = ?",
				new String[] { id, "contact" }, null);
		while (tags.moveToNext()) {
			selectedTagNames.add(tags.getString(2));
		}
		tags.close();
		selectedTagView.setText(TextUtils.join(",", selectedTagNames));
	}

	private void loadRows(Section section, String json) {
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONArray ary = new JSONArray(json);
				for (int i = 0; i < ary.length(); i++) {
					JSONObject item = ary.getJSONObject(i);
					addRow(section, item.optString(section.typeKey), item.optString(section.textKey));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加一行；新行的类型按已有行数取下一个（再多就用第一个）
	 */
	private void addRow(final Section section, String label, String value) {
		final View row = getLayoutInflater().inflate(section.layout, section.rows, false);
		final Button labelBtn = (Button) row.findViewById(section.btnId);
		int count = section.rows.getChildCount();
		labelBtn.setText(TextUtils.isEmpty(label) ? section.items[count < section.items.length ? count : 0] : label);
		labelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ContactEditActivity.this).setItems(section.items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								labelBtn.setText(section.items[which]);
							}
						}).show();
			}
		});
		((EditText) row.findViewById(section.editId)).setText(value);
		ImageView minus = (ImageView) row.findViewById(section.minusId);
		minus.setBackgroundResource(R.drawable.minus);
		minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				section.rows.removeView(row);
			}
		});
		section.rows.addView(row);
	}

	/**
	 * 重要日期一行：点日期选日期，有日期后显示闹钟，点闹钟设提醒（RemindActivity，按行的位置回传）
	 */
	private void addMaindayRow(String label, String value, String alertset, String detailId) {
		final View row = getLayoutInflater().inflate(R.layout.row_mainday_edit, mainday_row_layout, false);
		final Button labelBtn = (Button) row.findViewById(R.id.mainday_btn);
		final EditText dateView = (EditText) row.findViewById(R.id.mainday_edit);
		final ImageView clock = (ImageView) row.findViewById(R.id.iv_add_remind);
		final TextView tvAlertSet = (TextView) row.findViewById(R.id.tv_alertset);
		int count = mainday_row_layout.getChildCount();
		labelBtn.setText(TextUtils.isEmpty(label) ? maindayItems[count < maindayItems.length ? count : 0] : label);
		dateView.setText(value);
		tvAlertSet.setText(alertset);
		((TextView) row.findViewById(R.id.tv_detailid)).setText(detailId);
		clock.setImageResource(TextUtils.isEmpty(alertset) ? R.drawable.common_clock_normal : R.drawable.common_clock_press);
		clock.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);

		labelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ContactEditActivity.this).setItems(maindayItems,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								labelBtn.setText(maindayItems[which]);
								if (which == maindayItems.length - 1) {
									showCustomLabelDialog(labelBtn);
								}
							}
						}).show();
			}
		});
		dateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(ContactEditActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						dateView.setText(year + "-" + DateTimeUtil.pad(month + 1) + "-" + DateTimeUtil.pad(day));
						clock.setVisibility(View.VISIBLE);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		clock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Remind remind = new Remind();
				String set = tvAlertSet.getText().toString();
				if (TextUtils.isEmpty(set)) {
					remind.setDateTime(dateView.getText().toString());
				} else {
					try {
						JSONObject jo = new JSONObject(set);
						remind.setFlateRate(jo.optString("frequency"));
						remind.setTime(jo.optString("athead"));
						remind.setDateTime(jo.optString("time"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				remind.setType(3);
				Intent intent = new Intent(ContactEditActivity.this, RemindActivity.class);
				intent.putExtra(Constants.BUNDLE_KEY_REMIND, remind);
				intent.putExtra(Constants.BUNDLE_KEY_REMIND_POSTION, mainday_row_layout.indexOfChild(row));
				startActivityForResult(intent, REMIND_REQUEST);
			}
		});
		ImageView minus = (ImageView) row.findViewById(R.id.mainday_minus);
		minus.setBackgroundResource(R.drawable.minus);
		minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mainday_row_layout.removeView(row);
			}
		});
		mainday_row_layout.addView(row);
	}

	private void showCustomLabelDialog(final Button labelBtn) {
		View view = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
		final EditText custom = (EditText) view.findViewById(R.id.custom_label_value);
		new AlertDialog.Builder(this).setTitle("自定义重要日期").setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						labelBtn.setText(custom.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * 只亮一个勾；空串表示都不选
	 */
	private void chooseVisible(String v) {
		visibleTo = v;
		all.setVisibility("EVERYONE".equals(v) ? View.VISIBLE : View.GONE);
		myself.setVisibility("OWNER".equals(v) ? View.VISIBLE : View.GONE);
		group.setVisibility("NAMEDGROUP".equals(v) ? View.VISIBLE : View.GONE);
		user.setVisibility("ADHOCGROUP".equals(v) ? View.VISIBLE : View.GONE);
		if (!"NAMEDGROUP".equals(v)) {
			selectedGroupView.setText("");
		}
		if (!"ADHOCGROUP".equals(v)) {
			selectedUserView.setText("");
		}
	}

	private void showGroupDialog() {
		final Cursor groups = getContentResolver().query(GroupEntity.CONTENT_URI,
				new String[] { "_id", "groupid", "name" }, null, null, null);
		new AlertDialog.Builder(this).setTitle("请选择组：")
				.setSingleChoiceItems(groups, -1, "name", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						groups.moveToPosition(which);
						groupID = groups.getString(1);
						selectedGroupView.setText(groups.getString(2));
						dialog.dismiss();
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						groups.close();
					}
				}).show();
	}

	/**
	 * 除自己外的同事，勾选的姓名存进 selectedUserNames
	 */
	private void showUserDialog() {
		Cursor cursor = getContentResolver().query(UserEntity.CONTENT_URI, new String[] { "realname" },
				"name <> ?", new String[] { userName }, null);
		final String[] names = new String[cursor.getCount()];
		final boolean[] checked = new boolean[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			names[i] = cursor.getString(0);
			checked[i] = selectedUserNames.contains(names[i]);
		}
		cursor.close();
		new AlertDialog.Builder(this).setTitle("请选择人员：")
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedUserNames.clear();
						for (int i = 0; i < names.length; i++) {
							if (checked[i]) {
								selectedUserNames.add(names[i]);
							}
						}
						if (selectedUserNames.isEmpty()) {
							Toast.makeText(getApplicationContext(), "请选择人员", Toast.LENGTH_SHORT).show();
						}
						selectedUserView.setText(TextUtils.join(",", selectedUserNames));
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 联系人的标签；标题栏上的按钮新建标签
	 */
	private void showTagDialog() {
		Cursor cursor = getContentResolver().query(TagsEntity.CONTENT_URI, new String[] { "tagname" },
				"objtype = ?", new String[] { "contact" }, null);
		final String[] names = new String[cursor.getCount()];
		final boolean[] checked = new boolean[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			names[i] = cursor.getString(0);
			checked[i] = selectedTagNames.contains(names[i]);
		}
		cursor.close();
		View titleView = getLayoutInflater().inflate(R.layout.tag_dialog_title, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(titleView)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedTagNames.clear();
						for (int i = 0; i < names.length; i++) {
							if (checked[i]) {
								selectedTagNames.add(names[i]);
							}
						}
						selectedTagView.setText(TextUtils.join(",", selectedTagNames));
					}
				}).setNegativeButton("取消", null).create();
		titleView.findViewById(R.id.addtag_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				showNewTagDialog();
			}
		});
		dialog.show();
	}

	private void showNewTagDialog() {
		View view = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
		final EditText tagName = (EditText) view.findViewById(R.id.custom_label_value);
		new AlertDialog.Builder(this).setTitle("请输入新标签").setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = tagName.getText().toString();
						if (StringUtil.isEmpty(name)) {
							Toast.makeText(getApplicationContext(), "请输入新标签名称", Toast.LENGTH_SHORT).show();
							return;
						}
						if (!new TagsBusiness(ContactEditActivity.this).isExist(name, "contact")) {
							TagsEntity tagsEntity = new TagsEntity();
							tagsEntity.setTagsid(UUIDUtil.getUUID());
							tagsEntity.setTagname(name);
							tagsEntity.setObjtype("contact");
							tagsEntity.setCreatedate(DateTimeUtil.format(new Date()));
							getContentResolver().insert(TagsEntity.CONTENT_URI, tagsEntity.toContentValues());
						}
						showTagDialog();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void save() {
		String name = nameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// 非负责人点了“修改授权”却没选时要选；没点就保持原来的
		if (StringUtil.isEmpty(visibleTo)) {
			if (specialVisibleFlag && updateVisibleFlag) {
				Toast.makeText(getApplicationContext(), "请选择授权", Toast.LENGTH_SHORT).show();
				return;
			}
			visibleTo = entity.getVisibleTo();
		}
		boolean visibleChanged = !specialVisibleFlag || updateVisibleFlag;
		if (visibleChanged && "NAMEDGROUP".equals(visibleTo) && StringUtil.isEmpty(groupID)) {
			Toast.makeText(getApplicationContext(), "请选择组", Toast.LENGTH_SHORT).show();
			return;
		}
		if (visibleChanged && "ADHOCGROUP".equals(visibleTo) && selectedUserNames.isEmpty()) {
			Toast.makeText(getApplicationContext(), "请选择人员", Toast.LENGTH_SHORT).show();
			return;
		}

		entity.setPartytype("contact");
		entity.setName(name);
		entity.setSortKey(HanziToPinyin.getPinYin(name));
		entity.setTitle(titleEditText.getText().toString());
		entity.setPhone(readRows(phones));
		entity.setEmail(readRows(emails));
		entity.setAddress(readRows(addresses));
		entity.setWebsites(readRows(websites));
		entity.setMainDay(readMaindayRows());
		entity.setBackground(backgroundEditText.getText().toString());
		entity.setVisibleTo(visibleTo);
		if (mState == STATE_INSERT || ("OWNER".equals(visibleTo) && visibleChanged)) {
			entity.setOwnerid(userid);
		}
		linkCompany();
		entity.setIssync("0");

		ContentResolver cr = getContentResolver();
		if (mState == STATE_INSERT) {
			id = UUIDUtil.getUUID();
			entity.setPartyid(id);
			entity.setCreatedat(DateTimeUtil.format(new Date()));
			entity.setPartyface(bitMap != null ? id + ".zy" : null);
			cr.insert(ContactEntity.CONTENT_URI, entity.toContentValues());
			if (bitMap != null) {
				cr.insert(PhotoEntity.CONTENT_URI, genPhoto().toContentValues());
			}
		} else {
			if (bitMap != null) {
				entity.setPartyface(id + ".zy");
				cr.delete(PhotoEntity.CONTENT_URI, "partyid = ?", new String[] { id });
				cr.insert(PhotoEntity.CONTENT_URI, genPhoto().toContentValues());
			}
			entity.setUpdatedat(DateTimeUtil.format(new Date()));
			cr.update(ContactEntity.CONTENT_URI, entity.toContentValues(), "partyid = ?", new String[] { id });
			if (!StringUtil.isEmpty(nameOld) && !name.equals(nameOld)) {
				isUpdateName = true;
				new ContactBusiness(this).updateContactNameCascade(name, id);
			}
		}
		if (visibleChanged) {
			savePartyUser();
		}
		saveTagsData();
		RemindBusiness remindBusiness = new RemindBusiness(this);
		if (!TextUtils.isEmpty(maindayOld)) {
			remindBusiness.cancelAlarmsForParty(id, "contact", maindayOld);
		}
		if (!TextUtils.isEmpty(entity.getMainDay())) {
			remindBusiness.createAlarmsForParty(id, name, "contact", entity.getMainDay());
		}
		networkStateFlag = checkAutoSync();
		viewContact();
		finish();
	}

	/**
	 * 一组行的 JSON；空行不存，全空时为空串
	 */
	private String readRows(Section section) {
		JSONArray ary = new JSONArray();
		for (int i = 0; i < section.rows.getChildCount(); i++) {
			View row = section.rows.getChildAt(i);
			String text = ((EditText) row.findViewById(section.editId)).getText().toString();
			if (StringUtil.isEmpty(text)) {
				continue;
			}
			JSONObject item = new JSONObject();
			try {
				item.put(section.typeKey, ((Button) row.findViewById(section.btnId)).getText().toString());
				item.put(section.textKey, text);
				if (section == addresses) {
					item.put("province", "");
					item.put("city", "");
					item.put("zip", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ary.put(item);
		}
		return ary.length() > 0 ? ary.toString() : "";
	}

	private String readMaindayRows() {
		JSONArray ary = new JSONArray();
		for (int i = 0; i < mainday_row_layout.getChildCount(); i++) {
			View row = mainday_row_layout.getChildAt(i);
			String text = ((EditText) row.findViewById(R.id.mainday_edit)).getText().toString();
			if (StringUtil.isEmpty(text)) {
				continue;
			}
			String label = ((Button) row.findViewById(R.id.mainday_btn)).getText().toString();
			String alertSet = ((TextView) row.findViewById(R.id.tv_alertset)).getText().toString();
			String detailId = ((TextView) row.findViewById(R.id.tv_detailid)).getText().toString();
			boolean known = false;
			for (int j = 0; j < maindayItems.length; j++) {
				known = known || maindayItems[j].toString().equals(label);
			}
			JSONObject item = new JSONObject();
			try {
				item.put("mainDayText", text);
				item.put("mainDayType", known ? label : "other");
				item.put("mainDayOtherType", label);
				if (!TextUtils.isEmpty(alertSet)) {
					item.put("alertset", alertSet);
				}
				item.put("detailId", TextUtils.isEmpty(detailId) ? UUIDUtil.getUUID() : detailId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ary.put(item);
		}
		return ary.length() > 0 ? ary.toString() : "";
	}

	/**
	 * 按名称找公司；没有这个公司就新建一个，可见范围和负责人同联系人（同通讯录导入）
	 */
	private void linkCompany() {
		String companyName = companyEditText.getText().toString().trim();
		entity.setCompanyname(companyName);
		if (TextUtils.isEmpty(companyName)) {
			entity.setCompanyid("");
			return;
		}
		Cursor c = getContentResolver().query(CompanyEntity.CONTENT_URI, null, "name = ? and partytype = ?",
				new String[] { companyName, "company" }, null);
		if (c.moveToFirst()) {
			entity.setCompanyid(c.getString(19));
			c.close();
			return;
		}
		c.close();
		CompanyEntity company = new CompanyEntity();
		company.setPartyid(UUIDUtil.getUUID());
		company.setName(companyName);
		company.setPartytype("company");
		company.setSortKey(HanziToPinyin.getPinYin(companyName));
		company.setCreatedat(DateTimeUtil.format(new Date()));
		company.setIssync("0");
		company.setVisibleTo("EVERYONE".equals(visibleTo) ? "EVERYONE" : "OWNER");
		company.setOwnerid(userid);
		getContentResolver().insert(CompanyEntity.CONTENT_URI, company.toContentValues());
		PartyUserEntity pu = new PartyUserEntity();
		pu.setAuthId(UUIDUtil.getUUID());
		pu.setDataId(company.getPartyid());
		pu.setVisibleto(company.getVisibleTo());
		pu.setOwners("EVERYONE".equals(company.getVisibleTo()) ? "ALL" : userid);
		getContentResolver().insert(PartyUserEntity.CONTENT_URI, pu.toContentValues());
		entity.setCompanyid(company.getPartyid());
	}

	/**
	 * 可见范围行：所有人 owners "ALL"，仅自己为负责人，指定组为组 id，指定人每人一行再加上自己
	 */
	private void savePartyUser() {
		ContentResolver cr = getContentResolver();
		cr.delete(PartyUserEntity.CONTENT_URI, "dataId = ?", new String[] { id });
		List<String> owners = new ArrayList<String>();
		if ("EVERYONE".equals(visibleTo)) {
			owners.add("ALL");
		} else if ("OWNER".equals(visibleTo)) {
			owners.add(entity.getOwnerid());
		} else if ("NAMEDGROUP".equals(visibleTo)) {
			owners.add(groupID);
		} else if ("ADHOCGROUP".equals(visibleTo)) {
			for (String realname : selectedUserNames) {
				Cursor u = cr.query(UserEntity.CONTENT_URI, null, "realname = ?", new String[] { realname }, null);
				owners.add(u.moveToFirst() ? u.getString(6) : "");
				u.close();
			}
			owners.add(userid);
		}
		for (String owner : owners) {
			PartyUserEntity pu = new PartyUserEntity();
			pu.setAuthId(UUIDUtil.getUUID());
			pu.setDataId(id);
			pu.setOwners(owner);
			pu.setVisibleto(visibleTo);
			cr.insert(PartyUserEntity.CONTENT_URI, pu.toContentValues());
		}
	}

	/**
	 * 标签关联与所选一致；所选标签的 updatedate 更新
	 */
	private void saveTagsData() {
		new TagsDataBusiness(this).deleteTagsData4Sync(id, "contact");
		for (String tagname : selectedTagNames) {
			TagsDataEntity tagsData = new TagsDataEntity();
			tagsData.setTagsdataid(UUIDUtil.getUUID());
			tagsData.setObjid(id);
			tagsData.setObjtype("contact");
			tagsData.setTagname(tagname);
			getContentResolver().insert(TagsDataEntity.CONTENT_URI, tagsData.toContentValues());
			ContentValues values = new ContentValues();
			values.put("updatedate", DateTimeUtil.format(new Date()));
			getContentResolver().update(TagsEntity.CONTENT_URI, values, "tagname = ? and objtype = ?",
					new String[] { tagname, "contact" });
		}
	}

	private PhotoEntity genPhoto() {
		PhotoEntity photo = new PhotoEntity();
		photo.setPartyId(id);
		photo.setName(entity.getPartyface());
		photo.setContent(new String(Base64.encode(ImageUtil.Bitmap2Bytes(bitMap), Base64.DEFAULT)));
		photo.setPhotoUpdateDate(DateTimeUtil.format(new Date()));
		return photo;
	}

	/**
	 * 按设置（仅 Wi-Fi、仅 2G/3G 或都可以）判断现在的网络能否自动同步
	 */
	private boolean checkAutoSync() {
		SharedPreferences sharedPrefs = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
		boolean wifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_WIFI_AUTO, true);
		boolean noWifiAutoFlag = sharedPrefs.getBoolean(Constants.PREF_NO_WIFI_AUTO, false);
		if (wifiAutoFlag && noWifiAutoFlag) {
			return NetworkStateUtil.checkNetworkInfo2(getApplicationContext());
		} else if (wifiAutoFlag) {
			return NetworkStateUtil.checkWifi(getApplicationContext());
		} else if (noWifiAutoFlag) {
			return NetworkStateUtil.checkMobile(getApplicationContext());
		}
		return false;
	}

	/**
	 * 新增或从列表来的修改打开详情；其他修改把结果交回详情界面
	 */
	private void viewContact() {
		if (mState != STATE_INSERT && !"contactlist".equals(sfrom)) {
			Intent i = new Intent();
			i.putExtra("from", "contactedit");
			i.putExtra("isUpdateName", isUpdateName);
			i.putExtra("networkStateFlag", networkStateFlag);
			setResult(RESULT_OK, i);
		} else {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setType(ContactEntity.CONTENT_ITEM_TYPE);
			i.putExtra("id", id);
			i.putExtra("from", "contactedit");
			i.putExtra("isUpdateName", isUpdateName);
			i.putExtra("networkStateFlag", networkStateFlag);
			startActivity(i);
		}
	}

	private void doPickPhotoAction() {
		new AlertDialog.Builder(this).setTitle("请选择").setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							if (SDCardUtil.isHasSdcard()) {
								IntentUtil.cameraPhoto(ContactEditActivity.this, CAMERA_WITH_DATA);
							} else {
								Toast.makeText(ContactEditActivity.this, "SDCard不存在,相机功能暂时无法使用",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							IntentUtil.pickPhotoFromGallery(ContactEditActivity.this, PHOTO_PICKED_WITH_DATA);
						}
					}
				}).setNegativeButton("返回", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REMIND_REQUEST) {
			String alertSet = data.getStringExtra("alertSet");
			View row = mainday_row_layout.getChildAt(data.getIntExtra("position", -1));
			if (row != null) {
				((ImageView) row.findViewById(R.id.iv_add_remind)).setImageResource(
						TextUtils.isEmpty(alertSet) ? R.drawable.common_clock_normal : R.drawable.common_clock_press);
				((TextView) row.findViewById(R.id.tv_alertset)).setText(alertSet);
			}
		} else if (requestCode == PHOTO_PICKED_WITH_DATA || requestCode == CAMERA_WITH_DATA) {
			Uri uri = requestCode == PHOTO_PICKED_WITH_DATA ? data.getData() : IntentUtil.cameraUri;
			if (uri == null) {
				Toast.makeText(this, "相机功能异常，无法得到图片路径", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				InputStream in = getContentResolver().openInputStream(uri);
				Bitmap picked;
				try {
					picked = BitmapFactory.decodeStream(in, null, opt);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (picked != null) {
					bitMap = ImageUtil.zoomBitmap(picked, 80, 80);
					photoView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitMap));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
