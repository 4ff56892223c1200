/*
 * Sends an edited user record to the server's userUpdate endpoint and returns the outcome as a
 * Result. The request is built as for adding a user: a JSON body with encrypted fields is signed
 * with MD5 together with the ticket, wrapped in an envelope with send time, sid, ticket and
 * signature, and posted through HttpUtils. It differs in sending updatedat instead of createdat
 * and in how a blank password is handled.
 */
package com.ixtavio.android.api;

import android.content.Context;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.MobiEncrptionUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserEditAPI {

	private static final String TAG = "UserEditAPI";

	private Context context;

	public UserEditAPI(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Reply code "0000" gives success with the server message, and another code gives failure with
	 * that code. Any exception while building or posting gives failure with code "-1".
	 */
	public Result userEdit(String ticketId, UserEntity userEntity) {

		String opUrl = IxtaVioUtil.getUrlNew(context) + "/userUpdate";

		String sbodyData = "";

		Map<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("userid", userEntity.getUserid());
		bodyData.put("name", MobiEncrptionUtil.Encrypt(userEntity.getName()));
		// A password that StringUtil.isEmpty reports as empty is sent as an empty string and not
		// passed to Encrypt. Otherwise it is encrypted the same way as the name.
		if (!StringUtil.isEmpty(userEntity.getPassword())) {

			bodyData.put("password",
					MobiEncrptionUtil.Encrypt(userEntity.getPassword()));
		} else {
			bodyData.put("password", "");
		}

		bodyData.put("email", userEntity.getEmail());
		bodyData.put("realname", userEntity.getRealname());
		bodyData.put("updatedat", userEntity.getUpdatedat());
		bodyData.put("isDel", userEntity.getIsDel());
		bodyData.put("isAdmin", userEntity.getIsAdmin());
		bodyData.put("userFace", userEntity.getUserFace());
		bodyData.put("title", userEntity.getTitle());
		bodyData.put("photoUpdateDate", userEntity.getPhotoUpdateDate());
		bodyData.put("contactInfo", userEntity.getContactInfo());
		bodyData.put("workInfo", userEntity.getWorkInfo());

		// The signed string and the string placed in data are the same text, so HashMap key order
		// cannot make them differ.
		JSONObject json_newData = new JSONObject(bodyData);
		sbodyData = json_newData.toString();

		String sign = "";
		try {
			// If the digest throws, sign remains an empty string and the post still goes out.
			sign = Md5.md5("YOUR_SIGN_KEY" + "00001000000" + ticketId
					+ sbodyData);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Map<String, String> postData = new HashMap<String, String>();
		postData.put("sendTime", DateTimeUtil.format(new Date()));
		postData.put("sid", "00001000000");
		postData.put("ticketId", ticketId);
		postData.put("data", sbodyData);
		postData.put("sign", sign);

		try {
			JSONObject json_postData = new JSONObject(postData);
			String data = json_postData.toString();
			LogUtil.d(TAG, "操作员修改_Send");
			StringEntity stringEntity = new StringEntity(data, "UTF-8");
			ResResultDTO resResultDTO = HttpUtils
					.PostByHttpClientFromResResultDTO(context, opUrl,
							stringEntity);
			String code = resResultDTO.getCode();
			String msg = resResultDTO.getMsg();
			// Putting the constant first makes a null code fall to the failure branch instead of
			// throwing.
			if ("0000".equals(code)) {
				return Result.success(msg);
			} else {
				return Result.fail(msg, code);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result.fail("操作员修改", "-1");
	}
}
