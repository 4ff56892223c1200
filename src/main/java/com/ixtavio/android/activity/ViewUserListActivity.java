/*
 * Shows a searchable colleague list with an alphabet index bar and a section header that stays
 * pinned at the top while scrolling. onCreate sets the layout, binds the views, registers with
 * EventBus and starts loadData. loadData's background task fetches users through UserViewModel
 * and, back on the main thread, stores them in allList and the adapter. The search box filters
 * allList into the adapter, and an empty query restores it. A RefreshHead event reloads
 * everything, while the scroll listener and the letter bar work on whatever rows the adapter
 * currently holds.
 */
package com.ixtavio.android.activity;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;
import com.ixtavio.android.BaseActivity;
import com.ixtavio.android.R;
import com.ixtavio.android.adapter.ViewUserAdapter;
import com.ixtavio.android.entity.RefreshHead;
import com.ixtavio.android.entity.UserData;
import com.ixtavio.android.slidemenu.widget.TitleBar;
import com.ixtavio.android.view.MyLetterListView;
import com.ixtavio.android.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

public class ViewUserListActivity extends BaseActivity {

    @InjectView(R.id.search_button)
    EditText searchEdit;
    @InjectView(R.id.s_bar)
    View searchBar;
    @InjectView(R.id.xListView)
    ListView xListView;
    @InjectView(R.id.MyLetterListView01)
    MyLetterListView MyLetterListView01;
    @InjectView(R.id.group)
    TextView group;

    private UserViewModel userViewModel;

    /**
     * Full unfiltered result of the last load; searchKeyword always filters from this copy rather
     * than from the adapter's rows.
     */
    private List<UserData> allList = new ArrayList<UserData>();

    private ViewUserAdapter adapter;
    /**
     * First visible row seen by the previous onScroll call, so the header text changes only when
     * that row changes.
     */
    int lastVisibleIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.view_user_list);
        setTitleBar(1, getString(R.string.title_menu), "同事", "新增");

        // Must follow setView, since the ids bound here only exist once the content view is in
        // place.
        ButterKnife.inject(this);
        // Paired with the unregister in onDestroy; RefreshHead events arrive through
        // onEventMainThread.
        EventBus.getDefault().register(this);

        userViewModel = new UserViewModel(this);

        initUI();
        loadData();
    }

    public void onEventMainThread(RefreshHead refreshHead) {
        loadData();
    }

    @Override
    protected void handleTitleBarEvent(TitleBar bar) {
        if (bar == TitleBar.LEFT) {
            backNav(true);
        } else if (bar == TitleBar.RIGHT) {
            backNav(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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

            // visibleItemCount:是当前能看见的列表项目个数
            // totaltemCount:是总共列表的项目个数
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header is updated whenever the list has rows. Until the first visible row
                // changes, it keeps the text set in onPostExecute.
                if (totalItemCount > 0) {
                    final int index = firstVisibleItem;//第一个可见列表项目的索引
                    int section = adapter.getSectionForPosition(index);

                    // Start of the following section; when the row just after the first visible
                    // one opens that section, the header is pushed up as the current section's
                    // last row scrolls out.
                    int nextSectionPosition = adapter.getPositionForSection(section + 1);
                    float titleY = view.getY();

                    if (lastVisibleIndex != firstVisibleItem) {
                        group.setText(adapter.getSectionName(section));
                    }

                    // At the top (row 0 is the collapsed refresh header) the header stays in place.
                    if (firstVisibleItem > 0 && firstVisibleItem + 1 == nextSectionPosition) {
                        View firstView = view.getChildAt(0);
                        int bottom = firstView.getBottom(); //获取第一个可见列表项目的底部坐标
                        //当第一个可见列表项目底部的距离小于title的高度则需滑动的距离titleY小于0
                        if (bottom < group.getHeight()) {
                            // Example: with a 40 px header and the first visible row's bottom at
                            // 25 px, titleY becomes -15, so the header slides 15 px up; once that
                            // bottom reaches 40 the header stays at the list's own Y.
                            titleY = (bottom - group.getHeight());
                        }
                    }
                    group.setY(titleY);

                    lastVisibleIndex = firstVisibleItem;
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Filters after every edit, so clearing the text brings back the full list.
                searchKeyword(s.toString());
            }
        });

        MyLetterListView01.setVisibility(View.VISIBLE);
        MyLetterListView01.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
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

    private void searchKeyword(String keyword){
        if (!TextUtils.isEmpty(keyword)){
            List<UserData> list = new ArrayList<>();
            // Both sides are lowercased, and a substring match anywhere in the pinyin spelling or
            // the real name counts; for example "li" matches pinyin "zhangli".
            String s1 = keyword.toLowerCase();
            for(int i=0; i<=allList.size()-1; i++){
                UserData item = allList.get(i);
                String fullspell = item.pinyin;
                String realName = item.realName;

                if (fullspell.toLowerCase().contains(s1) || realName.toLowerCase().contains(s1) || fullspell.toLowerCase().contains(s1)){
                    list.add(item);
                }
            }
            adapter.setDataList(list);
        }else{
            adapter.setDataList(allList);
        }
    }

    private void select(final String key){
        int len = key.length();
        String s1 = key.toLowerCase();

        // The # entry of the index bar jumps straight to the top of the list.
        if (!"#".equalsIgnoreCase(s1)){
            boolean find = false;
            int i=0;
            // Scans the adapter's current rows, which may be a search result, for the first pinyin
            // whose leading characters equal the key while ignoring case; rows with empty pinyin
            // are skipped.
            for (i = 0; i <= adapter.getCount()-1; i++){
                UserData userData = (UserData) adapter.getItem(i);
                String pinyin = userData.pinyin;
                if (!TextUtils.isEmpty(pinyin)){
                    String value = pinyin.substring(0, len);
                    if (value.equalsIgnoreCase(s1)){
                        find = true;
                        break;
                    }
                }
            }
            if (find){
                // The list position is the adapter index plus one, matching onScroll, where row 0
                // precedes the first user; for example, a match at adapter row 3 selects position
                // 4. With no match the list does not move.
                xListView.setSelection(i+1);
            }
        }else{
            xListView.setSelection(0);
        }
    }

    private void loadData(){
        new LoadUserAsyncTask().execute();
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

    class LoadUserAsyncTask extends AsyncTask<Integer, Integer, List<UserData>>{
        @Override
        protected List<UserData> doInBackground(Integer... params) {
            // Only this runs off the main thread; allList and the adapter are changed solely in
            // onPostExecute, on the main thread.
            userViewModel.loadData();

            return userViewModel.getItems();
        }

        @Override
        protected void onPostExecute(List<UserData> userDatas) {
            super.onPostExecute(userDatas);
            // allList is refilled in place, while the adapter receives the loaded list object
            // itself.
            allList.clear();
            allList.addAll(userDatas);
            adapter.setDataList(userDatas);
            adapter.notifyDataSetChanged();

            if (adapter.getCount() > 0){
                UserData userData = (UserData) adapter.getItem(0);
                if ( userData != null){
                    if (!TextUtils.isEmpty(userData.realName)) {
                        // The header starts as the first character of the first user's real name,
                        // and onScroll keeps it until the first visible row changes.
                        String groupName = userData.realName.substring(0, 1);
                        group.setText(groupName);
                    }
                }
            }
        }

    }

}
