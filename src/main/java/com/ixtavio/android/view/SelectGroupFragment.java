/*
 * Shows a searchable list of UserData entries drawn from a SelectGroupViewModel and returns the
 * adapter's selection as AtInfo values for a given style. onCreateView first fills the adapter
 * with whatever the view model already holds, then starts LoadUserAsyncTask. That task loads on a
 * worker thread, copies the result into allList and hands it to the adapter. Each edit in the
 * search box runs searchKeyword, which filters allList case-insensitively by pinyin or real name
 * and swaps the adapter's data. An empty box restores the full list.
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
import com.ixtavio.android.viewmodel.SelectGroupViewModel;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupFragment extends Fragment {
    View contentView;
    View searchBar;
    EditText searchEdit;
    private SelectGroupViewModel selectGroupViewModel;
    SelectUserAdapter adapter;
    private ListView listView;
    /**
     * Unfiltered result of the last load, which searchKeyword filters; until onPostExecute fills
     * it, every search yields an empty list.
     */
    private List<UserData> allList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.select_user_layout, container, false);
        listView = (ListView) contentView.findViewById(R.id.list);
        searchBar = contentView.findViewById(R.id.s_bar);
        searchEdit = (EditText) contentView.findViewById(R.id.search_button);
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
                // Runs after every edit, deletions included, so clearing the box falls through to
                // the full list.
                searchKeyword(s.toString());
            }
        });
        selectGroupViewModel = new SelectGroupViewModel(inflater.getContext());
        adapter = new SelectUserAdapter(inflater.getContext());
        // Shows any items already held before loading; the background task replaces them once it
        // finishes.
        adapter.setDataList(selectGroupViewModel.getItems());
        listView.setAdapter(adapter);
        // Started only after the adapter is attached, because onPostExecute writes into adapter.
        new LoadUserAsyncTask().execute();
        return contentView;
    }

    /**
     * Depends on adapter created in onCreateView, so it must not be called before the view exists.
     */
    public List<AtInfo> getSelectList(int style) {
        return adapter.getSelectList(style);
    }

    private void searchKeyword(String s) {
        if (!TextUtils.isEmpty(s)) {
            List<UserData> tempList = new ArrayList<>();
            // The keyword is lower-cased once so each comparison ignores case; for example "Li"
            // matches a realName "li wei" or a pinyin "LIWEI".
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
            adapter.setDataList(allList);
        }
    }

    /**
     * doInBackground runs loadData off the main thread; onPostExecute runs on the main thread,
     * where allList and the adapter may be touched.
     */
    class LoadUserAsyncTask extends AsyncTask<Integer, Integer, List<UserData>> {
        @Override
        protected void onPostExecute(List<UserData> userDatas) {
            super.onPostExecute(userDatas);
            // Cleared before adding so a repeated load replaces the earlier result rather than
            // appending to it.
            allList.clear();
            allList.addAll(userDatas);
            adapter.setDataList(userDatas);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected List<UserData> doInBackground(Integer... params) {
            selectGroupViewModel.loadData();
            return selectGroupViewModel.getItems();
        }
    }
}
