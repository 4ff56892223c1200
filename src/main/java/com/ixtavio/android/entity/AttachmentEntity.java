package com.ixtavio.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attachment picked for a note, comment or task comment (the editors' selectFileList,
 * handed to AttachmentListActivity as the "selectFiles" extra). fileUri is the local file;
 * fileId is the stored filePath of an attachment already on the server; isFromEdit "1" marks an
 * attachment loaded from the stored record; photoSource "camera" marks a photo just taken.
 * Not the same as AttachmentData, which is the Jackson view of the stored attachment JSON.
 */
public class AttachmentEntity implements Parcelable {

	private String fileUri = "";

	private String fileId = "";

	private String fileExt = "";

	private String isSuccess = "";

	private String isFromEdit = "";

	private String photoSource = "";

	public String getFileUri() {
		return fileUri;
	}

	public void setFileUri(String fileUri) {
		this.fileUri = fileUri;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getIsFromEdit() {
		return isFromEdit;
	}

	public void setIsFromEdit(String isFromEdit) {
		this.isFromEdit = isFromEdit;
	}

	public String getPhotoSource() {
		return photoSource;
	}

	public void setPhotoSource(String photoSource) {
		this.photoSource = photoSource;
	}

	public static final Creator<AttachmentEntity> CREATOR = new Creator<AttachmentEntity>() {

		// Read in the order writeToParcel writes.
		public AttachmentEntity createFromParcel(Parcel source) {
			AttachmentEntity a = new AttachmentEntity();
			a.fileUri = source.readString();
			a.fileId = source.readString();
			a.fileExt = source.readString();
			a.isSuccess = source.readString();
			a.isFromEdit = source.readString();
			a.photoSource = source.readString();
			return a;
		}

		public AttachmentEntity[] newArray(int size) {
			return new AttachmentEntity[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileUri);
		dest.writeString(fileId);
		dest.writeString(fileExt);
		dest.writeString(isSuccess);
		dest.writeString(isFromEdit);
		dest.writeString(photoSource);
	}
}
