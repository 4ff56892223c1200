/*
 * Reads users and related notes and tasks from the local SQLite database opened through
 * DatabaseHelper, keyed on the login name stored in SharedPreferences under
 * Constants.PREF_USERNAME. loadData fills the items list that getItems exposes, while
 * loadLoginUserData and loadUserInfo return a single user, and all three map rows through
 * getUserData. The three related-me methods first resolve the login user's id from that name, then
 * nest msg_send subqueries to find notes or tasks that a given creator sent to that user directly
 * or to one of its groups. Each query prints any exception, returns what it has built so far, and
 * closes its cursor in finally.
 */
package com.ixtavio.android.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixtavio.android.dao.DatabaseHelper;
import com.ixtavio.android.entity.NoteEntity;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.UserData;
import com.ixtavio.android.entity.UserDetailInfo;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.HanziToPinyin;
import com.ixtavio.android.util.IxtaVioUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserViewModel {
    /**
     * getItems returns this same list instance, so a caller holding it sees loadData clear and
     * refill it.
     */
    private List<UserData> items = new ArrayList<>();
    private Context context;
    private DatabaseHelper mOpenHelper;
    private SharedPreferences sharedPrefs;

    public List<UserData> getItems() {
        return items;
    }

    /**
     * The context is also kept for IxtaVioUtil.getGroupIds when the message filters are built.
     */
    public UserViewModel(Context context) {
        this.context = context;
        mOpenHelper = new DatabaseHelper(context);
        sharedPrefs = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds items with every user except the logged-in one, sorted by pinyin.
     * If no name is stored, the filter uses "" and so excludes only a user with an empty name. A
     * query error leaves the rows read so far unsorted.
     */
    public void loadData() {
        // Clearing happens before the query, so the previous contents are lost even when the query
        // then fails.
        items.clear();
        String loingUserName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        String sql = "select userId,name,realname,email,title,isadmin,contactinfo,workInfo,userFace from user where name<>?";
        UserData itemInfo = null;
        Cursor c = null;
        try {
            c = mOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{loingUserName});
            while (c.moveToNext()) {
                itemInfo = getUserData(c);
                items.add(itemInfo);
            }
            if (items.size() > 0) {
                //按照姓名拼音升序排序
                Collections.sort(items, new Sort());
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns null when no row matches the stored name or the query fails; if several rows share
     * the name, only the first is mapped.
     */
    public UserData loadLoginUserData() {
        UserData itemInfo = null;
        String loingUserName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        String sql = "select userId,name,realname,email,title,isadmin,contactinfo,workInfo,userFace from user where name=?";
        Cursor c = null;
        try {
            c = mOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{loingUserName});
            // Checking the count first makes an empty result return null instead of reading from
            // an empty cursor.
            if (c.getCount() > 0) {
                c.moveToFirst();
                itemInfo = getUserData(c);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return itemInfo;
    }

    /**
     * Column indexes 0 to 8 follow the select list shared by loadData, loadLoginUserData and
     * loadUserInfo, so those three selects must keep this order. isAdmin is true only for the
     * integer 1, so a stored 2 maps to false.
     */
    private UserData getUserData(Cursor c) {
        UserData itemInfo = new UserData();
        itemInfo.userId = c.getString(0);
        itemInfo.name = c.getString(1);
        itemInfo.realName = c.getString(2);
        itemInfo.email = c.getString(3);
        itemInfo.title = c.getString(4);
        itemInfo.isAdmin = (c.getInt(5) == 1);
        itemInfo.contactInfo = c.getString(6);
        itemInfo.workInfo = c.getString(7);
        itemInfo.userFace = c.getString(8);
        // phoneList is assigned only when contactInfo is non-empty; otherwise it keeps whatever
        // value UserData gives it.
        if (!TextUtils.isEmpty(itemInfo.contactInfo)) {
            List<UserDetailInfo> detailList = itemInfo.getUserDetailInfoList();
            itemInfo.phoneList = getUserPhoneFromContacInfo(detailList);
        }
        // The pinyin of realName is the sort key used by Sort.
        itemInfo.pinyin = HanziToPinyin.getPinYin(itemInfo.realName);
        return itemInfo;
    }

    /**
     * String.valueOf turns a null userId into the text "null", which is then bound as the lookup
     * value.
     */
    public UserData loadUserInfo(String userId) {
        UserData itemInfo = null;
        String sql = "select userId,name,realname,email,title,isadmin,contactinfo,workInfo,userFace from user where userId=?";
        Cursor c = null;
        try {
            c = mOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(userId)});
            if (c.getCount() > 0) {
                c.moveToFirst();
                itemInfo = getUserData(c);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return itemInfo;
    }

    /**
     * Keeps, in list order, the text of each entry whose type equals "电话" ignoring case and whose
     * text is non-empty; a null or empty list yields an empty list.
     */
    private List<String> getUserPhoneFromContacInfo(List<UserDetailInfo> list) {
        List<String> phoneList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (UserDetailInfo info : list) {
                if (info.contactInfoType.equalsIgnoreCase("电话") && !TextUtils.isEmpty(info.contactInfoText)) {
                    phoneList.add(info.contactInfoText);
                }
            }
        }
        return phoneList;
    }

    //按拼音比较用户
    public class Sort implements Comparator {
        /**
         * Compares the whole pinyin strings by char code, so "LI" sorts before "LIU". An empty
         * pinyin sorts before every letter. A null element compares equal to anything.
         */
        public int compare(Object o1, Object o2) {
            int iReturn = 0;
            if (o1 == null || o2 == null) return iReturn;
            UserData entity1 = (UserData) o1;
            UserData entity2 = (UserData) o2;
            iReturn = entity1.pinyin.compareTo(entity2.pinyin);

            return iReturn;
        }
    }

    /**
     * A plain cast keeps only the low 16 bits, so 65601 becomes 'A' (65601 - 65536 = 65).
     */
    public static char ascii2Char(int ASCII) {
        return (char) ASCII;
    }

    /**
     * Returns the UTF-16 code unit, not only ASCII: '中' gives 20013.
     */
    public static int char2ASCII(char character) {
        return (int) character;
    }

    private String getNoteMsgWhere(String realUserId, String loginUserId, String sendSourceType) {
        // Builds the shared msg_send filter. The %s is filled with a raw group id list from
        // IxtaVioUtil.getGroupIds, not a bound argument, so the result has exactly three ?
        // placeholders: creator id, source type, and login user id. realUserId is accepted but not
        // used here.
        String noteMsgWhere = " createrid=? and sendSourceType=? and ((receiverType='USER' AND receiverId=?) or (receiverType='GROUP' AND receiverId in (%s)))";
        noteMsgWhere = String.format(noteMsgWhere, IxtaVioUtil.getGroupIds(context, loginUserId));
        return noteMsgWhere;
    }

    /**
     * The order must match the three placeholders in getNoteMsgWhere: creator id, source type,
     * then receiver id.
     */
    private String[] getNoteMsgArgs(String realUserId, String loginUserId, String sendSourceType) {
        return new String[]{String.valueOf(realUserId), sendSourceType, String.valueOf(loginUserId)};
    }

    //跟相关我的日志
    public List<NoteEntity> getRelatedMeNoteListByUserId(String realUserId) {
        List<NoteEntity> list = new ArrayList<>();
        String loingUserName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        // The login id is looked up again on every call; if no user has the stored name, it is the
        // empty string returned by getUserIdByName.
        String loginUserId = getUserIdByName(loingUserName);
        String noteMsgWhere = getNoteMsgWhere(realUserId, loginUserId, "NOTE");
        String sendSourceSql = String.format("select sendSourceId from msg_send where %s", noteMsgWhere);
        String sql = "select * from note where noteid in (%s) and issync=1";
        sql = String.format(sql, sendSourceSql);
        NoteEntity itemInfo = null;
        Cursor c = null;
        try {
            // The arguments bind to the placeholders inside the embedded msg_send filter, which is
            // the only part of the composed SQL with placeholders.
            c = mOpenHelper.getReadableDatabase().rawQuery(sql, getNoteMsgArgs(realUserId, loginUserId, "NOTE"));
            while (c.moveToNext()) {
                itemInfo = new NoteEntity(c);
                if (itemInfo != null) {
                    list.add(itemInfo);
                }
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    //跟相关我的日志评论
    public List<NoteEntity> getRelatedMeCommentNoteListByUserId(String realUserId) {
        List<NoteEntity> list = new ArrayList<>();
        String loingUserName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        String loginUserId = getUserIdByName(loingUserName);
        String noteMsgWhere = getNoteMsgWhere(realUserId, loginUserId, "COMMENT");
        String sendSourceSql = String.format("select sendSourceId from msg_send where %s", noteMsgWhere);
        sendSourceSql = String.format("select parentId from comment where commentId in(%s)", sendSourceSql);
        String sql = "select * from note where noteid in (%s)";
        sql = String.format(sql, sendSourceSql);
        NoteEntity itemInfo = null;
        Cursor c = null;
        try {
            c = mOpenHelper.getReadableDatabase().rawQuery(sql, getNoteMsgArgs(realUserId, loginUserId, "COMMENT"));
            while (c.moveToNext()) {
                itemInfo = new NoteEntity(c);
                if (itemInfo != null) {
                    list.add(itemInfo);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    //跟相关我的工作任务评论
    public List<TaskEntity> getRelatedMeTaskListByUserId(String realUserId) {
        List<TaskEntity> list = new ArrayList<>();
        String loingUserName = sharedPrefs.getString(Constants.PREF_USERNAME, "");
        String loginUserId = getUserIdByName(loingUserName);
        String noteMsgWhere = getNoteMsgWhere(realUserId, loginUserId, "TASKSCOMMENT");
        String sendSourceSql = String.format("select sendSourceId from msg_send where %s", noteMsgWhere);
        sendSourceSql = String.format("select parentId from task_comment where taskcommentid in(%s)", sendSourceSql);
        String sql = "select * from tasks where taskid in (%s)";
        sql = String.format(sql, sendSourceSql);
        TaskEntity itemInfo = null;
        Cursor c = null;
        try {
            c = mOpenHelper.getReadableDatabase().rawQuery(sql, getNoteMsgArgs(realUserId, loginUserId, "TASKSCOMMENT"));
            while (c.moveToNext()) {
                itemInfo = new TaskEntity(c);
                if (itemInfo != null) {
                    list.add(itemInfo);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Returns the userId of the first row with this name, or the empty string when there is none
     * or the query fails.
     */
    private String getUserIdByName(String userName) {
        String userId = "";
        String sql = "select userId from user where name=?";
        Cursor c = null;
        try {
            c = mOpenHelper.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(userName)});
            if (c.getCount() > 0) {
                c.moveToFirst();
                userId = c.getString(0);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return userId;
    }

}
