/*
 * Builds the option tree for the task filter screen and turns the user's saved choices back into
 * an SQL where clause. Saved choices arrive as JSON mapping a group id (status, category, owner or
 * sync) to a map whose keys are the chosen option ids. getSaveData parses that JSON, and getFilter
 * builds the groups and marks the chosen options through setChecked. getWhere reads only the first
 * key of each group. Option lists come either from fixed entries or from category and user rows
 * queried through the ContentResolver, and each list puts its default entry first.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.JsonTool;
import com.ixtavio.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFilterViewModel extends BaseFilterViewModel {

    public TaskFilterViewModel(Context context) {
        super(context);
    }

    /**
     * Offers unfinish, finish and me in that order. A null or empty selection defaults to unfinish
     * being checked.
     */
    private List<OptionFilter> getStatusFilter(Map<String, String> status){
        if(status == null || (status != null && status.size() == 0)) {
            status = new HashMap<>();
            status.put("unfinish","unfinish");
        }
        List<OptionFilter> alStatus = new ArrayList<>();

        OptionFilter unfinishStatus = new OptionFilter();
        unfinishStatus.setId("unfinish");
        unfinishStatus.setName(context.getString(R.string.activity_taskfilter_filterstatus_lable_unfinish));
        alStatus.add(unfinishStatus);

        OptionFilter finishStatus = new OptionFilter();
        finishStatus.setId("finish");
        finishStatus.setName(context.getString(R.string.activity_taskfilter_filterstatus_lable_finish));
        alStatus.add(finishStatus);

        OptionFilter meStatus = new OptionFilter();
        meStatus.setId("me");
        meStatus.setName(context.getString(R.string.activity_taskfilter_filterstatus_lable_me));
        alStatus.add(meStatus);

        setChecked(alStatus, status);

        return alStatus;

    }

    /**
     * Parses the saved JSON into a map from group id to selected-option map. Null or empty text,
     * or a parse that yields null, gives an empty map, so callers can call get without a null
     * check. The inner maps are taken as String to String without any check.
     */
    private Map<String,Map<String,String>> getSaveData(String savedData) {
        Map<String, Map<String, String>> data = new HashMap<>();
        if (!TextUtils.isEmpty(savedData)) {
            data = JsonTool.toObject(savedData, Map.class);
        }
        if (data == null) {
            data = new HashMap<>();
        }
        return data;
    }
    @Override
    public List<OptionFilter> getFilter(String savedData) {
        return getActionFilter(savedData);
    }

    /**
     * Top-level groups always come in the order status, category, owner, sync, and only status is
     * marked checked. Each sub-list is built from the saved selection stored under that group id.
     */
    private List<OptionFilter> getActionFilter(String savedData){
        Map<String,Map<String,String>> data = getSaveData(savedData);

        List<OptionFilter> filters = new ArrayList<>();

        OptionFilter status = new OptionFilter();
        status.setId("status");
        status.setName("状态");
        status.setChecked(true);
        status.subList = getStatusFilter(data.get("status"));
        filters.add(status);

        OptionFilter category = new OptionFilter();
        category.setId("category");
        category.setName("分类");
        category.setChecked(false);
        category.subList = getCategoryFilter(data.get("category"));
        filters.add(category);

        OptionFilter owner = new OptionFilter();
        owner.setId("owner");
        owner.setName("负责人");
        owner.setChecked(false);
        owner.subList = getOwnerFilter(data.get("owner"));
        filters.add(owner);

        OptionFilter sync = new OptionFilter();
        sync.setId("sync");
        sync.setName("同步状态");
        sync.setChecked(false);
        sync.subList = getSyncFilter(data.get("sync"));
        filters.add(sync);

        return filters;
    }

    /**
     * Lists the categories whose categorytype is taskType, after a leading all entry that is
     * checked when nothing is saved. If the query itself throws, the exception is printed and null
     * is returned. If a later step throws, the list is returned as far as it got, possibly with
     * nothing checked.
     */
    public List<OptionFilter> getCategoryFilter(Map<String, String> category) {
        if(category == null || (category != null && category.size() == 0)) {
            category = new HashMap<>();
            category.put("all","all");
        }
        List<OptionFilter> alCategory = null;
        Cursor categoryCursor = null;
        try {
            categoryCursor = context.getContentResolver().query(
                    CategoryEntity.CONTENT_URI, null,
                    "categorytype = ?",
                    new String[]{"taskType"}, null);
            alCategory = new ArrayList<>();

            OptionFilter allcategory = new OptionFilter();
            allcategory.setId("all");
            allcategory.setName(context.getString(R.string.activity_taskfilter_filtercategory_lable_all));
            alCategory.add(allcategory);

            if (categoryCursor != null) {
                // The loop walks from the first row until isAfterLast. On an empty cursor
                // isAfterLast is already true, so only the all entry remains.
                categoryCursor.moveToFirst();
                while (categoryCursor.isAfterLast() == false) {
                    CategoryEntity categoryEntity = new CategoryEntity(categoryCursor);
                    OptionFilter of = new OptionFilter();
                    of.setId(categoryEntity.getCategoryid());
                    of.setName(categoryEntity.getCategoryname());
                    alCategory.add(of);
                    categoryCursor.moveToNext();
                }
            }
            setChecked(alCategory, category);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (categoryCursor != null)
                categoryCursor.close();
        }
        return alCategory;
    }

    /**
     * Marks each option whose id is a key of selectValue; the map values are ignored. Several
     * options can end up checked, and none is ever unchecked. For a status selection of {finish:
     * x}, only the finish entry is checked.
     */
    private void setChecked(List<OptionFilter> list,Map<String, String> selectValue) {
        if (selectValue != null) {
            for (OptionFilter optionFilter : list) {
                if (selectValue.containsKey(optionFilter.getId())) {
                    optionFilter.setChecked(true);
                }
            }
        }
    }

    /**
     * Returns whichever key the map's iteration yields first, or an empty string for a null or
     * empty map. When a group holds several saved keys, getWhere uses only this one.
     */
    private String getFirstKey(Map<String, String> data){
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                return entry.getKey();
            }
        }
        return "";
    }
    @Override
    public String getWhere(String savedData) {
        // Each group with a saved key adds one condition. The first condition is appended bare and
        // later ones are wrapped as and ( ... ), so the order of the checks fixes the shape. For
        // saved owner u1, status me and user id 7, the result is ownerid='u1'  and (
        // status='unfinish' and createuserid = '7' ). With nothing saved, the clause is an empty
        // string.
        Map<String, Map<String, String>> data = getSaveData(savedData);
        StringBuffer swhere = new StringBuffer();
        if (data != null) {

            String owner = getFirstKey(data.get("owner"));
            if (!StringUtil.isEmpty(owner)) {
                // sqlEscapeString wraps the value in single quotes and doubles any quote inside
                // it, so each saved id is embedded as an SQL string literal.
                swhere.append("ownerid=" + DatabaseUtils.sqlEscapeString(owner) + " ");
            }

            String category = getFirstKey(data.get("category"));
            if (!StringUtil.isEmpty(category)) {
                if (swhere.length() == 0) {
                    swhere.append("tasktypeid=" + DatabaseUtils.sqlEscapeString(category) + " ");
                } else {
                    swhere.append(" and ( tasktypeid=" + DatabaseUtils.sqlEscapeString(category) + " )");
                }
            }

            String status = getFirstKey(data.get("status"));
            String userid = getUserId();
            if (!StringUtil.isEmpty(status)) {
                if (swhere.length() == 0) {
                    // The me status selects unfinished tasks created by the current user.
                    // String.valueOf turns a null user id into the text null, which is then quoted
                    // like any other value.
                    if (status.equals("me")) {
                        swhere.append(
                                "status='unfinish' and createuserid = "
                                        +DatabaseUtils.sqlEscapeString(String.valueOf(userid))+" ");
                    }
                    else {
                        swhere.append("status=" + DatabaseUtils.sqlEscapeString(status));
                    }

                } else {
                    if(status.equals("me")){
                        swhere.append( " and ( status='unfinish' and createuserid = "+DatabaseUtils.sqlEscapeString(String.valueOf(userid))+" )");
                    }
                    else {
                        swhere.append(" and ( status=" + DatabaseUtils.sqlEscapeString(status) + " )");
                    }
                }
            }


            // The sync ids 1 and 0 come from getSyncFilter and are compared as quoted strings.
            String sync = getFirstKey(data.get("sync"));
            if (!StringUtil.isEmpty(sync)) {
                if (swhere.length() == 0) {
                    swhere.append("issync=" + DatabaseUtils.sqlEscapeString(sync) + " ");
                } else {
                    swhere.append(" and ( issync=" + DatabaseUtils.sqlEscapeString(sync) + " )");
                }
            }
        }
        return swhere.toString();
    }

    /**
     * Fixed options all, 1 and 0, in that order, with all checked when nothing is saved.
     */
    public List<OptionFilter> getSyncFilter(Map<String,String> sync) {
        if(sync == null || (sync != null && sync.size() == 0)) {
            sync = new HashMap<>();
            sync.put("all", "all");
        }
        List<OptionFilter> alSync = new ArrayList<>();

        OptionFilter allSync = new OptionFilter();
        allSync.setId("all");
        allSync.setName(context.getString(R.string.activity_actionfilter_filtersync_lable_all));
        alSync.add(allSync);

        OptionFilter yesSync = new OptionFilter();
        yesSync.setId("1");
        yesSync.setName(context.getString(R.string.activity_actionfilter_filtersync_lable_yes));
        alSync.add(yesSync);

        OptionFilter noSync = new OptionFilter();
        noSync.setId("0");
        noSync.setName(context.getString(R.string.activity_actionfilter_filtersync_lable_no));
        alSync.add(noSync);

        setChecked(alSync, sync);
        return alSync;
    }

    /**
     * Same shape as getCategoryFilter but for categories of type noteType; it also returns null if
     * the query throws.
     */
    public List<OptionFilter> getNoteTypeFilter(Map<String, String> type) {
        if(type == null || (type != null && type.size() == 0)) {
            type = new HashMap<>();
            type.put("all","all");
        }
        List<OptionFilter> list = null;
        Cursor categoryCursor = null;
        try {
            categoryCursor = context.getContentResolver().query(
                    CategoryEntity.CONTENT_URI, null,
                    "categorytype = ?",
                    new String[]{"noteType"}, null);
            list = new ArrayList<>();

            OptionFilter allNoteType = new OptionFilter();
            allNoteType.setId("all");
            allNoteType.setName(context.getString(R.string.activity_actionfilter_filternotetype_lable_all));
            list.add(allNoteType);

            if (categoryCursor != null) {
                categoryCursor.moveToFirst();
                while (categoryCursor.isAfterLast() == false) {
                    CategoryEntity categoryEntity = new CategoryEntity(categoryCursor);
                    OptionFilter of = new OptionFilter();
                    of.setId(categoryEntity.getCategoryid());
                    of.setName(categoryEntity.getCategoryname());
                    list.add(of);
                    categoryCursor.moveToNext();
                }
            }
            setChecked(list, type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (categoryCursor != null)
                categoryCursor.close();
        }
        return list;
    }
    /**
     * Lists every user row after an all entry. The row whose name equals the username stored in
     * shared preferences gets the self label instead of its real name, while its id stays the user
     * id.
     */
    public List<OptionFilter> getOwnerFilter(Map<String, String> owners) {
        List<OptionFilter> alUsers = null;
        if(owners == null || (owners != null && owners.size() == 0)) {
            owners = new HashMap<>();
            owners.put("all","all");
        }
        Cursor usersCursor = null;
        try {
            usersCursor = context.getContentResolver().query(
                    UserEntity.CONTENT_URI, null, null, null, null);
            alUsers = new ArrayList<>();

            OptionFilter allUsers = new OptionFilter();
            allUsers.setId("all");
            allUsers.setName(context.getString(R.string.activity_actionfilter_filterowner_lable_all));
            alUsers.add(allUsers);

            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    Constants.PREF, 0);
            String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
            if (usersCursor != null) {
                usersCursor.moveToFirst();
                while (usersCursor.isAfterLast() == false) {
                    UserEntity usersEntity = new UserEntity(usersCursor);
                    OptionFilter of = new OptionFilter();
                    of.setId(usersEntity.getUserid());
                    if (!userName.equals(usersEntity.getName())) {
                        of.setName(usersEntity.getRealname());
                    } else {
                        of.setName(context.getString(R.string.activity_actionfilter_filterowner_lable_self));
                    }
                    alUsers.add(of);
                    usersCursor.moveToNext();
                }
            }
            setChecked(alUsers, owners);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (usersCursor != null)
                usersCursor.close();
        }
        return alUsers;
    }
    /**
     * Finds the logged-in user's id from the stored username, then lists the groups that user
     * belongs to through groups_users, after an all entry. If no user row matches, reading column
     * 1 of the empty cursor throws before the list is created, so null is returned. Both cursors
     * are closed in finally.
     */
    private List<OptionFilter> getGroupFilter(Map<String, String> groups) {
        List<OptionFilter> alGroup = null;
        if(groups == null || (groups != null && groups.size() == 0)) {
            groups = new HashMap<>();
            groups.put("all","all");
        }
        Cursor groupCursor = null;
        Cursor users_Cursor = null;
        try {

            SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);
            String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");

            String[] user_from = new String[]{
                    "realname", "userid"
            };
            users_Cursor = context.getContentResolver().query(
                    UserEntity.CONTENT_URI, user_from, "name = ?",
                    new String[]{userName}, null);
            users_Cursor.moveToFirst();
            String loginUserId = users_Cursor.getString(1);

            alGroup = new ArrayList<>();

            OptionFilter allGroup = new OptionFilter();
            allGroup.setId("all");
            allGroup.setName(context.getString(R.string.activity_actionfilter_filtergroup_lable_all));
            alGroup.add(allGroup);
            groupCursor = context.getContentResolver().query(
                    GroupEntity.CONTENT_URI, null, " groupId in (select groupId from groups_users where userId=?)",
                    new String[]{String.valueOf(loginUserId)},
                    null);
            if (groupCursor != null) {
                groupCursor.moveToFirst();
                while (groupCursor.isAfterLast() == false) {
                    GroupEntity groupEntity = new GroupEntity(groupCursor);
                    OptionFilter of = new OptionFilter();
                    of.setId(groupEntity.getGroupid());
                    of.setName(groupEntity.getName());
                    alGroup.add(of);
                    groupCursor.moveToNext();
                }

            }
            setChecked(alGroup, groups);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (users_Cursor != null)
                users_Cursor.close();
            if (groupCursor != null)
                groupCursor.close();
        }
        return alGroup;
    }
}
