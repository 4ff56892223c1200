/*
 * Holds one synced contact address, its text and type, bound from JSON.
 */
package com.ixtavio.android.entity.contact;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 *
 *同步
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressEntity {
	public String addressText;
	public String addressType;
}
