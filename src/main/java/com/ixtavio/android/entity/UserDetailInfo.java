/*
 * One contact entry's type and text; Jackson skips unknown JSON properties when binding it.
 */
package com.ixtavio.android.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UserDetailInfo {
	public String contactInfoType;
	public String contactInfoText;
}
