/*
 * Builds the company list's filter panel and turns the user's saved choices into a SQLite where
 * clause. The saved state is JSON that maps each filter id (tag, time, owner, sync) to a map whose
 * keys are the selected option ids. getSaveData parses it, getFilter builds one OptionFilter group
 * per id, and getWhere reads the same maps to emit conditions. Each option builder treats an empty
 * selection as "all" and checks the options whose id is a key of the selection. Tag, owner, note
 * type and group options come from content provider queries whose cursors are closed in finally
 * blocks.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.GroupEntity;
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.entity.UserEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.JsonTool;
import com.ixtavio.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CompanyFilterViewModel extends BaseFilterViewModel
{
    public CompanyFilterViewModel(Context context) {
        super(context);
    }

    //获取标签
    private List<OptionFilter> getTagFilter(Map<String,String>tag)
    {
        // A null or empty selection becomes {all=all}, so the "all" option is checked by default.
        if(tag==null||(tag!=null&&tag.size()==0)) {
            tag = new HashMap<>();
            tag.put("all","all");
        }
        // If the query throws before the list is created, the exception is printed and null is
        // returned.
        List<OptionFilter> list=null;
        Cursor tagsCursor=null;
        try
        {
            // Only tags with objtype company are listed. The tag name is both the id and the
            // label, and getWhere later matches it against tags_data.tagname.
            tagsCursor = context.getContentResolver().query(TagsEntity.CONTENT_URI, null, "objtype = ?", new String[]{"company"}, null);
            list = new ArrayList<OptionFilter>();

            OptionFilter all = new  OptionFilter();
            all.setId("all");
            all.setName(context.getString(R.string.activity_casefilter_filtertags_lable_all));
            list.add(all);
            if(tagsCursor != null)
            {
                // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the
                // list holds only "all".
                for(tagsCursor.moveToFirst(); !tagsCursor.isAfterLast(); tagsCursor.moveToNext()){
                    TagsEntity tagsEntity = new TagsEntity(tagsCursor);
                    OptionFilter it = new OptionFilter();
                    it.setId(tagsEntity.getTagname());
                    it.setName(tagsEntity.getTagname());
                    list.add(it);
                }
            }

            // setChecked only sets checks and never clears them.
            setChecked(list,tag);
        }
        catch (Exception e){e.printStackTrace();}
        finally
        {
            if(tagsCursor != null)
                tagsCursor.close();
        }

        return list;

    }


    /**
     * Empty input, or JSON that parses to null, yields an empty map, so callers can call get
     * without a null check. For example, {"owner":{"u1":"u1"}} gives owner mapped to {u1=u1}.
     */
    private Map<String,Map<String,String>> getSaveData(String savedData){
        String json=savedData;
        Map<String,Map<String,String>>data=new HashMap<>();
        if(!TextUtils.isEmpty(json)){
            data= JsonTool.toObject(json,Map.class);
        }
        if(data==null)data=new HashMap<>();
        return data;
    }
    @Override
    public List<OptionFilter> getFilter(String savedData) {

        return  getActionFilter(savedData);

    }
    /**
     * The tag group is the only one created checked and the only one set to multi-select; the
     * other three never call setSingle. Each sub-list is built from that group's entry in the
     * saved data, which is null when the entry is absent.
     */
    private List<OptionFilter> getActionFilter(String savedData) {

        Map<String,Map<String,String>>data=getSaveData(savedData);

        List<OptionFilter> filters = new ArrayList<OptionFilter>();

        //添加标签过滤器
        OptionFilter tag=new OptionFilter();
        tag.setId("tag");
        tag.setName("标签");
        tag.setChecked(true);
        tag.setSingle(false);
        tag.subList=getTagFilter(data.get(tag.getId()));
        filters.add(tag);

        OptionFilter time = new OptionFilter();
        time.setId("time");
        time.setName("时间");
        time.setChecked(false);
        time.subList = getTimeFilter(data.get(time.getId()));
        filters.add(time);

        OptionFilter owner = new OptionFilter();
        owner.setId("owner");
        owner.setName("负责人");
        owner.setChecked(false);
        owner.subList = getOwnerFilter(data.get(owner.getId()));
        filters.add(owner);

        OptionFilter Sync = new OptionFilter();
        Sync.setId("sync");
        Sync.setName("同步状态");
        Sync.setChecked(false);
        Sync.subList = getSyncFilter(data.get(Sync.getId()));
        filters.add(Sync);

        return filters;
    }
    /**
     * Offers all, today and threeday. These ids must match the strings getWhere tests; the
     * resource labels affect display only.
     */
    public List<OptionFilter> getTimeFilter(Map<String,String> time) {
        if(time==null||(time!=null&&time.size()==0)) {
            time = new HashMap<>();
            time.put("all","all");
        }
        List<OptionFilter> alTime = new ArrayList<OptionFilter>();
        OptionFilter allTime = new OptionFilter();
        allTime.setId("all");
        allTime.setName(context.getString(R.string.activity_actionfilter_filtertime_lable_all));
        alTime.add(allTime);

        OptionFilter todayTime = new OptionFilter();
        todayTime.setId("today");
        todayTime.setName(context.getString(R.string.activity_actionfilter_filtertime_lable_today));
        alTime.add(todayTime);

        OptionFilter yesterdayTime = new OptionFilter();
        // Despite the variable name, this option carries the threeday id.
        yesterdayTime.setId("threeday");
        yesterdayTime.setName(context.getString(R.string.activity_companyfilter_filtertime_lable_threeday));
        alTime.add(yesterdayTime);



        setChecked(alTime,time);
        return alTime;
    }

    /**
     * Marks each option whose id is a key of selectValue and ignores the values. A saved key with
     * no matching option checks nothing.
     */
    private  void setChecked(List<OptionFilter> list,Map<String,String>selectValue){
        if(selectValue!=null) {
            for (OptionFilter it : list) {
                if (selectValue.containsKey(it.getId())) {
                    it.setChecked(true);
                }
            }
        }

    }
    /**
     * Returns the first key from the map's iterator, or "" for a null or empty map. With several
     * keys, which one is returned depends on the map's iteration order.
     */
    private String getFirstKey(Map<String,String>data){
        if(data!=null){
            for (Map.Entry<String,String> entry:data.entrySet()) {
                return entry.getKey();
            }
        }
        return  "";
    }
    @Override
    public String getWhere(String savedData) {
        // Appends conditions in order: owner, sync, time, then tags. Each one is prefixed with "
        // and " only when the buffer already has text, so the result never starts with "and". No
        // selection at all gives an empty string.
        StringBuffer swhere=new  StringBuffer();
        Map<String, Map<String, String>> data = getSaveData(savedData);
        if(data!=null){
            String key="owner";
            // Only the first key is used. For {"owner":{"u1":"u1"}} this appends "ownerid='u1' ",
            // and single quotes are doubled so a'b becomes a''b inside the literal.
            String owner=getFirstKey( data.get(key));
            if(!StringUtil.isEmpty(owner)){
                swhere.append("ownerid='"+owner.replace("'", "''")+"' ");
            }
            key="sync";
            // Sync option ids are "1" and "0" from getSyncFilter, compared with issync as a quoted
            // string.
            String sync=getFirstKey(data.get(key));
            if(!StringUtil.isEmpty(sync)){
                if (swhere.length() == 0) {
                    swhere.append("issync='" + sync.replace("'", "''") + "' ");
                } else {
                    swhere.append(" and ( issync='" + sync.replace("'", "''") + "' )");
                }
            }
            key="time";
            // Only the ids today and threeday add a condition. Any other time key adds nothing.
            String stime=getFirstKey(data.get(key));
            if(!StringUtil.isEmpty(stime)){
                // Uses the SQLite datetime range [today 00:00, tomorrow 00:00) in local time.
                // "threeday" starts two days earlier, so it covers today and the two days before.
                if("today".equals(stime)){
                    if (swhere.length() == 0) {
                        swhere.append("( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
                    } else {
                        swhere.append(" and ( createdat>=datetime('now','localtime','start of day','+0 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
                    }
                }
                else if("threeday".equals(stime)){
                    if (swhere.length() == 0) {
                        swhere.append("( createdat>=datetime('now','localtime','start of day','-2 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
                    } else {
                        swhere.append(" and ( createdat>=datetime('now','localtime','start of day','-2 day') and createdat<datetime('now','localtime','start of day','+1 day') )");
                    }
                }
            }
            //处理标签
            key="tag";
            // Each selected tag adds its own exists subquery, and these are joined with "and", so
            // a row must carry every chosen tag. The subquery ties td.objid to the outer query's
            // partyId column. For example, tags a and b give exists(... 'a') and exists(... 'b')
            // inside one pair of parentheses.
            ArrayList<String>atag=getSelectKey(data.get(key));
            StringBuffer sbf=new StringBuffer();
            String objType="company";
            if(atag.size()>0){
                for(int i=0;i<atag.size();i++){
                    // single quotes in tag names are doubled for the SQL literal
                    String tagName=atag.get(i).replace("'", "''");
                    if(sbf.length()==0){
                        sbf.append(" exists(select td.tagsdataid from tags_data td where td.objid=partyId and td.objtype='"+objType+"' and td.tagname = '"+tagName+"') ");
                    }
                    else{
                        sbf.append(" and exists(select td.tagsdataid from tags_data td where td.objid=partyId and td.objtype='"+objType+"' and td.tagname = '"+tagName+"') ");
                    }
                }
                if (swhere.length() == 0) {
                    swhere.append(" (" + sbf.toString() + ") ");
                } else {
                    swhere.append(" and  (" + sbf.toString() + ") ");
                }
            }
        }
        return swhere.toString();
    }
    /**
     * Offers all, 1 and 0. getWhere places the chosen id directly into issync='…'.
     */
    public List<OptionFilter> getSyncFilter(Map<String,String> sync) {
        if(sync==null||(sync!=null&&sync.size()==0)) {
            sync = new HashMap<>();
            sync.put("all","all");
        }
        List<OptionFilter> alSync = new ArrayList<OptionFilter>();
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
        setChecked(alSync,sync);
        return alSync;
    }
    /**
     * Lists categories of type noteType, using the category id as the option id and the category
     * name as the label. getFilter does not include this list.
     */
    public  List<OptionFilter> getNoteTypeFilter(Map<String,String> type){
        if(type==null||(type!=null&&type.size()==0)) {
            type = new HashMap<>();
            type.put("all","all");
        }
        List<OptionFilter> list=null;
        Cursor categoryCursor=null;

        try{
            categoryCursor = context.getContentResolver().query(CategoryEntity.CONTENT_URI, null, "categorytype = ?", new String[]{"noteType"}, null);
            list = new ArrayList<OptionFilter>();

            OptionFilter allNoteType = new  OptionFilter();
            allNoteType.setId("all");
            allNoteType.setName(context.getString(R.string.activity_actionfilter_filternotetype_lable_all));
            list.add(allNoteType);
            if(categoryCursor != null)
            {
                for(categoryCursor.moveToFirst(); !categoryCursor.isAfterLast(); categoryCursor.moveToNext()){
                    CategoryEntity categoryEntity = new CategoryEntity(categoryCursor);
                    OptionFilter it = new OptionFilter();
                    it.setId(categoryEntity.getCategoryid());
                    it.setName(categoryEntity.getCategoryname());

                    // setChecked below applies the same id test, so both checks agree.
                    if(type!=null){
                        if(type.containsKey(it.getId()))it.setChecked(true);
                    }
                    list.add(it);
                }
            }
            setChecked(list,type);
        }
        catch (Exception e){e.printStackTrace();}
        finally{
            if(categoryCursor != null)
                categoryCursor.close();
        }

        return list;
    }

    /**
     * Lists every user the provider returns, using the user id as the option id. getWhere compares
     * that id with ownerid.
     */
    public List<OptionFilter> getOwnerFilter(Map<String,String>owners)
    {

        if(owners==null||(owners!=null&&owners.size()==0)) {
            owners = new HashMap<>();
            owners.put("all","all");
        }

        List<OptionFilter> alUsers = null;
        Cursor usersCursor=null;

        try
        {
            usersCursor = context.getContentResolver().query(UserEntity.CONTENT_URI, null, null, null, null);
            alUsers = new ArrayList<OptionFilter>();

            OptionFilter allUsers = new OptionFilter();
            allUsers.setId("all");
            allUsers.setName(context.getString(R.string.activity_actionfilter_filterowner_lable_all));
            alUsers.add(allUsers);

            // Preferences are read inside the try, so a failure here is also caught and printed.
            SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);
            String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");

            if(usersCursor != null)
            {
                for(usersCursor.moveToFirst(); !usersCursor.isAfterLast(); usersCursor.moveToNext()){
                    UserEntity usersEntity = new UserEntity(usersCursor);
                    OptionFilter it = new OptionFilter();
                    it.setId(usersEntity.getUserid());

                    // The logged-in user, matched by login name, is labelled with the "self"
                    // string. Every other user shows their real name.
                    if(!userName.equals(usersEntity.getName()))
                        it.setName(usersEntity.getRealname());
                    else
                        it.setName(context.getString(R.string.activity_actionfilter_filterowner_lable_self));

                    if(owners!=null){
                        if(owners.containsKey(it.getId()))it.setChecked(true);
                    }
                    alUsers.add(it);
                }
            }
            setChecked(alUsers,owners);
        }
        catch (Exception e){e.printStackTrace();}
        finally
        {
            if(usersCursor != null)
                usersCursor.close();
        }
        return alUsers;

    }

    /**
     * Lists the groups the logged-in user belongs to. It first finds that user's id by login name,
     * then selects groups whose id appears with that user id in groups_users.
     */
    private List<OptionFilter> getGroupFilter(Map<String,String>groups)
    {
        if(groups==null||(groups!=null&&groups.size()==0)) {
            groups = new HashMap<>();
            groups.put("all","all");
        }
        List<OptionFilter> alGroup = null;
        Cursor groupCursor=null,users_Cursor = null;

        try
        {
            SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.PREF, 0);
            String userName = sharedPrefs.getString(Constants.PREF_USERNAME, "");

            String[] user_from = new String[]{"realname", "userid"};
            users_Cursor = context.getContentResolver().query(UserEntity.CONTENT_URI, user_from, "name = ?", new String[]{userName}, null);
            // If no user row matches, getString throws before alGroup is created, so the catch
            // prints the exception and the method returns null.
            users_Cursor.moveToFirst();
            String loginUserId = users_Cursor.getString(1);

            alGroup = new ArrayList<OptionFilter>();

            OptionFilter allGroup = new OptionFilter();
            allGroup.setId("all");
            allGroup.setName(context.getString(R.string.activity_actionfilter_filtergroup_lable_all));
            alGroup.add(allGroup);

            groupCursor = context.getContentResolver().query(GroupEntity.CONTENT_URI, null, " groupId in (select groupId from groups_users where userId='" + loginUserId + "')", null, null);
            if(groupCursor != null)
            {
                for(groupCursor.moveToFirst(); !groupCursor.isAfterLast(); groupCursor.moveToNext()){
                    GroupEntity groupEntity = new GroupEntity(groupCursor);
                    OptionFilter it = new OptionFilter();
                    it.setId(groupEntity.getGroupid());
                    it.setName(groupEntity.getName());
                    if(groups!=null) {
                        if (groups.containsKey(it.getId())) it.setChecked(true);
                    }
                    alGroup.add(it);
                }
            }
            setChecked(alGroup,groups);
        }
        catch (Exception e){e.printStackTrace();}
        finally
        {
            // Both cursors are closed even when an exception stops the method partway through.
            if(users_Cursor != null)
                users_Cursor.close();

            if(groupCursor != null)
                groupCursor.close();
        }
        return alGroup;
    }

}
