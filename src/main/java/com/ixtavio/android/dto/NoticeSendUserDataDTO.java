package com.ixtavio.android.dto;

/**
 * One receiver of a notice; receiverType is "GROUP" or "USER".
 */
public class NoticeSendUserDataDTO {
	private String msgSendId;
	private String receiverId;
	private String receiverName;
	private String receiverType;

	public String getMsgSendId() {
		return msgSendId;
	}

	public void setMsgSendId(String msgSendId) {
		this.msgSendId = msgSendId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}
}
