/*
 * Fills a list of notices from maps of string keys to values; each row shows an avatar, a name, an
 * id, a date and an unread marker. The data list is kept by reference, so changes the owner makes
 * to it appear after the owner notifies the adapter.
 */
package com.ixtavio.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.util.List;
import java.util.Map;

public class NoticeInfoDetailListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Each map is read with the keys userFace, detailImg, detailName, detailId, detailDate and
	 * isUnRead. All values except detailImg, an Integer drawable id, are cast to String.
	 */
	private List<Map<String, Object>> mData;

	public NoticeInfoDetailListAdapter(Context context, List<Map<String, Object>> data)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Views are looked up once for each inflated row and stored in its tag, and recycled rows
		// reuse them.
		if(convertView == null)
		{

			holder=new ViewHolder();

			convertView = mInflater.inflate(R.layout.noticeinfodetail_list_item, null);
			holder.detailImg = (ImageView)convertView.findViewById(R.id.detailImg);
			holder.detailName = (TextView)convertView.findViewById(R.id.detailName);
			holder.detailId = (TextView)convertView.findViewById(R.id.detailId);
			holder.detailDate = (TextView)convertView.findViewById(R.id.detailDate);
			holder.tipCount=(TextView)convertView.findViewById(R.id.tipCount);
			convertView.setTag(holder);

		}else
		{

			holder = (ViewHolder)convertView.getTag();
		}

		//有头像地址时加载头像
		if(!StringUtil.isEmpty((String)mData.get(position).get("userFace"))){
			String url= mData.get(position).get("userFace").toString();

			IxtaVioUtil.showUserHead(url,holder.detailImg);

		}else {
			//否则使用本地图片资源
			holder.detailImg.setBackgroundResource((Integer) mData.get(position).get("detailImg"));
		}

		holder.detailName.setText((String)mData.get(position).get("detailName"));
		holder.detailId.setText((String)mData.get(position).get("detailId"));
		holder.detailDate.setText((String)mData.get(position).get("detailDate"));

		// isUnRead holds a count as text: "3" shows the marker, while "0" or an empty value hides
		// it. Non-numeric text makes parseInt throw NumberFormatException. INVISIBLE rather than
		// GONE keeps the marker's space in the layout.
		String unReadCount=(String)mData.get(position).get("isUnRead");
		if(!StringUtil.isEmpty(unReadCount))
		{
			int count=Integer.parseInt(unReadCount);
			if(count>0)
			{
				holder.tipCount.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.tipCount.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			holder.tipCount.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	public final class ViewHolder{
		public TextView detailDate;
		public ImageView detailImg;
		public TextView detailId;
		public TextView detailName;
		public TextView tipCount;
		public String userFace;
	}


}
