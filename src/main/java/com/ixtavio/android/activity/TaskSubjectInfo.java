package com.ixtavio.android.activity;

/**
 * One row of the task-subject pickers (TaskSubjectActivity, DealTaskSubjectActivity): a contact,
 * company, deal or case by name, id, type and photo. It is TagsDataInfo's object under the
 * subject names: id and type are TagsDataInfo's objId and objType, partyFace is shared, and the
 * name is kept in subjectName (read directly by TaskSubjectActivity's comparator) and in ObjName.
 */
public class TaskSubjectInfo extends TagsDataInfo {

	public String subjectName;

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
		setObjName(subjectName);
	}

	public String getSubjectId() {
		return getObjId();
	}

	public void setSubjectId(String subjectId) {
		setObjId(subjectId);
	}

	public String getSubjectType() {
		return getObjType();
	}

	public void setSubjectType(String subjectType) {
		setObjType(subjectType);
	}
}
