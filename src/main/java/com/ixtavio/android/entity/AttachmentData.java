/*
 * Jackson-mapped attachment record that skips unknown JSON properties and keeps the success flag
 * as a string.
 */
package com.ixtavio.android.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachmentData {

	public String objectId;
	public String fileName;
	public String fileExt;
	public String filePath;
	public String localPath;
	public int index;
	public String isSuccess;
}
