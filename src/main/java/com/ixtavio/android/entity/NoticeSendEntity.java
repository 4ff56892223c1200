package com.ixtavio.android.entity;

/**
 * Body of the noticeSend request (api/NoticeSendAPI), serialised whole by Jackson through its
 * getters: a note, comment or task comment with @-mentions, plus the notice id, type and
 * receivers. A note fills the subject, note-type, dueat, commentcount and visibleto fields; a
 * comment or task comment fills parentid. It has no table of its own.
 */
public class NoticeSendEntity {

	// the note, comment or task comment id
	private String noticeId = "";

	// "NOTE", "COMMENT" or "TASKSCOMMENT"
	private String noticeType = "";

	// JSON text of the List<NoticeSendUserDataDTO> of receivers
	private String noticeUser = "";

	private String attachment = "";

	private String body = "";

	private int commentcount = 0;

	private String createdat = "";

	private String dueat = "";

	private int isLocation = 0;

	private String latitude = "";

	private String longitude = "";

	private String placeMark = "";

	private String noteTypeId = "";

	private String noteTypeName = "";

	private String ownerid = "";

	private String ownerName = "";

	private String parentid = "";

	private String subjectface = "";

	private String subjectid = "";

	private String subjectname = "";

	private String subjecttype = "";

	private String visibleto = "";

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getNoticeUser() {
		return noticeUser;
	}

	public void setNoticeUser(String noticeUser) {
		this.noticeUser = noticeUser;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public String getCreatedat() {
		return createdat;
	}

	public void setCreatedat(String createdat) {
		this.createdat = createdat;
	}

	public String getDueat() {
		return dueat;
	}

	public void setDueat(String dueat) {
		this.dueat = dueat;
	}

	public int getIsLocation() {
		return isLocation;
	}

	public void setIsLocation(int isLocation) {
		this.isLocation = isLocation;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPlaceMark() {
		return placeMark;
	}

	public void setPlaceMark(String placeMark) {
		this.placeMark = placeMark;
	}

	public String getNoteTypeId() {
		return noteTypeId;
	}

	public void setNoteTypeId(String noteTypeId) {
		this.noteTypeId = noteTypeId;
	}

	public String getNoteTypeName() {
		return noteTypeName;
	}

	public void setNoteTypeName(String noteTypeName) {
		this.noteTypeName = noteTypeName;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getSubjectface() {
		return subjectface;
	}

	public void setSubjectface(String subjectface) {
		this.subjectface = subjectface;
	}

	public String getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(String subjectid) {
		this.subjectid = subjectid;
	}

	public String getSubjectname() {
		return subjectname;
	}

	public void setSubjectname(String subjectname) {
		this.subjectname = subjectname;
	}

	public String getSubjecttype() {
		return subjecttype;
	}

	public void setSubjecttype(String subjecttype) {
		this.subjecttype = subjecttype;
	}

	public String getVisibleto() {
		return visibleto;
	}

	public void setVisibleto(String visibleto) {
		this.visibleto = visibleto;
	}
}
