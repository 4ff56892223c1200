/*
 * Builds a vertical checklist in code from a list of OptionFilter entries: each row is a label on
 * the left and a disabled checkbox on the right, with a two-pixel gray line between rows. A click
 * on a row changes the entries' checked flags, with an entry whose id is "all" and the isSingle
 * flag deciding which others are cleared. It then removes every child and rebuilds the rows from
 * the list. Callers set the list and mode, call initView, and read the updated flags back through
 * getDataList.
 */
package com.ixtavio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.OptionFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FilterOptionView extends LinearLayout {

    private Context mContext;

    private ArrayList<OptionFilter> mDataList;

    private boolean isSingle;

    /**
     * Checkbox of each row by entry id; a rebuild puts the same ids again, replacing the old
     * boxes, and entries sharing an id keep only the later box.
     */
    private HashMap<String, CheckBox> checkBoxTemp = new HashMap<String, CheckBox>();

    public FilterOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    /**
     * Needs setDataList first, since it walks mDataList; each call appends rows, so refreshView
     * removes the old ones before calling it.
     */
    public void initView() {

        LinearLayout.LayoutParams ll;
        RelativeLayout.LayoutParams rllp;

        TextView tv;
        CheckBox cb;
        View line;
        RelativeLayout relativeLayout;
        for (int i = 0; i < mDataList.size(); i++) {
            // Separator params: full width, two pixels tall; sizes and margins in this method are
            // raw pixels.
            ll = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 2);

            relativeLayout = new RelativeLayout(mContext);

            rllp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, 80);

            rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            rllp.leftMargin = 20;
            tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER_VERTICAL);

            tv.setTextColor(mContext.getResources().getColor(
                    R.color.black));
            tv.setText(mDataList.get(i).getName());
            relativeLayout.addView(tv, rllp);

            rllp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, 80);

            cb = new CheckBox(mContext);
            cb.setChecked(mDataList.get(i).isChecked());
            // Disabled so the box never toggles itself; its state comes only from mDataList and
            // the row listener.
            cb.setEnabled(false);

            cb.setButtonDrawable(R.drawable.filter_checkbox_selector);

            rllp.rightMargin = 45;
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            relativeLayout.addView(cb, rllp);

            // The tags let each row's listener find that row's checkbox and list index.
            relativeLayout.setTag(R.id.tag_checkbox, cb);
            relativeLayout.setTag(R.id.tag_datalist, i);

            line = new View(mContext);
            line.setBackgroundColor(mContext.getResources().getColor(
                    R.color.gray));


            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    CheckBox cb = (CheckBox) v.getTag(R.id.tag_checkbox);
                    int position = (Integer) v.getTag(R.id.tag_datalist);


                    // Clicking "all" when unchecked clears every box and entry, then checks only
                    // "all"; clicking it when checked just unchecks it.
                    if (mDataList.get(position).getId().equals("all")) {
                        if (!cb.isChecked()) {

                            Iterator iterator = checkBoxTemp.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                CheckBox checkBox = (CheckBox) entry.getValue();
                                checkBox.setChecked(false);
                            }
                            for (OptionFilter of : mDataList) {
                                of.setChecked(false);
                            }
                            cb.setChecked(true);
                            mDataList.get(position).setChecked(true);
                        } else {
                            cb.setChecked(false);
                            mDataList.get(position).setChecked(false);
                        }
                    } else {
                        // Single mode works the same way for any entry: it becomes the only
                        // checked one, or is unchecked if it was checked.
                        if (isSingle) {
                            if (!cb.isChecked()) {
                                Iterator iterator = checkBoxTemp.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iterator.next();
                                    CheckBox checkBox = (CheckBox) entry.getValue();
                                    checkBox.setChecked(false);
                                }
                                for (OptionFilter of : mDataList) {
                                    of.setChecked(false);
                                }
                                cb.setChecked(true);
                                mDataList.get(position).setChecked(true);
                            } else {
                                cb.setChecked(false);
                                mDataList.get(position).setChecked(false);
                            }
                        } else {
                            // Multi mode toggles the entry, and checking one also unchecks "all",
                            // so the list must contain an entry with id "all" here. Example: [all
                            // on, A off, B on], click A gives [all off, A on, B on].
                            if (cb.isChecked()) {
                                mDataList.get(position).setChecked(false);
                                cb.setChecked(false);
                            } else {
                                mDataList.get(position).setChecked(true);
                                cb.setChecked(true);
                                checkBoxTemp.get("all").setChecked(false);
                                for (OptionFilter of : mDataList) {
                                    if (of.getId().equals("all")) {
                                        of.setChecked(false);
                                    }
                                }
                            }
                        }
                    }
                    // Rebuilding from mDataList means the flags set above, not the box states,
                    // decide what is drawn.
                    refreshView();
                }
            });

            checkBoxTemp.put(mDataList.get(i).getId(), cb);


            addView(relativeLayout);
            // No line after the last row.
            if (i != mDataList.size() - 1) {
                addView(line, ll);
            }

        }
    }

    private void refreshView() {
        removeAllViews();
        initView();

    }

    public void setDataList(ArrayList<OptionFilter> dataList) {
        mDataList = dataList;
    }

    public ArrayList<OptionFilter> getDataList() {
        return mDataList;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setSingle(boolean isSingle) {
        this.isSingle = isSingle;
    }

}
