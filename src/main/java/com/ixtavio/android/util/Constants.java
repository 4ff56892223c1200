package com.ixtavio.android.util;

import com.ixtavio.android.BuildConfig;

/**
 * Preference keys (all kept in the one file PREF) and Intent extra keys. Every key holds an
 * underscore, so none can equal a login name (lowercase letters and digits), which DeviceRegSyncAPI
 * also stores as a key in PREF.
 */
public class Constants {

	public static final boolean debug = BuildConfig.DEBUG;

	// 配置文件名
	public static final String PREF = "ixtavio_prefs";

	// Intent参数
	public static final String BUNDLE_KEY_REMIND = "bundle_key_remind";
	// RemindActivity reads it back with the literal "position".
	public static final String BUNDLE_KEY_REMIND_POSTION = "position";

	// 登录信息
	public static final String PREF_TICKETID = "pref_ticketid";
	public static final String PREF_USERNAME = "pref_username";
	public static final String PREF_PWD = "pref_pwd";
	public static final String PREF_USERNAMEOLD = "pref_usernameold";
	public static final String PREF_IS_COMMON_SYNC = "pref_is_common_sync";
	public static final String PREF_PRIVATE_HOST = "pref_private_host";
	public static final String PREF_PRIVATE_HOST_OLD = "pref_private_host_old";
	public static final String PREF_PRIVATE_HOST_SELECT = "pref_private_host_select";
	public static final String PREF_IS_SHORTCUT_CREATED = "pref_is_shortcut_created";
	public static final String PREF_IS__AUTOCREATE_SHORTCUT = "pref_is__autocreate_shortcut";

	// 本地密码
	public static final String PREF_LOCAL_PWD_SETLOCPWD = "pref_local_pwd_setlocpwd";
	public static final String PREF_LOCAL_PWD_LOCPWD = "pref_local_pwd_locpwd";
	public static final String PREF_LOCAL_PWD_ISBACKGROUND = "pref_local_pwd_isbackground";
	public static final String PREF_TASK_ISFROMPUSH = "pref_task_isfrompush";

	// 设置
	public static final String PREF_WIFI_AUTO = "pref_wifi_auto";
	public static final String PREF_NO_WIFI_AUTO = "pref_no_wifi_auto";
	public static final String PREF_SETTING_RECEIVE_PHONE = "pref_setting_receive_phone";
	public static final String PREF_SETTING_RECEIVE_SMS = "pref_setting_receive_sms";
	public static final String PREF_SETTING_SEND_SMS = "pref_setting_send_sms";
	public static final String CALL_STATE_OFFHOOK = "call_state_offhook";

	// 来电去电
	public static final String PREF_CALL_OUT_PHONE = "pref_call_out_phone";
	public static final String PREF_CALL_IN_PHONE = "pref_call_in_phone";
	public static final String PREF_IS_CALL_OUT_PHONE = "pref_is_call_out_phone";
	public static final String PREF_CALL_STATE_OLD = "pref_call_state_old";

	// 公司编辑草稿
	public static final String PREF_COMPANY_SAVE = "pref_company_save";
	public static final String PREF_COMPANY_PARTY_ID = "pref_company_party_id";
	public static final String PREF_COMPANY_PARTY_TYPE = "pref_company_party_type";
	public static final String PREF_COMPANY_NAME = "pref_company_name";
	public static final String PREF_COMPANY_SORT_KEY = "pref_company_sort_key";
	public static final String PREF_COMPANY_PHONE = "pref_company_phone";
	public static final String PREF_COMPANY_ADDRESS = "pref_company_address";
	public static final String PREF_COMPANY_WEB_SITES = "pref_company_web_sites";
	public static final String PREF_COMPANY_MAINDAY = "pref_company_mainday";
	public static final String PREF_COMPANY_BACKGROUND = "pref_company_background";
	public static final String PREF_COMPANY_VISIBLETO = "pref_company_visibleto";
	public static final String PREF_COMPANY_OWNER_ID = "pref_company_owner_id";

	// 同步时间（本地 / 服务器）
	public static final String PREF_CASE_SYNCTIME = "pref_case_synctime";
	public static final String PREF_CASE_SYNCTIME_SERVICE = "pref_case_synctime_service";
	public static final String PREF_CATEGORY_SYNCTIME = "pref_category_synctime";
	public static final String PREF_CATEGORY_SYNCTIME_SERVICE = "pref_category_synctime_service";
	public static final String PREF_COMMENT_SYNCTIME = "pref_comment_synctime";
	public static final String PREF_COMMENT_SYNCTIME_SERVICE = "pref_comment_synctime_service";
	public static final String PREF_DEAL_SYNCTIME = "pref_deal_synctime";
	public static final String PREF_DEAL_SYNCTIME_SERVICE = "pref_deal_synctime_service";
	public static final String PREF_NOTE_SYNCTIME = "pref_note_synctime";
	public static final String PREF_NOTE_SYNCTIME_SERVICE = "pref_note_synctime_service";
	public static final String PREF_NOTICEINFO_SYNCTIME = "pref_noticeinfo_synctime";
	public static final String PREF_NOTICEINFO_SYNCTIME_SERVICE = "pref_noticeinfo_synctime_service";
	public static final String PREF_NOTICERECEIVE_SYNCTIME = "pref_noticereceive_synctime";
	public static final String PREF_NOTICERECEIVE_SYNCTIME_SERVICE = "pref_noticereceive_synctime_service";
	public static final String PREF_PRODUCT_SYNCTIME = "pref_product_synctime";
	public static final String PREF_PRODUCT_SYNCTIME_SERVICE = "pref_product_synctime_service";
	public static final String PREF_TAGS_SYNCTIME = "pref_tags_synctime";
	public static final String PREF_TAGS_SYNCTIME_SERVICE = "pref_tags_synctime_service";
	public static final String PREF_TASK_COMMENT_SYNCTIME = "pref_task_comment_synctime";
	public static final String PREF_TASK_COMMENT_SYNCTIME_SERVICE = "pref_task_comment_synctime_service";
	public static final String PREF_USERPHOTO_SYNCTIME = "pref_userphoto_synctime";
	public static final String PREF_USERPHOTO_SYNCTIME_SERVICE = "pref_userphoto_synctime_service";
	public static final String PREF_GROUPS_USERS_SYNCTIME = "pref_groups_users_synctime";
	public static final String PREF_FILE_DELETE_SYNCTIME = "pref_file_delete_synctime";
	public static final String PREF_FILE_SYNCTIME = "pref_file_synctime";
	public static final String PREF_FILE_VIEW_SYNCTIME = "pref_file_view_synctime";
	public static final String PREF_TASK_SYNCTIME = "pref_task_synctime";
	public static final String PREF_TASK_SYNCTIME_SERVICE = "pref_task_synctime_service";
	public static final String PREF_ACTION_SYNCTIME = "pref_action_synctime";
	public static final String PREF_ACTION_SYNCTIME_SERVICE = "pref_action_synctime_service";
	public static final String PREF_COMPANY_SYNCTIME = "pref_company_synctime";
	public static final String PREF_COMPANY_SYNCTIME_SERVICE = "pref_company_synctime_service";
	public static final String PREF_PHOTO_SYNCTIME = "pref_photo_synctime";
	public static final String PREF_PHOTO_SYNCTIME_SERVICE = "pref_photo_synctime_service";
	public static final String PREF_USER_SYNCTIME = "pref_user_synctime";
	public static final String PREF_USER_SYNCTIME_SERVICE = "pref_user_synctime_service";
	public static final String PREF_GROUP_SYNCTIME = "pref_group_synctime";
	public static final String PREF_GROUP_SYNCTIME_SERVICE = "pref_group_synctime_service";

}
