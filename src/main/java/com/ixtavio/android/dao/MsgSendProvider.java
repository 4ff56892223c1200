package com.ixtavio.android.dao;

import com.ixtavio.android.entity.MsgSendEntity;

/**
 * Receivers of @-mentions, table "msg_send".
 */
public class MsgSendProvider extends TableProvider {

	public MsgSendProvider() {
		super(MsgSendEntity.CONTENT_URI, "msg_send", MsgSendEntity.DEFAULT_SORT_ORDER);
	}
}
