/*
 * Shows a searchable list of UserData entries loaded through a UserViewModel and returns the
 * adapter's selection as AtInfo values for a given style. onCreateView shows the view model's
 * current items at once, then LoadUserAsyncTask reloads them off the main thread and stores the
 * result in allList. Typing in the search box filters allList by pinyin or real name, ignoring
 * case, and an empty box brings back everything.
 */
package com.ixtavio.android.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtavio.android.R;
import com.ixtavio.android.adapter.SelectUserAdapter;
import com.ixtavio.android.entity.AtInfo;
import com.ixtavio.android.entity.UserData;
import com.ixtavio.android.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

public class SelectUserFragment extends Fragment {
    View contentView;
    View searchBar;
    EditText searchEdit;
    private ListView listView;
    private UserViewModel userViewModel;
    SelectUserAdapter adapter;
    /**
     * Holds the last loaded list unfiltered; searches always read from here, never from the
     * adapter's current, possibly filtered, data.
     */
    private List<UserData> allList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.select_user_layout, container, false);
        listView = (ListView) contentView.findViewById(R.id.list);
        userViewModel = new UserViewModel(inflater.getContext());
        searchBar = contentView.findViewById(R.id.s_bar);
        searchEdit = (EditText) contentView.findViewById(R.id.search_button);
        // The search bar is visible by default in this layout, so it is switched on explicitly.
        searchBar.setVisibility(View.VISIBLE);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change, so each keystroke re-filters from the full list rather
                // than narrowing the previous result.
                searchKeyword(s.toString());
            }
        });
        adapter = new SelectUserAdapter(inflater.getContext());
        adapter.setDataList(userViewModel.getItems());
        listView.setAdapter(adapter);
        // Launched after setAdapter because the completion callback updates adapter.
        new LoadUserAsyncTask().execute();
        return contentView;
    }

    private void searchKeyword(String s) {
        if (!TextUtils.isEmpty(s)) {
            List<UserData> tempList = new ArrayList<>();
            // Both sides are lower-cased, so "WANG" matches a realName "Wang Fang".
            s = s.toLowerCase();
            for (int i = 0; i <= allList.size() - 1; i++) {
                UserData item = allList.get(i);
                String pinyin = item.pinyin;
                String name = item.realName;
                if (pinyin.toLowerCase().contains(s) || name.toLowerCase().contains(s) ||
                        pinyin.toLowerCase().contains(s)) {
                    tempList.add(item);
                }
            }
            adapter.setDataList(tempList);
        } else {
            // An empty keyword shows the full loaded list again.
            adapter.setDataList(allList);
        }
    }

    /**
     * Valid only after onCreateView has created adapter.
     */
    public List<AtInfo> getSelectList(int style) {
        return adapter.getSelectList(style);
    }

    /**
     * Loading runs in doInBackground on a worker thread; the UI update in onPostExecute runs on
     * the main thread.
     */
    class LoadUserAsyncTask extends AsyncTask<Integer, Integer, List<UserData>> {
        @Override
        protected void onPostExecute(List<UserData> userDatas) {
            super.onPostExecute(userDatas);
            // Clearing first keeps a second load from duplicating entries.
            allList.clear();
            allList.addAll(userDatas);
            adapter.setDataList(userDatas);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected List<UserData> doInBackground(Integer... params) {
            userViewModel.loadData();
            return userViewModel.getItems();
        }
    }
}
