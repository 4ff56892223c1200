package com.ixtavio.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.contact.Contact;
import com.ixtavio.android.entity.contact.PhoneEntity;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.util.JsonTool;

/**
 * 联系人、公司列表的一行。游标是 party 表的全部列（1 name, 2 sort_key, 4 companyname, 5 title,
 * 6 phone, 10 partytype, 14 ownerid, 18 issync, 19 partyid）。按字母排序时每个首字母的第一行上面
 * 显示该字母；右边的按钮打开打电话/发短信的菜单。
 */
public class PartyAdapter extends CursorAdapter {

	private boolean showAlpha;

	public PartyAdapter(Context context, Cursor c, boolean showAlpha) {
		super(context, c, false);
		this.showAlpha = showAlpha;
	}

	public void setShowAlpha(boolean showAlpha) {
		this.showAlpha = showAlpha;
	}

	/**
	 * 拼音的大写首字母，不是字母时为“#”（与 MyLetterListView 的索引一致）
	 */
	public static String getAlpha(String sortKey) {
		if (TextUtils.isEmpty(sortKey) || sortKey.trim().length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(sortKey.trim().charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf(c);
		}
		return "#";
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.party_list_item, parent, false);
		PartyViewHolder holder = new PartyViewHolder();
		holder.alphaView = (TextView) view.findViewById(R.id.alpha);
		holder.iconView = (ImageView) view.findViewById(R.id.icon);
		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.infoView = (TextView) view.findViewById(R.id.info);
		holder.sync = (ImageView) view.findViewById(R.id.sync);
		holder.call = (ImageView) view.findViewById(R.id.call);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		PartyViewHolder holder = (PartyViewHolder) view.getTag();
		holder.name = cursor.getString(1);
		holder.ownerId = cursor.getString(14);
		holder.partyId = cursor.getString(19);
		holder.nameView.setText(holder.name);

		String alpha = getAlpha(cursor.getString(2));
		String previous = null;
		int position = cursor.getPosition();
		if (position > 0 && cursor.moveToPosition(position - 1)) {
			previous = getAlpha(cursor.getString(2));
			cursor.moveToPosition(position);
		}
		if (showAlpha && !alpha.equals(previous)) {
			holder.alphaView.setText(alpha);
			holder.alphaView.setVisibility(View.VISIBLE);
		} else {
			holder.alphaView.setVisibility(View.GONE);
		}

		// 联系人显示职位和公司，公司没有这两项
		String info = "";
		if (!TextUtils.isEmpty(cursor.getString(5))) {
			info = cursor.getString(5);
		}
		if (!TextUtils.isEmpty(cursor.getString(4))) {
			info = info.length() > 0 ? info + "  " + cursor.getString(4) : cursor.getString(4);
		}
		holder.infoView.setText(info);
		holder.infoView.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
		holder.iconView.setImageResource("company".equals(cursor.getString(10))
				? R.drawable.company_icon : R.drawable.contact_icon);
		holder.sync.setVisibility("0".equals(cursor.getString(18)) ? View.VISIBLE : View.GONE);

		final String name = holder.name;
		final String phone = cursor.getString(6);
		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Contact contact = new Contact();
				contact.name = name;
				contact.phoneList = JsonTool.toList(phone, PhoneEntity.class);
				IxtaVioUtil.showCallDialog(context, contact);
			}
		});
	}

	public class PartyViewHolder {
		TextView alphaView;
		ImageView iconView;
		TextView nameView;
		TextView infoView;
		ImageView sync;
		ImageView call;
		public String name;
		public String ownerId;
		public String partyId;
	}
}
