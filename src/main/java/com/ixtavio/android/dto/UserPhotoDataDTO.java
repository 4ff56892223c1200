package com.ixtavio.android.dto;

/**
 * A user's photo as sent and received: content is the Base64 of the image, name its file name
 * under the attachment directory.
 */
public class UserPhotoDataDTO {
	private String userId;
	private String name;
	private String content;
	private String photoUpdateDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhotoUpdateDate() {
		return photoUpdateDate;
	}

	public void setPhotoUpdateDate(String photoUpdateDate) {
		this.photoUpdateDate = photoUpdateDate;
	}
}
