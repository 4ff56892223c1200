/*
 * Holds one synced contact: name, company and lists of websites, addresses, phones and emails.
 * JSON properties without a matching field are skipped.
 */
package com.ixtavio.android.entity.contact;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 *
 *同步联系人
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact {
	public String name;
	public String company;
	public List<WebsitesEntity> websitesList;
	public List<AddressEntity> addressList;
	public List<PhoneEntity> phoneList;
	public List<EmailEntity> emailList;

}
