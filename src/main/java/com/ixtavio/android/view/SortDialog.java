/*
 * Builds a full-screen drop-down popup listing the sort options for one entity kind and reports
 * the chosen option as an SQL string. The constructor picks a sort view model by sortType,
 * inflates the layout and attaches SortAdapter. Each call to show refills the adapter from the
 * view model, passing the last selected key, and displays the popup under an anchor. Tapping a
 * row's caption or check icon marks that row as the only checked one and records its key. After
 * 200 ms it passes the row's SQL to the registered ClickItem and dismisses the popup.
 */
package com.ixtavio.android.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.SortDesc;
import com.ixtavio.android.viewmodel.ActionSortViewModel;
import com.ixtavio.android.viewmodel.BaseSortViewModel;
import com.ixtavio.android.viewmodel.CaseSortViewModel;
import com.ixtavio.android.viewmodel.ContactSortViewModel;
import com.ixtavio.android.viewmodel.DealSortViewModel;
import com.ixtavio.android.viewmodel.TaskSortViewModel;

import java.util.ArrayList;
import java.util.List;

public class SortDialog {
    public static final String ACTION_SORT = "action_sort";
    public static final String CONTACT_SORT = "contact_sort";
    public static final String TASK_SORT = "task_sort";
    public static final String DEAL_SORT = "deal_sort";
    public static final String CASE_SORT = "case_sort";
    PopupWindow popupWindow;
    ViewHolder holder;
    private Context context;
    private String sortType;
    private BaseSortViewModel sortViewModel;
    /**
     * Key of the last chosen option, null until the first tap; passed to getSort on every show.
     */
    private String selectKey;
    private SortAdapter sortAdapter;
    /**
     * Optional listener; when null a selection still dismisses the popup but reports nothing.
     */
    private ClickItem clickItem;

    public void addClickItem(ClickItem item) {
        this.clickItem = item;
    }

    /**
     * sortType is compared case-insensitively with the five constants; any other value leaves
     * sortViewModel null, so show needs one of them.
     */
    public SortDialog(Context context, String sortType) {
        this.sortType = sortType;
        this.context = context;
        //build sort view and model
        if (sortType.equalsIgnoreCase(ACTION_SORT)) {
            sortViewModel = new ActionSortViewModel(context);
        } else if (sortType.equalsIgnoreCase(CONTACT_SORT)) {
            sortViewModel = new ContactSortViewModel(context);
        } else if (sortType.equalsIgnoreCase(TASK_SORT)) {
            sortViewModel = new TaskSortViewModel(context);
        } else if (sortType.equalsIgnoreCase(DEAL_SORT)) {
            sortViewModel = new DealSortViewModel(context);
        } else if (sortType.equalsIgnoreCase(CASE_SORT)) {
            sortViewModel = new CaseSortViewModel(context);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.sort_dialog, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        // -1 is MATCH_PARENT, so the popup fills both the width and the height of its window.
        popupWindow = new PopupWindow(popupView, -1, -1);
        holder = new ViewHolder(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        sortAdapter = new SortAdapter(context);
        holder.sortList.setAdapter(sortAdapter);
    }

    public void show(View anchor, int xOff, int yOff) {
        // Data is rebuilt on each show, so checked flags come from the view model for selectKey
        // rather than from the previous popup.
        sortAdapter.setDataList(sortViewModel.getSort(selectKey));
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    static class ViewHolder {
        @InjectView(R.id.sortList)
        ListView sortList;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private class SortAdapter extends BaseAdapter {
        private List<SortDesc> mDataList = new ArrayList<>();
        private Context context;
        private LayoutInflater inflater;

        public SortAdapter(Context context) {
            this.context = context;
        }

        /**
         * Always clears first; a null list leaves the adapter empty without calling
         * notifyDataSetChanged.
         */
        public void setDataList(List<SortDesc> list) {
            mDataList.clear();
            if (list != null) {
                mDataList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, since SortDesc carries no separate id here.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Only a fresh row is inflated and bound; recycled rows reuse the ItemViewHolder
            // stored as their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sort_item, null);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            SortDesc sortDesc = mDataList.get(position);
            holder.caption.setText(sortDesc.caption);
            // The checked flag picks both the highlight background and the icon, so the two always
            // agree.
            if (sortDesc.isChecked) {
                holder.root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.filter_item_back));
            } else {
                holder.root.setBackgroundDrawable(context.getResources().getDrawable(R.color.list_back_color));
            }
            if (sortDesc.isChecked) {
                holder.checked.setImageResource(R.drawable.checked_ico);
            } else {
                holder.checked.setImageResource(R.drawable.unchecked_ico);
            }

            // Listeners are set again on every bind because a recycled row must report its new
            // position, not the one it was first built for.
            holder.checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectItem(position);
                    clickItem(position);
                }
            });
            holder.caption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectItem(position);
                    clickItem(position);
                }
            });
            return convertView;
        }

        /**
         * Key and SQL are read now into final locals, so the delayed runnable reports the tapped
         * row even if mDataList changes before it runs.
         */
        private void clickItem(int postion) {
            //get sql
            final String key = mDataList.get(postion).key;
            final String sql = sortViewModel.getSortSql(mDataList.get(postion).key);
            // Stored at once, so the next show passes this key to getSort.
            selectKey = key;
            //short pause before notifying the listener and dismissing

            new Handler().postDelayed(new Runnable() {
                // The Handler is created on the calling main thread, so this runs there; dismissal
                // happens whether or not a listener is set.
                public void run() {
                    if (clickItem != null) {
                        clickItem.onSelect(sql);
                    }
                    popupWindow.dismiss();
                }
            }, 200);
        }

        /**
         * Leaves exactly one row checked; tapping position 2 of four rows sets the flags to false,
         * false, true, false.
         */
        private void selectItem(int postion) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (i == postion) {
                    mDataList.get(i).isChecked = true;
                } else {
                    mDataList.get(i).isChecked = false;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holder for a single caption TextView, bound through its ViewInjector.
     */
    static class GroupViewHolder {
        @InjectView(R.id.caption)
        TextView caption;

        GroupViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Row holder kept as the row view's tag; root takes the checked background while caption and
     * checked take the taps.
     */
    static class ItemViewHolder {
        @InjectView(R.id.root)
        View root;
        @InjectView(R.id.caption)
        TextView caption;
        @InjectView(R.id.checked)
        ImageView checked;

        ItemViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * onSelect receives the string getSortSql returns for the chosen key, on the main thread just
     * before the popup dismisses.
     */
    public interface ClickItem {
        public void onSelect(String sql);
    }
}
