/*
 * Holds one synced contact email, its text and type, bound from JSON.
 */
package com.ixtavio.android.entity.contact;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 *
 *同步
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailEntity {
	public String emailText;
	public String emailType;
}
