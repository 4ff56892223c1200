/*
 * Shows the user's colleagues in a searchable, letter-indexed list with a floating section header.
 * onCreate injects the views, wires the listeners in initUI, then starts an AsyncTask that loads
 * users through UserViewModel off the main thread. Typing filters allList into shownList by pinyin
 * or real name. Touching a letter in the side index jumps to the first entry of shownList whose
 * pinyin starts with it. Tapping a row opens the detail screen with that user's id.
 */
package com.ixtavio.android.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.adapter.ViewUserAdapter;
import com.ixtavio.android.entity.UserData;
import com.ixtavio.android.slidemenu.widget.TitleBar;
import com.ixtavio.android.view.MyLetterListView;
import com.ixtavio.android.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事
 * 
 * */
public class WorkMateListActivity extends BaseActivity {
	@InjectView(R.id.xListView)
	ListView xListView;
	private ViewUserAdapter adapter;
	private UserViewModel userViewModel;
	/**
	 * Holds the first visible position from the previous onScroll, so the header text is only
	 * reset when the top row changes.
	 */
	int lastVisibleIndex;
	int lastSelectIndex = 0;
	@InjectView(R.id.MyLetterListView01)
	MyLetterListView MyLetterListView01;
	@InjectView(R.id.s_bar)
	View searchBar;
	private List<UserData> allList = new ArrayList<UserData>();
	/**
	 * Starts as the same list as allList and is swapped for a filtered copy while a search is
	 * active; select reads only this list, so letter jumps follow the current filter.
	 */
	private List<UserData> shownList = allList;
	@InjectView(R.id.group)
	TextView group;

	@InjectView(R.id.search_button)
	EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.view_user_list);
		setTitleBar(1, this.getString(R.string.title_menu),"同事","新增");
		// Must run after the layout is set and before initUI, which uses the injected views at
		// once.
		ButterKnife.inject(this);
		userViewModel = new UserViewModel(this);
		initUI();
		loadData();
	}

	@Override
	protected void handleTitleBarEvent(TitleBar btn) {
		if (btn == TitleBar.LEFT) {
			backNav(true);
		}	
		else if(btn == TitleBar.RIGHT){
			
			backNav(false);
		}
	}
	private void initUI() {
		searchBar.setVisibility(View.VISIBLE);
		setRightButtonVisible(View.INVISIBLE);

		adapter = new ViewUserAdapter(this);
		xListView.setAdapter(adapter);
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int firstItem = firstVisibleItem;
				// At position 0 the floating header shows the first section at its resting place.
				if (firstItem <= 0) {
					group.setText(adapter.getSectionName(0));
					group.setY(view.getY());
					lastVisibleIndex = firstItem;
					return;
				}

				// Finds the section holding the top row and the position where the following
				// section begins, so the header can be pushed off by the next one.
				int sectionForPosition = adapter
						.getSectionForPosition(firstItem);
				int sectionForPositionFirstItem = adapter
						.getPositionForSection(sectionForPosition + 1);
				
				float tempY=view.getY();
				// The text changes only when the top row differs from the last callback, not on
				// every scroll step within one row.
				if (lastVisibleIndex != firstItem) {
					group.setText(adapter.getSectionName(sectionForPosition));
				}

				// Push the floating section header up as the next section reaches it
				if (firstItem + 1==sectionForPositionFirstItem) {
					View view2 = view.getChildAt(0);
					int bottom = view2.getBottom();
					// With a 40 px header and the top row ending at 25 px, tempY becomes 25 - 40 =
					// -15 instead of the list's own y, so the header slides up with the row.
					if (bottom < group.getHeight()) {
						tempY = bottom - group.getHeight();
					}
				}
				group.setY(tempY);
				lastVisibleIndex = firstItem;
			}
		});
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null item opens nothing.
				UserData tmpItem = (UserData) parent.getAdapter().getItem(
						position);
				if (tmpItem != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("userId", tmpItem.userId);
					intent.putExtras(bundle);
					intent.setClass(WorkMateListActivity.this,
							WorkMateDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit refilters from allList, so clearing the field restores the full list.
				searchKeyword(s.toString());
			}
		});
		MyLetterListView01.setVisibility(View.VISIBLE);
		MyLetterListView01
				.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						select(s);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void searchKeyword(String keyword) {
		// An empty keyword shows everyone. Otherwise a user matches when its pinyin or real name
		// contains the keyword, ignoring case: "li" matches both pinyin "lisi" and "wangli".
		if (!TextUtils.isEmpty(keyword)) {
			List<UserData> dataList = new ArrayList<UserData>();
			keyword = keyword.toLowerCase();
			for (int i = 0; i <= allList.size() - 1; i++) {
				UserData tmpItem = allList.get(i);
				String pinyin = tmpItem.pinyin;
				String name = tmpItem.realName;
				if (pinyin.toLowerCase().contains(keyword)
						|| name.toLowerCase().contains(keyword)
						|| pinyin.toLowerCase().contains(keyword)) {
					dataList.add(tmpItem);
				}
			}
			adapter.setDataList(dataList);
			shownList = dataList;
		} else {
			adapter.setDataList(allList);
			shownList = allList;
		}
		// The header is reset to the first section of whichever list the adapter now holds.
		group.setText(adapter.getSectionName(0));
	}

	private void select(String keyword) {
		int len = keyword.length();
		boolean isFind = false;
		keyword = keyword.toLowerCase();
		// "#" jumps to the top without searching.
		if ("#".equalsIgnoreCase(keyword)) {
			xListView.setSelection(0);
			return;
		}
		int i;
		// Stops at the first user whose pinyin starts with the touched letter; when no user
		// matches, the selection is left unchanged.
		for (i = 0; i <= shownList.size() - 1; i++) {
			UserData tmpItem = shownList.get(i);
			String pinyin = tmpItem.pinyin;
			if (!TextUtils.isEmpty(pinyin)) {
				String prefix = pinyin.substring(0, len);
				if (prefix.equalsIgnoreCase(keyword)) {
					isFind = true;
					break;
				}
			}
		}
		if (isFind) {
			xListView.setSelection(i + 1);
		}
	}

	private void loadData() {
		new LoadUserAsyncTask().execute();
	}

	/**
	 * onPostExecute runs on the main thread, so it can update the adapter and the header.
	 */
	class LoadUserAsyncTask extends AsyncTask<Integer, Integer, List<UserData>> {

		@Override
		protected void onPostExecute(List<UserData> result) {
			super.onPostExecute(result);
			// allList is filled in place, keeping the object shownList may point to current.
			// shownList is then reset to the full list, which drops any active filter.
			allList.clear();
			allList.addAll(result);
			adapter.setDataList(result);
			shownList = allList;
			adapter.notifyDataSetChanged();
			// The header is set only when the list is non-empty and its first user has a real
			// name.
			if (adapter.getCount() > 0) {
				UserData tmpItem = (UserData) adapter.getItem(0);
				if (tmpItem != null
						&& !TextUtils.isEmpty(tmpItem.realName) ) {
					String name = tmpItem.realName;
					// The initial header shows the first section's letter, before any scroll has set
					// a section name.
					String groupName = adapter.getSectionName(0);
					group.setText(groupName);
				}
			}
		}

		@Override
		protected List<UserData> doInBackground(Integer... params) {
			// Runs on a background thread; getItems is read only after loadData returns.
			userViewModel.loadData();
			return userViewModel.getItems();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
