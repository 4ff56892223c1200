/*
 * Shows a screen of six option groups (sync, status, category, tags, time and owner) for editing a
 * case-list filter, and hands the edited filter back to the calling screen. onCreate first reads
 * any CaseFilterParameter passed in the intent. initView then builds one OptionFilter list per
 * group, checks the entries that match the incoming values, and binds each list to its
 * FilterOptionView; the category, tag and owner entries come from content-provider queries. The
 * lists are kept in fields, so the views, save() and resetData() all work on the same checked
 * flags. save() turns the checked entries back into a new CaseFilterParameter, mapping each "all"
 * entry to null except for status, and returns it with RESULT_OK.
 */
package com.ixtavio.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.entity.CaseFilterParameter;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.view.FilterOptionView;

import java.util.ArrayList;

public class CaseListFilterActivity extends ShowLocalPwdBaseActivity implements View.OnClickListener {

    private static final String TAG = "CaseListFilterActivity";
    private TextView mTvTitle = null;
    private Button mBtnLeft = null;
    private Button mBtnRight = null;
    private Button mBtnReset = null;
    private Button mBtnBottomRight = null;

    /**
     * Filter received from the caller. It stays null when the intent has no extras, and initView
     * then treats every group as having no incoming value.
     */
    private CaseFilterParameter mCaseFilterParameter = null;

    /**
     * Option groups bound in initView. save() reads their data lists and resetData() rebuilds
     * them; fovTag is the only group on which setSingle(true) is never called.
     */
    private FilterOptionView fovTag = null;
    private FilterOptionView fovTime = null;
    private FilterOptionView fovOwner = null;

    private FilterOptionView fovCategory = null;
    private FilterOptionView fovStatus = null;
    private FilterOptionView fovSync = null;

    /**
     * Values copied from mCaseFilterParameter; null means no value came in, which selects each
     * group's default entry. save() uses its own locals with the same names, not these fields.
     */
    ArrayList<String> tag = null;
    String time = null;
    String owner = null;

    String status = null;
    String category = null;
    String sync = null;

    /**
     * Lists handed to the views. They are kept as fields so resetData() can rewrite the checked
     * flags on the same objects and rebind them.
     */
    ArrayList<OptionFilter> alTag = null;
    ArrayList<OptionFilter> alStatus = null;
    ArrayList<OptionFilter> alCategory = null;
    ArrayList<OptionFilter> alSync = null;
    ArrayList<OptionFilter> alTime = null;
    ArrayList<OptionFilter> alUsers = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initView, which reads mCaseFilterParameter to preselect entries.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bdle = this.getIntent().getExtras();
        // A missing extras bundle leaves the parameter null, and a bundle without this key also
        // yields null from getSerializable.
        if (bdle != null) {
            mCaseFilterParameter = (CaseFilterParameter) bdle.getSerializable("CaseFilterParameter");
        }
    }

    private void initView() {
        setContentView(R.layout.case_list_filter);

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(R.string.activity_casefilter_head_title);

        mBtnLeft = (Button) findViewById(R.id.header_left_btn);
        mBtnLeft.setText(R.string.activity_casefilter_head_left_btn);
        mBtnLeft.setOnClickListener(this);
        mBtnLeft.setVisibility(View.VISIBLE);

        mBtnRight = (Button) findViewById(R.id.header_right_btn);
        mBtnRight.setText(R.string.activity_casefilter_right_btn);
        mBtnRight.setOnClickListener(this);

        // bottom
        mBtnReset = (Button) findViewById(R.id.bottom_left);
        mBtnReset.setOnClickListener(this);
        mBtnBottomRight = (Button) findViewById(R.id.bottom_right);
        mBtnBottomRight.setOnClickListener(this);

        // Without an incoming filter every value stays null. Sync, category, time, owner and tags
        // then check "all", while status checks "open".
        if (mCaseFilterParameter != null) {
            tag = mCaseFilterParameter.getTags();
            time = mCaseFilterParameter.getTime();
            owner = mCaseFilterParameter.getOwner();
            status = mCaseFilterParameter.getStatus();
            category = mCaseFilterParameter.getCategory();
            sync = mCaseFilterParameter.getSync();

            LogUtil.d(TAG, category);
        }
      //同步
        alSync = new ArrayList<OptionFilter>();

        // Sync ids are "all", "1" and "0". "all" is checked only when no sync value came in; for
        // example, an incoming sync of "0" leaves "all" and "1" unchecked and checks "0".
        OptionFilter allSync = new OptionFilter();
        allSync.setId("all");
        allSync.setName(getString(R.string.activity_casefilter_filtersync_lable_all));
        if (sync == null) {
            allSync.setChecked(true);
        }
        
        alSync.add(allSync);

        OptionFilter yesSync = new OptionFilter();
        yesSync.setId("1");
        yesSync.setName(getString(R.string.activity_casefilter_filtersync_lable_yes));
        if (sync != null && sync.equals(yesSync.getId())) {
            yesSync.setChecked(true);
        }
        
        alSync.add(yesSync);

        OptionFilter noSync = new OptionFilter();
        noSync.setId("0");
        noSync.setName(getString(R.string.activity_casefilter_filtersync_lable_no));
        if (sync != null && sync.equals(noSync.getId())) {
            noSync.setChecked(true);
        }
        alSync.add(noSync);

        fovSync = (FilterOptionView) findViewById(R.id.ll_filtersync);
        // Single-select; save() takes the first checked entry in list order.
        fovSync.setSingle(true);
        fovSync.setDataList(alSync);
        fovSync.initView();
 
        // 状态
        alStatus = new ArrayList<OptionFilter>();

        OptionFilter allStatus = new OptionFilter();
        allStatus.setId("all");
        allStatus.setName(getString(R.string.activity_casefilter_filterstatus_lable_all));
        // Unlike the other groups, status does not default to "all". "all" is checked only when
        // the incoming status is literally "all", which save() can write because it keeps the
        // status id as it is.
        if (status != null && status.equals(allStatus.getId())) {
            allStatus.setChecked(true);
        }
        alStatus.add(allStatus); 

        OptionFilter openStatus = new OptionFilter();
        openStatus.setId("open");
        openStatus.setName(getString(R.string.activity_casefilter_filterstatus_lable_open));
        // A null status checks "open", so a first visit preselects open; resetData() restores this
        // same choice.
        if (status == null || status.equals(openStatus.getId())) {
            openStatus.setChecked(true);
        }
        alStatus.add(openStatus);
       
        OptionFilter closedStatus = new OptionFilter();
        closedStatus.setId("closed");
        closedStatus.setName(getString(R.string.activity_casefilter_filterstatus_lable_closed));
        if (status != null && status.equals(closedStatus.getId())) {
            closedStatus.setChecked(true);
        }
        alStatus.add(closedStatus);
        
        fovStatus = (FilterOptionView) findViewById(R.id.ll_filterstatus);
        fovStatus.setSingle(true);
        fovStatus.setDataList(alStatus);
        fovStatus.initView();

        // 分类
        Cursor categoryCursor = null;

        try {

            // Only categories whose categorytype is "casesType" are listed, in the order the
            // provider returns them.
            categoryCursor = this.getContentResolver().query(
                    CategoryEntity.CONTENT_URI,
                    null,
                    "categorytype = ?",
                    new String[] {"casesType"},
                    null);

            alCategory = new ArrayList<OptionFilter>();


            OptionFilter allcategory = new OptionFilter();
            allcategory.setId("all");
            allcategory.setName(getString(R.string.activity_casefilter_filtercategory_lable_all));

            // A filter saved with "all" chosen carries a null category, so reopening with it
            // checks this entry again.
            if (category == null) {
                allcategory.setChecked(true);
            }
            alCategory.add(allcategory);
           
            if (categoryCursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop adds
                // nothing and only "all" is offered.
                categoryCursor.moveToFirst();
                while (categoryCursor.isAfterLast() == false) {

                    CategoryEntity categoryEntity = new CategoryEntity(categoryCursor);
                    OptionFilter of = new OptionFilter();
                    of.setId(categoryEntity.getCategoryid());
                    of.setName(categoryEntity.getCategoryname()); 
                    // This test uses equals on the saved string. A category is checked only
                    // when its id is exactly the saved category value.
                    if (category != null && category.equals(of.getId())) {
                        of.setChecked(true);
                    }
                   
                    alCategory.add(of);

                    categoryCursor.moveToNext();
                }
            }
          
            fovCategory = (FilterOptionView) findViewById(R.id.ll_filtercategory);
            fovCategory.setSingle(true);
            fovCategory.setDataList(alCategory);
            fovCategory.initView();

        } catch (Exception e) {
            // Errors are printed and not rethrown, so the later groups are still built; the
            // finally block closes the cursor in either case.
            e.printStackTrace();
        } finally {
            if (categoryCursor != null) {
                categoryCursor.close();
            }
        }

        // tag
        Cursor tagsCursor = null;
        try {
            // Only tags with objtype "cases" are offered, matching the objtype that onClick passes
            // to TagsListActivity.
            tagsCursor = this.getContentResolver().query(TagsEntity.CONTENT_URI, null, "objtype = ?", new String[] { "cases" },
                    null);

            alTag = new ArrayList<OptionFilter>();

            OptionFilter all = new OptionFilter();
            all.setId("all");
            all.setName(getString(R.string.activity_casefilter_filtertags_lable_all));

            // Tags are a list, so a missing or empty list checks "all". save() never stores "all"
            // in the list, so choosing only "all" saves an empty list and reopens with "all"
            // checked.
            if (tag == null || tag.size() == 0) {
                all.setChecked(true);
            }
            alTag.add(all);

            if (tagsCursor != null) {
                tagsCursor.moveToFirst();

                while (tagsCursor.isAfterLast() == false) {

                    TagsEntity tagsEntity = new TagsEntity(tagsCursor);
                    OptionFilter of = new OptionFilter();
                    // The tag name is both the id and the label, so the saved list holds names.
                    // For example, an incoming ["A","B"] with rows A, B and C checks A and B and
                    // leaves "all" and C unchecked.
                    of.setId(tagsEntity.getTagname());
                    of.setName(tagsEntity.getTagname());

                    if (tag != null && tag.contains(of.getId())) {
                        of.setChecked(true);
                    }
                    alTag.add(of);

                    tagsCursor.moveToNext();
                }
            }      

            // setSingle is not called here, unlike the other five groups, and save() collects
            // every checked tag.
            fovTag = (FilterOptionView) findViewById(R.id.ll_filtertags);
            fovTag.setDataList(alTag);
            fovTag.initView();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // 用完后关闭Cursor
            if (tagsCursor != null) {
                tagsCursor.close();
            }
        }

        // 时间

        alTime = new ArrayList<OptionFilter>();        

        OptionFilter allTime = new OptionFilter();
        allTime.setId("all");
        allTime.setName(getString(R.string.activity_casefilter_filtertime_lable_all));
        // Time ids are fixed strings that save() stores unchanged. An incoming id not in this list
        // leaves every entry unchecked, including "all", and saving without a new choice then
        // writes null.
        if (time == null) {
            allTime.setChecked(true);
        }
        alTime.add(allTime);

        OptionFilter todayTime = new OptionFilter();
        todayTime.setId("today");
        todayTime.setName(getString(R.string.activity_casefilter_filtertime_lable_today));
        if (time != null && time.equals(todayTime.getId())) {
            todayTime.setChecked(true);
        }
        alTime.add(todayTime);

        OptionFilter yesterdayTime = new OptionFilter();
        yesterdayTime.setId("yesterday");
        yesterdayTime.setName(getString(R.string.activity_casefilter_filtertime_lable_yesterday));
        if (time != null && time.equals(yesterdayTime.getId())) {
            yesterdayTime.setChecked(true);
        }
        alTime.add(yesterdayTime);

        OptionFilter weekTime = new OptionFilter();
        weekTime.setId("week");
        weekTime.setName(getString(R.string.activity_casefilter_filtertime_lable_week));
        if (time != null && time.equals(weekTime.getId())) {
            weekTime.setChecked(true);
        }
        alTime.add(weekTime);

        OptionFilter lastweekTime = new OptionFilter();
        lastweekTime.setId("lastweek");
        lastweekTime.setName(getString(R.string.activity_casefilter_filtertime_lable_lastweek));
        if (time != null && time.equals(lastweekTime.getId())) {
            lastweekTime.setChecked(true);
        }
        alTime.add(lastweekTime);

        OptionFilter monthTime = new OptionFilter();
        monthTime.setId("month");
        monthTime.setName(getString(R.string.activity_casefilter_filtertime_lable_month));
        if (time != null && time.equals(monthTime.getId())) {
            monthTime.setChecked(true);
        }
        alTime.add(monthTime);

        OptionFilter lastmonthTime = new OptionFilter();
        lastmonthTime.setId("lastmonth");
        lastmonthTime.setName(getString(R.string.activity_casefilter_filtertime_lable_lastmonth));
        if (time != null && time.equals(lastmonthTime.getId())) {
            lastmonthTime.setChecked(true);
        }
        alTime.add(lastmonthTime);

        OptionFilter quarterlyTime = new OptionFilter();
        quarterlyTime.setId("quarterly");
        quarterlyTime.setName(getString(R.string.activity_casefilter_filtertime_lable_quarterly));
        if (time != null && time.equals(quarterlyTime.getId())) {
            quarterlyTime.setChecked(true);
        }
        alTime.add(quarterlyTime);

        OptionFilter lastquarterlyTime = new OptionFilter();
        lastquarterlyTime.setId("lastquarterly");
        lastquarterlyTime.setName(getString(R.string.activity_casefilter_filtertime_lable_lastquarterly));
        if (time != null && time.equals(lastquarterlyTime.getId())) {
            lastquarterlyTime.setChecked(true);
        }
        alTime.add(lastquarterlyTime);

        OptionFilter yearTime = new OptionFilter();
        yearTime.setId("year");
        yearTime.setName(getString(R.string.activity_casefilter_filtertime_lable_year));
        if (time != null && time.equals(yearTime.getId())) {
            yearTime.setChecked(true);
        }
        alTime.add(yearTime);

        OptionFilter lastyearTime = new OptionFilter();
        lastyearTime.setId("lastyear");
        lastyearTime.setName(getString(R.string.activity_casefilter_filtertime_lable_lastyear));
        if (time != null && time.equals(lastyearTime.getId())) {
            lastyearTime.setChecked(true);
        }
        alTime.add(lastyearTime);

        fovTime = (FilterOptionView) findViewById(R.id.ll_filtertime);
        fovTime.setSingle(true);
        fovTime.setDataList(alTime);
        fovTime.initView();

        // users
        Cursor usersCursor = null;
        try {
            // Every user row is listed, with no selection and no sort order, in the order the
            // provider returns them.
            usersCursor = this.getContentResolver().query(UserEntity.CONTENT_URI, null, null, null, null);

            alUsers = new ArrayList<OptionFilter>();

            OptionFilter allUsers = new OptionFilter();
            allUsers.setId("all");
            allUsers.setName(getString(R.string.activity_casefilter_filterowner_lable_all));
            if (owner == null) {
                allUsers.setChecked(true);
            }
            alUsers.add(allUsers);

            // Mode 0 is Context.MODE_PRIVATE. The empty default keeps userName non-null for the
            // equals call below.
            SharedPreferences sp = this.getSharedPreferences(Constants.PREF, 0);
            String userName = sp.getString(Constants.PREF_USERNAME, "");

            if (usersCursor != null) {
                usersCursor.moveToFirst();
                while (usersCursor.isAfterLast() == false) {

                    UserEntity usersEntity = new UserEntity(usersCursor);
                    OptionFilter of = new OptionFilter();
                    // Owner is matched and saved by user id. The label is the real name, or the
                    // "self" string for the row whose name equals the stored login name.
                    of.setId(usersEntity.getUserid());
                    if (!userName.equals(usersEntity.getName())) {
                        of.setName(usersEntity.getRealname());
                    } else {
                        of.setName(getString(R.string.activity_casefilter_filterowner_lable_self));
                    }
                    if (owner != null && owner.equals(of.getId())) {
                        of.setChecked(true);
                    }
                    alUsers.add(of);

                    usersCursor.moveToNext();
                }
            }
        
            fovOwner = (FilterOptionView) findViewById(R.id.ll_filterowner);
            fovOwner.setSingle(true);
            fovOwner.setDataList(alUsers);
            fovOwner.initView();
          

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (usersCursor != null) {
                usersCursor.close();
            }
        }

    }

    /**
     * Builds a fresh CaseFilterParameter from the checked flags in the views' lists rather than
     * editing the incoming one. Single-select groups take the first checked entry in list order,
     * so "all" wins if it is checked alongside another entry. For example, time with "all"
     * unchecked and "week" checked saves "week", while "all" checked saves null. A group with
     * nothing checked also saves null.
     */
    private void save() {
        
        CaseFilterParameter cfp = new CaseFilterParameter();
    
        ArrayList<String> tag = new ArrayList<String>();
        
        String time = null;
        String owner = null;
        
        String category = null;
        String status = null;
        String sync = null;
        
        ArrayList<OptionFilter> tags = fovTag.getDataList();
        ArrayList<OptionFilter> times = fovTime.getDataList();
        ArrayList<OptionFilter> owenrs = fovOwner.getDataList();
        ArrayList<OptionFilter> categorys = fovCategory.getDataList();
        ArrayList<OptionFilter> statuss = fovStatus.getDataList();
        ArrayList<OptionFilter> syncs = fovSync.getDataList();
        
        for (OptionFilter of : statuss) {
            if (of.isChecked()) {
                // Status keeps the "all" id as it is, so it is null only when no status entry is
                // checked.
                status = of.getId();
                
                break;
            }
        }
        
        cfp.setStatus(status);

        for (OptionFilter of : categorys) {
            if (of.isChecked()) {

                if (!of.getId().equals("all")) {
                    category = of.getId();
                }

                break;
            }
        }

        cfp.setCategory(category);

        // There is no break here, so every checked tag other than "all" is added. The list may end
        // up empty but is never null.
        for (OptionFilter of : tags) {
            if (of.isChecked()) {
                if (!of.getId().equals("all")) {
                    tag.add(of.getId());
                }
            }
        }

        cfp.setTags(tag);

       
        for (OptionFilter of : times) {
            if (of.isChecked()) {

                if (!of.getId().equals("all")) {
                    time = of.getId();
                }

                break;
            }
        }
        cfp.setTime(time);

        for (OptionFilter of : owenrs) {
            if (of.isChecked()) {

                if (!of.getId().equals("all")) {
                    owner = of.getId();
                }

                break;
            }
        }

        cfp.setOwner(owner);

       
        for (OptionFilter of : syncs) {
            if (of.isChecked()) {

                if (!of.getId().equals("all")) {
                    sync = of.getId();
                }

                break;
            }
        }

        cfp.setSync(sync);
        
        // The result goes back under the same extra key that getIntentData reads, so the caller
        // can pass it in again to reopen the screen with these choices.
        Intent i = new Intent();
        i.putExtra("CaseFilterParameter", cfp);
        setResult(RESULT_OK, i);
        finish();

    }

    @Override
    public void onClick(View v) {
        // The bottom right button opens the case tag list with startActivity, not for a result.
        // The tag options here are built only in onCreate, so tags added there do not show until
        // the screen is created again.
        switch (v.getId()) {
        case R.id.bottom_right:
            Intent i = new Intent(getApplicationContext(), TagsListActivity.class);
            i.putExtra("objtype", "cases");
            startActivity(i);
            break;
        case R.id.bottom_left:
            resetData();
            break;
        case R.id.header_right_btn:

            save();

            break;
        // Closing from the left header button skips setResult, so the caller gets RESULT_CANCELED
        // with no intent data.
        case R.id.header_left_btn:
            finish();
            break;
        }

    }

    /**
     * Returns every group to the state initView shows for an empty filter: status "open" and "all"
     * everywhere else. Nothing goes back to the caller until save() runs, so a reset alone leaves
     * the caller's filter unchanged.
     */
    private void resetData() {
        for (OptionFilter of : alStatus) {
            if (of.getId().equals("open")) {
                of.setChecked(true);
            } else {
                of.setChecked(false);
            }
        }
        // The existing child views are removed first, and then initView rebuilds the group from
        // the same list objects whose checked flags were just rewritten; each group below repeats
        // this order.
        fovStatus.removeAllViews();
        fovStatus.setDataList(alStatus);
        fovStatus.initView();

        for (OptionFilter of : alCategory) {
            if (of.getId().equals("all")) {
                of.setChecked(true);
            } else {
                of.setChecked(false);
            }
        }
        fovCategory.removeAllViews();
        fovCategory.setDataList(alCategory);
        fovCategory.initView();

        for (OptionFilter of : alTag) {
            if (of.getId().equals("all")) {
                of.setChecked(true);
            } else {
                of.setChecked(false);
            }
        }
        fovTag.removeAllViews();
        fovTag.setDataList(alTag);
        fovTag.initView();

        for (OptionFilter of : alTime) {
            if (of.getId().equals("all")) {
                of.setChecked(true);
            } else {
                of.setChecked(false);
            }
        }
        fovTime.removeAllViews();
        fovTime.setDataList(alTime);
        fovTime.initView();

        for (OptionFilter of : alUsers) {
            if (of.getId().equals("all")) {
                of.setChecked(true);
            } else {
                of.setChecked(false);
            }
        }
        fovOwner.removeAllViews();
        fovOwner.setDataList(alUsers);
        fovOwner.initView();

      
        for (OptionFilter of : alSync) {
            if (of.getId().equals("all")) {
                of.setChecked(true);
            } else {
                of.setChecked(false);
            }
        }
        fovSync.removeAllViews();
        fovSync.setDataList(alSync);
        fovSync.initView();
        
    }

}
