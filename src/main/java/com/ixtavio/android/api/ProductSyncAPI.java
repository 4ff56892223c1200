/*
 * Pushes locally changed products to the server and applies the server's reply to the local
 * product store. The single method reads two stored sync timestamps, builds "add" and "update"
 * lists from the content provider, wraps them in a signed request and posts it. On a "0000" reply
 * it marks local rows synced, deletes and bulk-inserts server rows, and only then advances both
 * timestamps, so a failed run resends the same window next time.
 */
package com.ixtavio.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.async.Result;
import com.ixtavio.android.dto.ProductSyncParamDTO;
import com.ixtavio.android.dto.ReqParamDTO;
import com.ixtavio.android.dto.ResResultDTO;
import com.ixtavio.android.entity.ProductEntity;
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

public class ProductSyncAPI {
    private static final String TAG = "ProductSyncService";
    private Context ctx;
    /**
     * Reassigned from the context on each sync call rather than in the constructor.
     */
    private SharedPreferences sharedPrefs;
    
    public ProductSyncAPI(Context ctx) {
        this.ctx = ctx;
    }
    
    
    /**
     * Returns success with the server message on code "0000", the server's message and code for
     * other codes, or a "-1" failure when any exception is thrown.
     */
    public Result syncProduct(String ticketId) {
        String url = IxtaVioUtil.getUrl(ctx);
        String opUrl = url+"/productSync";
        Map<String, String> bodyData = new HashMap<String, String>();
        this.sharedPrefs = ctx.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        // The local timestamp selects which local rows to send; the service timestamp is the
        // server's own send time from the last success, echoed back to it as "syncTime". Both fall
        // back to the same early default on first run.
        String pref_syncTime = this.sharedPrefs.getString(Constants.PREF_PRODUCT_SYNCTIME, "2010-10-01 00:00:00");
        String pref_syncTime_service = this.sharedPrefs.getString(Constants.PREF_PRODUCT_SYNCTIME_SERVICE, "2010-10-01 00:00:00");
        bodyData.put("syncTime", pref_syncTime_service);
        
        String allId = "";
        List<ProductEntity> addProductList = new ArrayList<ProductEntity>();
        List<ProductEntity> updateProductList = new ArrayList<ProductEntity>();
        
        // Captured before the queries and stored as the next local cutoff on success, so rows
        // changed after this moment fall into the next window.
        String syncTime = DateTimeUtil.format(new Date());
        // A row created at or after the cutoff counts as an add; string comparison works because
        // both sides use the same fixed-width date format.
        Cursor cursorAdd = ctx.getContentResolver().query(ProductEntity.CONTENT_URI, null, "createdate >= '"+ pref_syncTime+"'", null, null);
        cursorAdd.moveToFirst();
        while( cursorAdd.isAfterLast() == false ) {
            ProductEntity product  =new ProductEntity(cursorAdd);
            addProductList.add(product);
            cursorAdd.moveToNext();
        }
        cursorAdd.close();
        
        //update
        Cursor cursorUpdate = ctx.getContentResolver().query(ProductEntity.CONTENT_URI, null, "updatedate >= '"+ pref_syncTime+"' and createdate < '"+pref_syncTime+"'", null, null);
        cursorUpdate.moveToFirst();
        while( cursorUpdate.isAfterLast() == false ) {
            ProductEntity product  =new ProductEntity(cursorUpdate);
            updateProductList.add(product);
            cursorUpdate.moveToNext();
        }
        cursorUpdate.close();
        
        bodyData.put("add", JsonUtil.toJson(addProductList));  
        bodyData.put("update", JsonUtil.toJson(updateProductList));  
        // Always sent as an empty string.
        bodyData.put("productId", allId);
        
        String sbodyData = JsonUtil.toJson(bodyData);
        
        
        String sign = "";
        try {
            // Signature is the MD5 of a fixed prefix, the same sid sent below, the ticket id and
            // the exact body JSON; if hashing throws, an empty sign is sent.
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
            LogUtil.d(TAG,"产品信息_Send:"+data);
            StringEntity params = new StringEntity(data,"UTF-8");
            ResResultDTO resResult = HttpUtils.PostByHttpClientFromResResultDTO(this.ctx,opUrl, params);
            String code = resResult.getCode();
            String msg = resResult.getMsg();
            String sendTime = resResult.getSendTime();
            String rdata = resResult.getData(); //业务json
            // Parsed before the code is checked, so a reply whose data cannot be parsed ends in
            // the generic "-1" failure even if the code is "0000".
            ProductSyncParamDTO productSyncParamDTO = JsonUtil.fromJson(MobiUtil.parseJsonProductParam(rdata), ProductSyncParamDTO.class);
            if("0000".equals(code)){
                //成功
                //set sync=1
                ContentValues initialValues = new ContentValues();
                initialValues.put("issync", "1");
                // Marks every row still flagged unsynced as synced.
                ctx.getContentResolver().update(ProductEntity.CONTENT_URI, initialValues, "issync = '0'", null);
                //delete
                String delId = productSyncParamDTO.getDelId();
                if(!StringUtil.isEmpty(delId)){
                    // Server deletions arrive as one comma-separated id string; each piece is
                    // deleted by productid.
                    String[] dels = delId.split(",");
                    for(int i=0;i<dels.length;i++){
                        String del = dels[i];
                        ctx.getContentResolver().delete(ProductEntity.CONTENT_URI, "productid  =  ? ", new String[]{del});
                    }
                }
               
                //add and update to db
                ArrayList<ContentValues> arrayList_product = new ArrayList<ContentValues>();
                
                List<ProductEntity> add = productSyncParamDTO.getAdd();
               
                // Server adds and updates go into one list and reach the provider through a single
                // bulkInsert.
                if(add.size()>0){
                    for(int i=0;i<add.size();i++){
                        ProductEntity productEntity = add.get(i);
                        productEntity.setIssync("1");
                        arrayList_product.add(productEntity.toContentValues());
                    }
                }
                
                List<ProductEntity> update = productSyncParamDTO.getUpdate();
                if(update.size()>0){
                    for(int i=0;i<update.size();i++){
                        ProductEntity productEntity = update.get(i);
                        productEntity.setIssync("1");
                        arrayList_product.add(productEntity.toContentValues());
                    }
                }
               
                ContentValues[] bulkproduct = new ContentValues[arrayList_product.size()];
                arrayList_product.toArray(bulkproduct);
                ctx.getContentResolver().bulkInsert(ProductEntity.CONTENT_URI, bulkproduct);
                
                //记录成功时间
                this.sharedPrefs = this.ctx.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editPrefs = this.sharedPrefs.edit();
                // Written only after all database steps succeed; any earlier exception leaves both
                // timestamps unchanged.
                editPrefs.putString(Constants.PREF_PRODUCT_SYNCTIME, syncTime);
                editPrefs.putString(Constants.PREF_PRODUCT_SYNCTIME_SERVICE, sendTime);
                editPrefs.commit();
                
                return Result.success(msg);
            }else{
                // A non-"0000" reply leaves the local rows and timestamps untouched.
                return Result.fail(msg,code);
            }
            
        }  catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        // Reached only when an exception was caught above.
        return Result.fail("产品信息同步错误", "-1");
    }

}
