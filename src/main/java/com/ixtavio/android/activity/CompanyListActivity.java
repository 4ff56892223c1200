package com.ixtavio.android.activity;

/**
 * 公司列表：与联系人列表相同，只是 partytype 为 "company"（见 ContactListActivity）
 */
public class CompanyListActivity extends ContactListActivity {

	@Override
	protected String getPartyType() {
		return "company";
	}
}
