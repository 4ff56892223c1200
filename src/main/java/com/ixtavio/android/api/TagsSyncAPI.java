/*
 * Pushes locally changed tags, each with its attached tag-data rows, to the server and applies the
 * server's reply locally. The single method reads two stored sync timestamps, selects new and
 * updated tags, embeds each tag's data rows as a JSON string, signs the body and posts it. On a
 * "0000" reply it marks tags synced, removes deleted tags through TagsBusiness, replaces tag data
 * for each returned tag, bulk-inserts tags and tag data, then advances both timestamps.
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.TagsBusiness;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.dto.TagsSyncParamDTO;
import com.ixtavio.android.entity.TagsDataEntity;
import com.ixtavio.android.entity.TagsEntity;
import com.ixtavio.android.http.HttpUtils;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.JsonUtil;
import com.ixtavio.android.util.LogUtil;
import com.ixtavio.android.util.Md5;
import com.ixtavio.android.util.MobiUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsSyncAPI {
    private static final String TAG = "TagsSyncService";
    private Context ctx;
    private SharedPreferences sharedPrefs;
    
    public TagsSyncAPI(Context ctx) {
        this.ctx = ctx;
    }
    
    /**
     * Returns success on code "0000", the server's message and code for other codes, or a "-1"
     * failure on any exception, including JSON parsing of tag data.
     */
    public Result syncTags(String ticketId) {
        // Used only for the existence check and deletion of tags the server reports as deleted.
        TagsBusiness tagsBusiness = new TagsBusiness(this.ctx);
        String url = IxtaVioUtil.getUrl(ctx);
        String opUrl = url+"/tagsSync";
        Map<String, String> bodyData = new HashMap<String, String>();
        this.sharedPrefs = ctx.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        // Local timestamp filters local rows; service timestamp is the server send time from the
        // last success and is sent back as "syncTime".
        String pref_syncTime = this.sharedPrefs.getString(Constants.PREF_TAGS_SYNCTIME, "2010-10-01 00:00:00");
        String pref_syncTime_service = this.sharedPrefs.getString(Constants.PREF_TAGS_SYNCTIME_SERVICE, "2010-10-01 00:00:00");
        bodyData.put("syncTime", pref_syncTime_service);
        
        String allId = "";
        List<TagsEntity> addTagsList = new ArrayList<TagsEntity>();
        List<TagsEntity> updateTagsList = new ArrayList<TagsEntity>();
        
        // Taken before querying so the next window starts no later than this run's reads.
        String syncTime = DateTimeUtil.format(new Date());
        // Tags created at or after the local cutoff are sent as adds.
        Cursor addCursor = ctx.getContentResolver().query(TagsEntity.CONTENT_URI, null, "createdate >= '"+ pref_syncTime+"'", null, null);
        addCursor.moveToFirst();
        while( addCursor.isAfterLast() == false ) {
            TagsEntity tags  =new TagsEntity(addCursor);
            //查询标签数据
            List<TagsDataEntity> tagsDataList = new ArrayList<TagsDataEntity>();
            // Tag data rows are linked to a tag by tagname plus objtype; String.valueOf turns a
            // null field into the text "null" for the match.
            Cursor tagsDataCursor = ctx.getContentResolver().query(TagsDataEntity.CONTENT_URI, null, "tagname = ? and objtype= ?", new String[]{String.valueOf(tags.getTagname()), String.valueOf(tags.getObjtype())}, null);
            tagsDataCursor.moveToFirst();
            while( tagsDataCursor.isAfterLast() == false ) {
                TagsDataEntity tagsdata  = new TagsDataEntity(tagsDataCursor);
                tagsDataList.add(tagsdata);
                tagsDataCursor.moveToNext();
            }
            tagsDataCursor.close();
            
            // The data rows travel inside the tag as one JSON array string, so the server receives
            // tag and data together.
            tags.setTagsData(JsonUtil.toJson(tagsDataList));
            
            addTagsList.add(tags);
            addCursor.moveToNext();
        }
        addCursor.close();
        
        // Updated since the cutoff but created before it, so no tag appears in both lists.
        Cursor updateCursor = ctx.getContentResolver().query(TagsEntity.CONTENT_URI, null, "updatedate >= '"+pref_syncTime+"' and createdate < '"+pref_syncTime+"'", null, null);
        updateCursor.moveToFirst();
        while( updateCursor.isAfterLast() == false ) {
            TagsEntity tags  =new TagsEntity(updateCursor);
            //查询标签数据
            List<TagsDataEntity> tagsDataList = new ArrayList<TagsDataEntity>();
            Cursor tagsDataCursor = ctx.getContentResolver().query(TagsDataEntity.CONTENT_URI, null, "tagname = ? and objtype= ?", new String[]{String.valueOf(tags.getTagname()), String.valueOf(tags.getObjtype())}, null);
            tagsDataCursor.moveToFirst();
            while( tagsDataCursor.isAfterLast() == false ) {
                TagsDataEntity tagsdata  = new TagsDataEntity(tagsDataCursor);
                tagsDataList.add(tagsdata);
                tagsDataCursor.moveToNext();
            }
            tagsDataCursor.close();
            
            tags.setTagsData(JsonUtil.toJson(tagsDataList));
            
            updateTagsList.add(tags);
            
            updateCursor.moveToNext();
        }
        updateCursor.close();
        
        bodyData.put("tagsAdd", JsonUtil.toJson(addTagsList));  
        bodyData.put("tagsUpdate", JsonUtil.toJson(updateTagsList));  
        // Always sent empty.
        bodyData.put("tagsCheckAllId", allId);
        
        String sbodyData = JsonUtil.toJson(bodyData);
        
        
        String sign = "";
        try {
            // MD5 of a fixed prefix, the sid, the ticket id and the exact body JSON; on failure an
            // empty sign is sent.
            sign =Md5.md5("SIGN_SECRET_PLACEHOLDER" + "00001000000" + ticketId + sbodyData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ReqParamDTO reqParamDTO = new ReqParamDTO();
        reqParamDTO.setSendTime(DateTimeUtil.format(new Date()));
        reqParamDTO.setSid("00001000000");
        reqParamDTO.setData(sbodyData);
        reqParamDTO.setSign(sign);
        reqParamDTO.setTicketId(ticketId);
        
       
     
        
        try {
            String data = JsonUtil.toJson(reqParamDTO);
            LogUtil.d(TAG,"标签_Send:"+data);
            StringEntity params = new StringEntity(data,"UTF-8");
            ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(this.ctx,opUrl, params);
            String code = resResult.getCode();
            String msg = resResult.getMsg();
            String sendTime = resResult.getSendTime();
            String rdata = resResult.getData(); //业务json
            // Parsed before the code check, so an unparsable reply gives the generic "-1" failure.
            TagsSyncParamDTO tagsSyncParamDTO = JsonUtil.fromJson(MobiUtil.parseJsonTagsParam(rdata), TagsSyncParamDTO.class);
            if("0000".equals(code)){
                //成功
                //set sync=1
                ContentValues initialValues = new ContentValues();
                initialValues.put("issync", "1");
                // Every tag still flagged unsynced is marked synced.
                ctx.getContentResolver().update(TagsEntity.CONTENT_URI, initialValues, "issync = '0'", null);
                
                //delete
                String delId = tagsSyncParamDTO.getTagsDelId();
                if(!StringUtil.isEmpty(delId)){
                    String[] dels = delId.split(",");
                    for(int i=0;i<dels.length;i++){
                        String del = dels[i];
                        // Ids arrive comma-separated; each is passed to deleteTagsDB only when
                        // TagsBusiness reports it exists.
                        if(tagsBusiness.isExist(del)) {
                            tagsBusiness.deleteTagsDB(del);
                        }
                    }
                }
                    
                //add and update to db
                ArrayList<ContentValues> arrayList_tags = new ArrayList<ContentValues>();
                ArrayList<ContentValues> arrayList_tagsData = new ArrayList<ContentValues>();
                List<TagsEntity> add = tagsSyncParamDTO.getTagsAdd();
               
                if(add.size()>0){
                    for(int i=0;i<add.size();i++){
                        TagsEntity item = add.get(i);
                        item.setIssync("1");
                        arrayList_tags.add(item.toContentValues());
                        
                        // When a returned tag carries data, the local data rows for its tagname
                        // and objtype are deleted right away and the parsed rows are queued, so
                        // the new set replaces the old rather than adding to it.
                        String tagsData = item.getTagsData();
                        if(!StringUtil.isEmpty(tagsData)){
                            ctx.getContentResolver().delete(TagsDataEntity.CONTENT_URI, "tagname = ? and objtype= ? ", new String[]{item.getTagname(),item.getObjtype()});
                            // If this parse throws, deletions already made stay done, nothing is
                            // bulk-inserted and the timestamps are not advanced.
                            JSONArray ja = new JSONArray(tagsData);
                            for(int j=0;j<ja.length();j++){
                                // Each array element must be a JSON object; any other element type
                                // throws and ends in the generic failure.
                                JSONObject o = (JSONObject)ja.get(j);
                                arrayList_tagsData.add(new TagsDataEntity(o).toContentValues());
                            }
                        }
 
                    }
                }
                
                List<TagsEntity> update = tagsSyncParamDTO.getTagsUpdate();
                int updatecount = update.size();
                if(update.size()>0){
                    for(int i=0;i<updatecount;i++){
                        TagsEntity item = update.get(i);
                        item.setIssync("1");
                        
                        arrayList_tags.add(item.toContentValues());
                        
                        // Same replace-then-queue handling as for added tags.
                        String tagsData = item.getTagsData();
                        if(!StringUtil.isEmpty(tagsData)){
                            ctx.getContentResolver().delete(TagsDataEntity.CONTENT_URI, "tagname = ? and objtype= ? ", new String[]{item.getTagname(),item.getObjtype()});
                            JSONArray ja = new JSONArray(tagsData);
                            for(int j=0;j<ja.length();j++){
                                JSONObject o = (JSONObject)ja.get(j);
                                arrayList_tagsData.add(new TagsDataEntity(o).toContentValues());
                            }
                        }
                    }
                }
                
                // Tags are inserted before their data rows, in one bulk call each.
                ContentValues[] bulktags = new ContentValues[arrayList_tags.size()];
                arrayList_tags.toArray(bulktags);
                ctx.getContentResolver().bulkInsert(TagsEntity.CONTENT_URI, bulktags);
                
                ContentValues[] bulktagsdata = new ContentValues[arrayList_tagsData.size()];
                arrayList_tagsData.toArray(bulktagsdata);
                ctx.getContentResolver().bulkInsert(TagsDataEntity.CONTENT_URI, bulktagsdata);
                
                //记录成功时间
                this.sharedPrefs = this.ctx.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editPrefs = this.sharedPrefs.edit();
                // Written only after every database step succeeds, so a failed run resends the
                // same window.
                editPrefs.putString(Constants.PREF_TAGS_SYNCTIME, syncTime);
                editPrefs.putString(Constants.PREF_TAGS_SYNCTIME_SERVICE, sendTime   );
                editPrefs.commit();
                
                
                return Result.success(msg);
            }else{
                // Non-"0000" replies leave local rows and timestamps untouched.
                return Result.fail(msg,code);
            }
            
        }  catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Reached only after an exception was caught.
        return Result.fail("标签同步错误", "-1");
    }

}
