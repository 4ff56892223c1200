/*
 * Holds one contact's id, name, number, email and several JSON-encoded or free-text detail
 * strings, and lets them travel between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel move thirteen string fields in one fixed order, so the two must always
 * be edited together. isChecked is outside that sequence, so an instance rebuilt from a parcel has
 * it null.
 */
package com.ixtavio.android.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactInfo implements Parcelable {

	public String contactName;
	public String userNumber;
	/**
	 * Boxed, so it can be null. It is set only through the setter or by direct field access, never
	 * from a parcel.
	 */
	public Boolean isChecked;

	public String contactId;
	public String email;

	/**
	 * Unlike the five fields above, these start as empty strings rather than null, although the
	 * setters or a parcel can still replace them with null.
	 */
	public String userNumberJSON = "";
	public String emailJSON = "";
	public String mainDayJSON = "";
	public String background = "";
	public String addrJSON = "";
	public String imJSON = "";
	public String title = "";
	public String comapnyName = "";
	public String partyFace = "";

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public Boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserNumberJSON() {
		return userNumberJSON;
	}

	public void setUserNumberJSON(String userNumberJSON) {
		this.userNumberJSON = userNumberJSON;
	}

	public String getEmailJSON() {
		return emailJSON;
	}

	public void setEmailJSON(String emailJSON) {
		this.emailJSON = emailJSON;
	}

	@Override
	public int describeContents() {
		// Zero tells the framework that no flattened field holds a file descriptor.
		return 0;
	}

	/*
	 * save object in parcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format, and mainDayJSON comes after addrJSON here, not in
		// declaration order. createFromParcel must read in exactly this sequence, or every later
		// field shifts into the wrong slot.
		dest.writeString(contactId);
		dest.writeString(contactName);
		dest.writeString(userNumber);
		dest.writeString(email);
		dest.writeString(userNumberJSON);
		dest.writeString(emailJSON);
		dest.writeString(background);
		dest.writeString(addrJSON);
		dest.writeString(mainDayJSON);
		dest.writeString(imJSON);
		dest.writeString(comapnyName);
		dest.writeString(title);
		dest.writeString(partyFace);
	}

	public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
		@Override
		public ContactInfo createFromParcel(Parcel source) {
			// Starts from the no-argument object, so every field first takes its declared default
			// and is then overwritten by whatever the parcel holds, null included.
			ContactInfo c = new ContactInfo();
			c.contactId = source.readString();
			c.contactName = source.readString();
			c.userNumber = source.readString();
			c.email = source.readString();
			c.userNumberJSON = source.readString();
			c.emailJSON = source.readString();
			c.background = source.readString();
			c.addrJSON = source.readString();
			c.mainDayJSON = source.readString();
			c.imJSON = source.readString();
			c.comapnyName = source.readString();
			c.title = source.readString();
			c.partyFace = source.readString();
			return c;
		}

		@Override
		public ContactInfo[] newArray(int size) {
			// Returns an array of nulls of the requested length, which the framework uses when
			// unparcelling arrays of this type.
			return new ContactInfo[size];
		}
	};

	public String getMainDayJSON() {
		return mainDayJSON;
	}

	public void setMainDayJSON(String mainDayJSON) {
		this.mainDayJSON = mainDayJSON;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getAddrJSON() {
		return addrJSON;
	}

	public void setAddrJSON(String addrJSON) {
		this.addrJSON = addrJSON;
	}

	public String getImJSON() {
		return imJSON;
	}

	public void setImJSON(String imJSON) {
		this.imJSON = imJSON;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComapnyName() {
		return comapnyName;
	}

	public void setComapnyName(String comapnyName) {
		this.comapnyName = comapnyName;
	}

	public String getPartyFace() {
		return partyFace;
	}

	public void setPartyFace(String partyFace) {
		this.partyFace = partyFace;
	}
}
