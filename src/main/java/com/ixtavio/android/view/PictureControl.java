/*
 * Shows attachment pictures in a grid inflated from a layout, backed by an ImageAdapter over a
 * list of AttachmentData. Adding a picture starts a download through TaskService when its local
 * file is missing, appends it, and resizes the grid to fit its rows. Delete events from the
 * adapter are forwarded to the registered listener.
 */
package com.ixtavio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ixtavio.android.R;
import com.ixtavio.android.adapter.ImageAdapter;
import com.ixtavio.android.entity.AttachmentData;
import com.ixtavio.android.service.TaskService;
import com.ixtavio.android.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示附件图片
 */
public class PictureControl extends LinearLayout {


    public interface DelPictureListener {
        void onDelPicture(int position);
    }

    private int imageWidth;
    private Context context;

    GridView gvPhoto;
    private ImageAdapter imageAdapter;

    private List<AttachmentData> picList;

    private DelPictureListener listener;

    public void setMode(int mode) {
        imageAdapter.setMode(mode);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        imageAdapter.setImageWidth(imageWidth);
    }

    public void addDelPictureListener(DelPictureListener listener) {
        this.listener = listener;
    }

    public PictureControl(Context context) {
        super(context);

       // In the layout editor init is skipped, so the adapter and grid stay null there.
       if (!this.isInEditMode())
            init(context);
    }

    public PictureControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!this.isInEditMode()) {
            init(context);
        }
    }

    public void clear() {
        imageAdapter.clear();
    }

    private void init(Context context) {
        this.context = context;

        View pictureView = LayoutInflater.from(context).inflate(
                R.layout.image_grid, null);

        gvPhoto = (GridView) pictureView.findViewById(R.id.gv_photo);

        addView(pictureView);

        initImageAdapter();
    }

    private void initImageAdapter() {

        imageAdapter = new ImageAdapter(context);
        picList = new ArrayList<>();
        imageAdapter.setPicList(picList);

        gvPhoto.setAdapter(imageAdapter);

        // Returns at once here because the list is still empty; add recomputes the height.
        setListViewHeightBasedOnChildren(gvPhoto);

        // Forwards the adapter's delete position; with no listener registered the event is
        // dropped.
        imageAdapter.addDelPictureListener(new ImageAdapter.DelPictureListener() {
            @Override
            public void onDelPicture(int position) {
                if (PictureControl.this.listener != null)
                    PictureControl.this.listener.onDelPicture(position);
            }
        });

    }

    public int getCount() {
        return imageAdapter.getCount();
    }

    public void add(AttachmentData attachmentData) {

        File file = new File(attachmentData.localPath);
        // The picture is added at once even while its download is pending.
        if (!file.exists()) {
            TaskService.getInstance().postDownLoadPicture(attachmentData);
        }
        imageAdapter.addPic(attachmentData);

        setListViewHeightBasedOnChildren(gvPhoto);
    }

    public void refresh() {
        imageAdapter.notifyDataSetChanged();
    }


    /**
     * Sizes the grid to its content by measuring the first item of every group of three, each with
     * an unspecified measure spec, and adding 5dp per group. Example: 7 pictures measure positions
     * 0, 3 and 6, so the height is three item heights plus 15dp in pixels. The params must be
     * margin params, as they are cast below.
     */
    private void setListViewHeightBasedOnChildren(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() == 0) {
            return;
        }

        int totalHeight = 0;
        int mul = 3;
        for (int i = 0; i < listAdapter.getCount(); i = i + mul) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + AppUtil.dip2px(context, 5);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;

        //四边边距均为10
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

}
