/*
 * Parcelable carrier for one tagged object: its name, id, type and a partyFace string, passed
 * between activities. writeToParcel and CREATOR.createFromParcel must handle the four strings in
 * the same order. isChecked is not parceled, so it is null on the receiving side.
 */
package com.ixtavio.android.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class TagsDataInfo implements Parcelable {

	/**
	 * Boxed Boolean left null until set; it is never written to a parcel.
	 */
	public Boolean isChecked;
	public String ObjName;
	public String objId;
	public String objType;
	public String partyFace="";
	 
	
	 
	public Boolean getIsChecked() {
		return isChecked;
	}
	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getObjName() {
		return ObjName;
	}
	public void setObjName(String objName) {
		ObjName = objName;
	}
	public String getObjId() {
		return objId;
	}
	public void setObjId(String objId) {
		this.objId = objId;
	}
	 
	public String getObjType() {
		return objType;
	}
	public void setObjType(String objType) {
		this.objType = objType;
	}
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other shifts every value into the wrong field.
	 */
	public static final Creator<TagsDataInfo> CREATOR = new Creator<TagsDataInfo>() {

		
		public TagsDataInfo createFromParcel(Parcel source) {
			TagsDataInfo c = new TagsDataInfo();
			c.ObjName = source.readString();
			c.objId = source.readString();
			c.objType = source.readString();
			c.partyFace=source.readString();
			return c;
		}

		
		public TagsDataInfo[] newArray(int size) {
			return new TagsDataInfo[size];
		}

	};

	/**
	 * 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	
	/**
	 * 将类的数据写入外部提供的Parcel中
	 * 
	 * @param dest  对象被写入的Parcel
	 * @param wirteFlags 对象如何被写入的附加值，有0或1（Parcelable.PARCELABLE_WRITE_RETURN_VALUE为1）
	 */
	@Override
	public void writeToParcel(Parcel dest, int wirteFlags)
	{
		// Order ObjName, objId, objType, partyFace must match createFromParcel.
		dest.writeString(ObjName);
		dest.writeString(objId);
		dest.writeString(objType);
		dest.writeString(partyFace);
	}

	public String getPartyFace() {
		return partyFace;
	}
	public void setPartyFace(String partyFace) {
		this.partyFace = partyFace;
	}
	
	
}
