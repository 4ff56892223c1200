/*
 * Shows a two-tab picker, one tab for users and one for groups, for choosing who to @-mention, and
 * returns the chosen AtInfo entries to the caller. onCreate connects TabPageIndicatorAdapter to
 * the pager and the tab strip, keeps the selected page in currPage, and sets up the header
 * buttons. The done button asks only the current page's fragment for its selection, through
 * getSelectList, and returns it with RESULT_OK. The back button finishes without setting a result.
 * The adapter creates both fragments lazily and caches them in activity fields, which is where
 * getSelectList reads them.
 */
package com.ixtavio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.AtInfo;
import com.ixtavio.android.view.SelectGroupFragment;
import com.ixtavio.android.view.SelectUserFragment;
import com.ixtavio.android.view.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SelectAtActivity extends FragmentActivity {

    public final static int SELECT_AT = 9999;

    @InjectView(R.id.header_title)
    TextView headerTitle;
    @InjectView(R.id.pager)
    ViewPager pager;
    @InjectView(R.id.task_down_icon)
    ImageView taskDownIcon;
    @InjectView(R.id.header_left_btn)
    Button headerLeftBtn;
    @InjectView(R.id.header_right_btn)
    Button headerRightBtn;
    @InjectView(R.id.tab)
    TabPageIndicator tab;

    /**
     * Index of the page last reported by onPageSelected. It starts at 0, so the user tab is read
     * if the page never changed.
     */
    private int currPage;
    /**
     * Both fragment fields stay null until the adapter first creates or restores that page.
     */
    private SelectUserFragment selectUserFragment;
    private SelectGroupFragment selectGroupFragment;
    /**
     * One title per page. Its length also sets the adapter's page count, which is 2.
     */
    private final static String[] TITLE = new String[]{"选同事", "选组"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_at_layout);
        ButterKnife.inject(this);
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        tab.setViewPager(pager);
        // Only page selection matters here: the index is saved so the done button knows which
        // fragment to read. The scroll callbacks are left empty.
        tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currPage = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        headerLeftBtn.setText("返回");
        headerLeftBtn.setVisibility(View.VISIBLE);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SelectAtActivity.this.finish();
            }
        });
        headerRightBtn.setText("完成");
        headerRightBtn.setVisibility(View.VISIBLE);
        headerRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The result comes from the visible tab only, so selections on the other tab are
                // not part of it.
                ArrayList<AtInfo> selectList = getSelectList();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // ArrayList is Serializable, so the whole list goes under the key "data", and the
                // caller must read it with that key.
                bundle.putSerializable("data", selectList);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                SelectAtActivity.this.finish();
            }
        });
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText("@范围");
    }

    /**
     * Always returns a new list, never null. On page 0 it copies the user fragment's selection
     * (argument 2), on page 1 the group fragment's (argument 1), and a null from either leaves the
     * list empty. Example: on the group tab with two groups ticked, the result holds those two
     * AtInfo entries.
     */
    private ArrayList<AtInfo> getSelectList() {
        ArrayList<AtInfo> list = new ArrayList<AtInfo>();
        List<AtInfo> l = null;
        if (currPage == 0)
            l = selectUserFragment.getSelectList(AtInfo.STYLE_USER);
        else if (currPage == 1)
            l = selectGroupFragment.getSelectList(AtInfo.STYLE_GROUP);
        if (l != null) {
            list.addAll(l);
        }
        return list;
    }

    /**
     * Two-page adapter whose getItem hands out the cached fragments, so the pages shown are the
     * same objects getSelectList queries.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 0 is the user tab and every other position is the group tab. Each fragment
            // is created once and then reused.
            if (position == 0) {
                if (selectUserFragment == null)
                    selectUserFragment = new SelectUserFragment();
                fragment = selectUserFragment;
            } else {
                if (selectGroupFragment == null)
                    selectGroupFragment = new SelectGroupFragment();
                fragment = selectGroupFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0)
                selectUserFragment = (SelectUserFragment) item;
            else
                selectGroupFragment = (SelectGroupFragment) item;
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any index within the two titles. For example, position 3 gives
            // TITLE[1].
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }
}
