/*
 * Deletes products and keeps deal data in step with product changes, using the local content
 * provider and the server's delete API. deleteProduct refuses any product referenced by a deal
 * line. It deletes locally only products created after the stored product sync time; otherwise it
 * needs a successful server delete before deleteProductDB removes the local row.
 * updateProductNameCascade copies a new product name onto its deal lines and updates the time
 * stamp of the deals that contain it. Authority checks grant access to an isAdmin of 0 or 1 or to
 * the owner.
 */
package com.ixtavio.android.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixtavio.android.api.DeleteSyncAPI;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.entity.DealProductEntity;
import com.ixtavio.android.entity.ProductEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.NetworkStateUtil;

import java.util.Date;

public class ProductBusiness {
    private Context context;
    private SharedPreferences sharedPrefs;

    public ProductBusiness(Context ctx) {
        context = ctx;
        sharedPrefs = context.getSharedPreferences(Constants.PREF,
                Context.MODE_PRIVATE);
    }

    public Result deleteProduct(String rId) {
        Cursor dealProductCursor = context.getContentResolver().query(
                DealProductEntity.CONTENT_URI, null, "productid = ? ",
                new String[] { rId }, null);
        // Any deal-product row for this id blocks deletion before the product is even looked up,
        // so a linked product is removed neither locally nor on the server.
        if (dealProductCursor != null && dealProductCursor.getCount() > 0) {
            dealProductCursor.close();

            return Result.fail("该产品已与销售机会进行了关联，因此不能删除",
                    "-1");
        }

        dealProductCursor.close();

        Cursor productCursor = context.getContentResolver().query(
                ProductEntity.CONTENT_URI, null, "productid = ? ",
                new String[] { rId }, null);

        if (productCursor != null && productCursor.moveToFirst()) {
            ProductEntity productEntity = new ProductEntity(productCursor);
            productCursor.close();

            String createTime = productEntity.getCreatedate();
            String pref_syncTime = sharedPrefs.getString(
                    Constants.PREF_PRODUCT_SYNCTIME, "2010-10-01 00:00:00");
            // Text comparison against the product sync time: a createdate later than the last sync
            // (a positive result) means the server has never received the product, so only the
            // local row is deleted. A result of 0 or less needs the network and a successful
            // server delete first.
            int v = createTime.compareTo(pref_syncTime);
            if (v > 0) {
                deleteProductDB(productEntity);
                return Result.success("删除成功");
            } else {
                if (NetworkStateUtil.checkNetworkInfo2(context)) {
                    String ticketId = sharedPrefs.getString(
                            Constants.PREF_TICKETID, null);
                    DeleteSyncAPI service = new DeleteSyncAPI(context);
                    Result result = service.delete(ticketId, rId, "product");
                    if (result.isSuccess()) {
                        deleteProductDB(productEntity);
                        return Result.success("删除成功");
                    } else {
                        return Result.fail(result.getMsg(), "-1");
                    }
                } else {
                    return Result.fail("网络问题，请稍后重试！", "-1");
                }
            }
        } else {
            productCursor.close();
            return Result.fail("删除错误", "-1");
        }
    }

    /**
     * Deletes only the product row, by the entity's product id; deal links are not touched, and
     * deleteProduct has already checked that none exist.
     */
    public void deleteProductDB(ProductEntity productEntity) {
        String productId = productEntity.getProductid();
        context.getContentResolver().delete(ProductEntity.CONTENT_URI,
                "productid = ? ", new String[] { productId });
    }

    public boolean getProductDeleteAuthority(String ownerId, String userid,
            String isDel, String isAdmin) {
        boolean isAuthority = false;
        // Y, in either case, is required before the admin flag 0 or 1 or ownership is considered.
        if ("Y".equalsIgnoreCase(isDel)) {
            if ("0".equals(isAdmin) || "1".equals(isAdmin)
                    || userid.equals(ownerId)) {
                isAuthority = true;
            }
        }
        return isAuthority;
    }

    public boolean getProductUpdateAuthority(String ownerId, String userId,
            String isAdmin) {
        if ("0".equals(isAdmin) || "1".equals(isAdmin)
                || userId.equals(ownerId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts matching rows only; true for one or more.
     */
    public boolean isExist(String productId) {
        boolean result = false;

        Cursor cursor = context.getContentResolver().query(
                ProductEntity.CONTENT_URI, null, "productid = ? ",
                new String[] { productId }, null);

        if (cursor.getCount() > 0) {
            result = true;
        }

        cursor.close();
        return result;
    }
    
    /**
     * Sets the new name and updatedate on every deal-product row for the product, then sets
     * updatedat on each deal that lists the product; deal rows use the column updatedat, while
     * deal lines use updatedate.
     */
    public void updateProductNameCascade(String productName, String productId){
    	ContentValues iv_dealProduct= new ContentValues();
    	iv_dealProduct.put("updatedate", DateTimeUtil.format(new Date()));
    	iv_dealProduct.put("name", productName);
    	context.getContentResolver().update(DealProductEntity.CONTENT_URI, iv_dealProduct, "productid = ? ", new String[] { productId });
    	
    	ContentValues iv_deal=new ContentValues();
    	iv_deal.put("updatedat", DateTimeUtil.format(new Date()));
    	// The subquery names the deal_product_detail table directly, so the provider must run this
    	// where clause against the database that holds that table. Each update takes its own
    	// timestamp, so the two values can differ.
    	String sWhere="dealid in (select dealid from deal_product_detail where productid = ?)";
    	context.getContentResolver().update(DealEntity.CONTENT_URI, iv_deal, sWhere, new String[] { productId });

    }
}
