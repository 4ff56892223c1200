/*
 * Static helpers shared by the app's screens. They wipe the local content-provider tables and the
 * attachment folder, read the device id and the server endpoints, size a ListView to fit all its
 * rows, and join a user's group ids. They also load round avatars from the attachment folder, save
 * bitmaps there, and show an action sheet that dials, texts or saves a contact. The sheet's item
 * listeners go through PhoneOption and doAction to the dial and SMS intents. The avatar loader and
 * saveToPic both resolve files under SDCardUtil's attachment directory.
 */
package com.ixtavio.android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixtavio.android.R;
import com.ixtavio.android.entity.ActionEntity;
import com.ixtavio.android.entity.AuthorityEntity;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CasePartyEntity;
import com.ixtavio.android.entity.CaseUserEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.CommentEntity;
import com.ixtavio.android.entity.ContactEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealPartyEntity;
import com.ixtavio.android.entity.DealProductEntity;
import com.ixtavio.android.entity.DealStateEntity;
import com.ixtavio.android.entity.DealUserEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.GroupsUsersEntity;
import com.ixtavio.android.entity.MsgSendEntity;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.NoteUserEntity;
import com.ixtavio.android.entity.NoticeInfoEntity;
import com.ixtavio.android.entity.PartyUserEntity;
import com.ixtavio.android.entity.PhotoEntity;
import com.ixtavio.android.entity.ProductEntity;
import com.ixtavio.android.entity.RemindEntity;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.TaskCommentEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.entity.contact.AddressEntity;
import com.ixtavio.android.entity.contact.Contact;
import com.ixtavio.android.entity.contact.EmailEntity;
import com.ixtavio.android.entity.contact.PhoneEntity;
import com.ixtavio.android.entity.contact.WebsitesEntity;
import com.ixtavio.android.view.ActionSheetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class IxtaVioUtil {

	// 清空用户信息表
	public static void deleteAllTable(Context context) {
		// Each delete passes a null selection, which matches every row, so each listed table is
		// emptied through the content resolver before the attachment folder is removed.
		context.getContentResolver().delete(ContactEntity.CONTENT_URI, null,
				null);
		context.getContentResolver()
				.delete(NoteEntity.CONTENT_URI, null, null);
		context.getContentResolver()
				.delete(TaskEntity.CONTENT_URI, null, null);
		context.getContentResolver()
				.delete(UserEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(GroupEntity.CONTENT_URI, null,
				null);
		context.getContentResolver()
				.delete(ActionEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				CategoryEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				AuthorityEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(PhotoEntity.CONTENT_URI,
				null, null);
		context.getContentResolver().delete(
				CommentEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				TaskCommentEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(PartyUserEntity.CONTENT_URI,
				null, null);
		context.getContentResolver()
				.delete(CaseEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				CaseUserEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				CasePartyEntity.CONTENT_URI, null, null);
		context.getContentResolver()
				.delete(DealEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				DealUserEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				DealPartyEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				DealStateEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(TagsEntity.CONTENT_URI,
				null, null);
		context.getContentResolver().delete(
				TagsDataEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				NoteUserEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				RemindEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				ProductEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				DealProductEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				NoticeInfoEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				MsgSendEntity.CONTENT_URI, null, null);
		context.getContentResolver().delete(
				GroupsUsersEntity.CONTENT_URI, null, null);
		// 删除SD卡下的附件目录
		String sdcardPath = SDCardUtil.getSDCardPath();
		// getAttachmentDir builds its path from getSDCardPath, which is null when no card is
		// mounted, so the folder is deleted only when a path exists.
		if (sdcardPath != null) {
			FileUtil.deleteFolderAndFile(new File(SDCardUtil.getAttachmentDir()));
		}
	}

	// 获取设备imie（串号）
	public static String getDeviceId(Context context) {
		TelephonyManager mTm = null;
		String mDeviceId = "";
		try {
			mTm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Reading the device id needs the phone-state permission; a SecurityException is
			// caught and logged, leaving mDeviceId as "".
			mDeviceId = mTm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			// This step turns a null id into "", so callers always get a non-null string.
			if (mDeviceId == null || "".equals(mDeviceId)) {
				mDeviceId = "";
			}
		}
		return mDeviceId;

	}

	// 取得配置地址
	public static String getUrl(Context context) {
		// A host stored under Constants.PREF_PRIVATE_HOST overrides the default endpoint: a stored
		// host H gives H + "/openapi/MobiService", while an empty or missing value falls back to
		// the fixed public address.
		SharedPreferences sp = context.getSharedPreferences(Constants.PREF, 0);
		String private_host = sp.getString(Constants.PREF_PRIVATE_HOST, "");
		String url;
		if (!StringUtil.isEmpty(private_host)) {
			url = private_host + "/openapi/MobiService";
		} else {
			url = "http://www.crm-service.example/openapi/MobiService"; // 外网的用
		}
		return url;
	}

	// 返回圆角背景
	public static GradientDrawable getRoundDrawable(String textcolor) {
		// Builds a white rectangle with 5-pixel rounded corners and a 1-pixel border in textcolor;
		// textcolor must be a string Color.parseColor accepts, such as "#FF0000", or an
		// IllegalArgumentException is thrown.
		int strokelinewidth = 1;
		int roundconner = 5;
		int white = Color.parseColor("#FFFFFF");
		int strokecolor = Color.parseColor(textcolor);
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(white);
		gd.setCornerRadius(roundconner);
		gd.setStroke(strokelinewidth, strokecolor);
		return gd;
	}

	// 取得新接口配置地址
	public static String getUrlNew(Context context) {
		// The same choice as getUrl, except that a stored host H gives H +
		// "/openapi/MobiNewService".
		SharedPreferences sp = context.getSharedPreferences(Constants.PREF, 0);
		String private_host = sp.getString(Constants.PREF_PRIVATE_HOST, "");
		String url;
		if (!StringUtil.isEmpty(private_host)) {
			url = private_host + "/openapi/MobiNewService";
		} else {
			url = "http://www.crm-service.example/openapi/MobiNewService"; // 外网的用
		}
		return url;
	}

	// 设置listview高度
	public static int setTotalHeightofListView(ListView listView) {
		// Measures every row the adapter produces with unbounded specs to get its natural height,
		// sums the heights, and adds one divider between each pair of rows. For example, 3 rows of
		// 40 px with a 2 px divider give 120 + 2 × 2 = 124. With no adapter it returns 0 and
		// leaves the layout untouched.
		int totalHeight = 0;
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null) {
			return totalHeight;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Passing null as convertView asks the adapter for a newly built row, so each row is
			// measured on its own view.
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			totalHeight += mView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		// requestLayout makes the new height take effect on the next layout pass.
		listView.requestLayout();
		return params.height;
	}

	// 查询用户所在组
	public static String getGroupIds(Context context, String userId) {
		// Gathers the value in column 3 of every GroupsUsersEntity row whose userId matches,
		// comma-joined in cursor order, then passes the result through StringUtil.addQuotes. For
		// example, rows holding 7 and 9 give "7,9" before quoting, and no match returns "".
		Cursor groupuser_cursor = null;
		String selection = "userId = ?";
		StringBuffer groupIdBuf = new StringBuffer();
		ContentResolver cr = context.getContentResolver();
		try {
			groupuser_cursor = cr.query(GroupsUsersEntity.CONTENT_URI, null,
					selection, new String[] { userId }, null);
			if (groupuser_cursor != null) {
				groupuser_cursor.moveToFirst();
				while (!groupuser_cursor.isAfterLast()) {
					// The first id goes in bare and each later one with a leading comma, so the
					// joined string has no leading or trailing separator.
					if (groupIdBuf.length() == 0) {
						groupIdBuf.append(groupuser_cursor.getString(3));
					} else {
						groupIdBuf.append(","
								+ groupuser_cursor.getString(3));
					}
					groupuser_cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// 查询失败时按已取得的结果返回
		} finally {
			// The cursor is closed here whether or not the query or a read threw.
			if (groupuser_cursor != null) {
				groupuser_cursor.close();
			}
		}
		String groupIds = groupIdBuf.toString();
		if (!StringUtil.isEmpty(groupIds)) {
			groupIds=StringUtil.addQuotes(groupIds);
		}
		return groupIds;
	}

	// 显示用户头像
	public static void showUserHead(String userFace, ImageView head) {
		// Avatars are loaded through Universal Image Loader and drawn with rounded corners of
		// radius 360. They are cached in memory, and contact_icon is shown while loading, on
		// failure and for an empty URI.
		final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.contact_icon)
				.showImageOnFail(R.drawable.contact_icon)
				.showImageOnLoading(R.drawable.contact_icon).cacheInMemory(true)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(360)).build();

		if (!TextUtils.isEmpty(userFace)) {
			String path = "file://" + SDCardUtil.getAttachmentDir() + "/"
					+ userFace;
			ImageLoader.getInstance().displayImage(path, head, mOptions, null);
		} else {
			ImageLoader.getInstance().displayImage("", head, mOptions, null);
		}
	}

	// 显示拨打电话、创建联系人菜单
	public static void showCallDialog(final Context context, final Contact contact) {
		// The sheet is titled with the contact's name and cannot be dismissed by back or outside
		// touches; it holds two items per phone number, call then SMS, followed by a
		// save-to-contacts item.
		ActionSheetDialog mDialog = new ActionSheetDialog(context).builder();
		mDialog.setTitle("联系 " + contact.name);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		// 拨打电话List
		final List<PhoneOption> phoneOptionList = new ArrayList<PhoneOption>();

		// phoneOptionList gets its options in the same order as the sheet items are added, which
		// lets each listener find its option by position.
		if(contact.phoneList!=null){

			for (PhoneEntity phoneEntity : contact.phoneList) {
				// 电话
				PhoneOption phoneOption = new PhoneOption();
				phoneOption.option = 1;
				phoneOption.phone = phoneEntity.phoneText;
				phoneOptionList.add(phoneOption);
				mDialog.addSheetItem("打电话给"+phoneEntity.phoneText, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The listener treats which as 1-based, so item n maps to list index n -
						// 1. With numbers A and B, items 1 to 4 are call A, SMS A, call B, SMS B;
						// the save item comes after them and does not read the list.
						PhoneOption phoneOption = phoneOptionList.get(which-1);
						doAction(context,phoneOption);
					}
				});

				// 发短信
				PhoneOption phoneOption2 = new PhoneOption();
				phoneOption2.option = 2;
				phoneOption2.phone = phoneEntity.phoneText;
				phoneOptionList.add(phoneOption2);
				mDialog.addSheetItem("发短信给"+phoneEntity.phoneText, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Uses the same lookup as the call item; each SMS option sits right after
						// its number's call option.
						PhoneOption phoneOption = phoneOptionList.get(which-1);
						doAction(context,phoneOption);
					}
				});
			}
		}
		// This item opens the system insert-contact screen, prefilled with the name and with one
		// data row for each phone, address, website and email the contact holds.
		mDialog.addSheetItem("保存到手机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType("vnd.android.cursor.dir/person");
				intent.setType("vnd.android.cursor.dir/contact");
				intent.setType("vnd.android.cursor.dir/raw_contact");
				intent.putExtra("name", contact.name);

				ArrayList<ContentValues> data = new ArrayList<ContentValues>();

				if (contact.phoneList != null) {
					for (PhoneEntity phoneEntity : contact.phoneList) {
						// Each row is a ContentValues holding a mimetype, the value in data1 and a
						// type code in data2, the row layout the insert screen reads from the
						// "data" extra.
						ContentValues values =new ContentValues();
						values.put("mimetype", "vnd.android.cursor.item/phone_v2");
						values.put("data1", phoneEntity.phoneText);//电话号码
						values.put("data2", Integer.valueOf(17));
						data.add(values);
					}
				}
				if (contact.addressList !=null) {
					for (AddressEntity addressEntity : contact.addressList) {
						ContentValues values =new ContentValues();
						values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
						values.put("data1", addressEntity.addressText);//联系人的地址
						values.put("data2", Integer.valueOf(2));
						data.add(values);
					}
				}
				if(contact.websitesList!=null){
					for (WebsitesEntity websitesEntity : contact.websitesList) {
						ContentValues values =new ContentValues();
						values.put("mimetype", "vnd.android.cursor.item/website");
						values.put("data1", websitesEntity.websitesText);
						values.put("data2", Integer.valueOf(5));
						data.add(values);
					}
				}

				if (contact.emailList != null) {
					for (EmailEntity emailEntity : contact.emailList) {
						ContentValues values =new ContentValues();
						values.put("mimetype", "vnd.android.cursor.item/email_v2");
						values.put("data1", emailEntity.emailText);
						values.put("data2", Integer.valueOf(2));
						data.add(values);
					}
				}
				//往data添加数据.
				intent.putParcelableArrayListExtra("data", data);
				context.startActivity(intent);
			}
		});

		mDialog.show();

	}

	/**
	 * Pairs a number with the action chosen for it in the sheet.
	 */
	public static class PhoneOption {
		public int option; // 1拨打电话2发短信
		public String phone;

	}

	private static void doAction(Context context, PhoneOption phoneOption) {
		// Any option other than 1 goes to SMS, not only 2.
		if (phoneOption.option == 1) { // 拨打电话
			callPhone(context, phoneOption.phone);
		} else{  //发短信
			sendSms(context,phoneOption.phone);
		}
	}

	/**
	 * 拨打电话（打开拨号界面）
	 */
	private static Boolean callPhone(Context context, String PhoneNumber) {

		Boolean isSucceed;
		try {
			// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
			// FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context, and false is
			// returned if startActivity throws, for example when no app handles the intent.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + PhoneNumber));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			isSucceed = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSucceed = false;
		}
		return isSucceed;


	}

	private static void sendSms(Context context, String phoneNumber) {
		// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the number;
		// FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context.
		Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIntent);
	}

	public static String saveToPic(String id,Bitmap bitmap) {
		// Writes the bitmap to <attachment dir>/<id> + ".jpg" and returns that path, or "" if
		// opening or writing the file fails; the stream is closed again in finally so it is
		// released on every path.
		String filename = SDCardUtil.getAttachmentDir()+"/"+id+".jpg";
		File createpic = new File(filename);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(createpic);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			filename = "";
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return filename;
	}

}
