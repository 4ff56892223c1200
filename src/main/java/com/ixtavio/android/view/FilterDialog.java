/*
 * Shows a match-parent popup for filtering lists: a left list of filter groups and a right list of
 * the chosen group's options, with OK, reset and tag buttons. Each show() builds a view model for
 * the filter type and asks it for groups, passing the last saved selection string. Clicking a
 * group loads its sub-options into the item adapter; both adapters hold the same OptionFilter
 * objects, so checking an item changes the group's sub-list. OK serializes the checked ids into
 * savedData and hands the view model's where string to the listener; reset clears savedData and
 * sends an empty string.
 */
package com.ixtavio.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.activity.TagsListActivity;
import com.ixtavio.android.entity.OptionFilter;
import com.ixtavio.android.util.JsonTool;
import com.ixtavio.android.viewmodel.ActionFilterViewModel;
import com.ixtavio.android.viewmodel.BaseFilterViewModel;
import com.ixtavio.android.viewmodel.CaseFilterViewModel;
import com.ixtavio.android.viewmodel.CompanyFilterViewModel;
import com.ixtavio.android.viewmodel.ContactFilterViewModel;
import com.ixtavio.android.viewmodel.DealFilterViewModel;
import com.ixtavio.android.viewmodel.TaskFilterViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterDialog {

    /**
     * Receives the where string built from the saved selection on OK, or an empty string on reset.
     */
    public interface FilterListener {
        void onFilter(String where);
    }

    /**
     * Filter type keys; the constructor compares them case-sensitively and show() ignores case.
     */
    public static final String ACTION_FILTER = "action_filter";
    public static final String TASK_FILTER = "task_filter";
    public static final String CONTACT_FILTER = "contact_filter";
    public static final String COMPANY_FILTER = "company_filter";
    public static final String DEAL_FILTER = "deal_filter";
    public static final String CASE_FILTER = "case_filter";
    /**
     * Serialized selection from the last OK, "" before any OK and after reset; show() hands it to
     * the view model's getFilter to rebuild the groups.
     */
    String savedData = "";
    private FilterListener listener;
    /**
     * Set in show() to a new model for the filter type; the OK handler calls it, so it is non-null
     * once the popup has been shown with a known type.
     */
    private BaseFilterViewModel baseFilterViewModel;
    private String filterType;

    private Context context;

    PopupWindow popupWindow;

    ViewHolder holder;

    private GroupAdapter groupAdapter;

    private ItemAdapter itemAdapter;

    /**
     * Inflates the popup layout, binds its views, wires both adapters and the three buttons, and
     * shows the tag button only for contact, company, case and deal filters; nothing appears until
     * show().
     */
    public FilterDialog(final Context context, String filterType) {

        this.filterType = filterType;
        this.context = context;

        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = mLayoutInflater.inflate(R.layout.filter_dialog, null);
        final WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        holder = new ViewHolder(root);

        popupWindow.setFocusable(true); // 让触屏获取焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        groupAdapter = new GroupAdapter(context);
        itemAdapter = new ItemAdapter(context);

        holder.groupList.setAdapter(groupAdapter);
        holder.itemList.setAdapter(itemAdapter);

        holder.okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // saveData runs first so getWhere sees the selection just made; it also dismisses
                // the popup.
                saveData();
                if (listener != null)
                    listener.onFilter(baseFilterViewModel.getWhere(savedData));
            }
        });

        holder.resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing savedData means the next show() asks getFilter with an empty string.
                resetData();
                if (listener != null)
                    listener.onFilter("");
            }
        });

        holder.tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action and task filters hide this button, so no branch for them.
                if (COMPANY_FILTER.equals(filterType)) {
                    // Each branch differs only in the objtype extra passed to TagsListActivity;
                    // case filters send "cases".
                    Intent i = new Intent(context, TagsListActivity.class);
                    i.putExtra("objtype", "company");
                    context.startActivity(i);
                }
                if (CONTACT_FILTER.equals(filterType)) {
                    Intent i = new Intent(context, TagsListActivity.class);
                    i.putExtra("objtype", "contact");
                    context.startActivity(i);

                }
                if (DEAL_FILTER.equals(filterType)) {
                    Intent i = new Intent(context, TagsListActivity.class);
                    i.putExtra("objtype", "deal");
                    context.startActivity(i);
                }
                if (CASE_FILTER.equals(filterType)) {
                    Intent i = new Intent(context, TagsListActivity.class);
                    i.putExtra("objtype", "cases");
                    context.startActivity(i);
                }

            }


        });

        // Uses the same four types as the click handler, so the button is only visible when a
        // click starts the activity.
        if (CONTACT_FILTER.equals(filterType) || COMPANY_FILTER.equals(filterType) || CASE_FILTER.equals(filterType) || DEAL_FILTER.equals(filterType))
            holder.tagButton.setVisibility(View.VISIBLE);
        else
            holder.tagButton.setVisibility(View.GONE);

    }

    public void addFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the group list on every showing from savedData, then anchors the popup below view,
     * offset by x and y. If filterType matches none of the six keys, the model and groups stay as
     * they were.
     */
    public void show(View view, int x, int y) {

        if (ACTION_FILTER.equalsIgnoreCase(filterType)) {

            baseFilterViewModel = new ActionFilterViewModel(context);
            groupAdapter.setDataList(baseFilterViewModel.getFilter(savedData));

        }
        if (CONTACT_FILTER.equalsIgnoreCase(filterType)) {

            baseFilterViewModel = new ContactFilterViewModel(context);
            groupAdapter.setDataList(baseFilterViewModel.getFilter(savedData));

        }

        if (TASK_FILTER.equalsIgnoreCase(filterType)) {

            baseFilterViewModel = new TaskFilterViewModel(context);
            groupAdapter.setDataList(baseFilterViewModel.getFilter(savedData));

        }

        if (COMPANY_FILTER.equalsIgnoreCase(filterType)) {

            baseFilterViewModel = new CompanyFilterViewModel(context);
            groupAdapter.setDataList(baseFilterViewModel.getFilter(savedData));

        }

        if (DEAL_FILTER.equalsIgnoreCase(filterType)) {

            baseFilterViewModel = new DealFilterViewModel(context);
            groupAdapter.setDataList(baseFilterViewModel.getFilter(savedData));

        }

        if (CASE_FILTER.equalsIgnoreCase(filterType)) {

            baseFilterViewModel = new CaseFilterViewModel(context);
            groupAdapter.setDataList(baseFilterViewModel.getFilter(savedData));

        }

        popupWindow.showAsDropDown(view, x, y);

    }

    /**
     * Right-hand list of one group's options; it holds the same OptionFilter objects as the
     * group's subList, so toggles here are what saveData later reads.
     */
    private class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<OptionFilter> mDataList = new ArrayList<OptionFilter>();
        private Context context;
        /**
         * True when only one option of the current group may be checked; set together with the
         * data.
         */
        boolean isSingle = true;

        public ItemAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the references from list, not the options; a null list empties the adapter, and
         * the notify call runs only for a non-null list.
         */
        public void setDataList(
                List<OptionFilter> list, boolean isSingle) {
            mDataList.clear();
            if (null != list) {
                mDataList.addAll(list);
                notifyDataSetChanged();
            }
            this.isSingle = isSingle;

        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ItemViewHolder holder;

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
                holder = new ItemViewHolder(view);
                view.setTag(holder);

            } else
                holder = (ItemViewHolder) view.getTag();

            final OptionFilter currentItem = mDataList.get(position);

            holder.caption.setText(currentItem.getName());
            if (currentItem.isChecked())
                holder.checked.setImageResource(R.drawable.checked_ico);
            else
                holder.checked.setImageResource(R.drawable.unchecked_ico);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });

            return view;
        }

        /**
         * Toggles the clicked option and, in single mode or when the clicked id is "all", unchecks
         * every other option. Then a checked option other than the first unchecks the first.
         * Example in multi mode with [all on, A off, B off]: clicking A turns A on, leaves B, and
         * since position 1 is not the first it clears all, giving [off, on, off]; clicking all
         * then gives [on, off, off].
         */
        private void selectItem(int position) {
            for (int i = 0; i < mDataList.size(); i++) {

                if (i == position)
                    mDataList.get(i).setChecked(!mDataList.get(i).isChecked());
                else {
                    if ((isSingle || mDataList.get(position).getId().equalsIgnoreCase("all")) && mDataList.get(i).isChecked())
                        mDataList.get(i).setChecked(false);
                }

            }

            if (position != 0 && mDataList.get(position).isChecked())
                mDataList.get(0).setChecked(false);

            notifyDataSetChanged();
        }

    }

    static class ItemViewHolder {
        @InjectView(R.id.checked)
        ImageView checked;

        @InjectView(R.id.caption)
        TextView caption;

        ItemViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Left-hand list of filter groups; after any selectItem call exactly one group is checked, and
     * that group's options feed the item list.
     */
    private class GroupAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<OptionFilter> mDataList = new ArrayList<OptionFilter>();
        private Context context;

        public GroupAdapter(Context context) {
            this.context = context;
        }

        /**
         * Like the item adapter, keeps references to the model's OptionFilter objects, which
         * saveData walks later.
         */
        public void setDataList(
                List<OptionFilter> list) {
            mDataList.clear();
            if (null != list) {
                mDataList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            GroupViewHolder holder;

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.filter_group_item, null);
                holder = new GroupViewHolder(view);
                view.setTag(holder);

            } else
                holder = (GroupViewHolder) view.getTag();

            final OptionFilter currentItem = mDataList.get(position);

            holder.caption.setText(currentItem.getName());
            // A group already checked when drawn is reselected here, which loads its options into
            // the item list without a click.
            if (currentItem.isChecked()) {
                selectItem(position);
                holder.caption.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.filter_item_back));
            } else
                holder.caption.setBackgroundDrawable(context.getResources().getDrawable(R.color.list_back_color));

            holder.caption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });

            return view;
        }

        /**
         * Checks only the clicked group and unchecks the rest; for the clicked one it pushes its
         * subList and isSingle flag into the item adapter. Example: clicking position 2 of three
         * groups leaves [off, off, on] and shows that group's options.
         */
        private void selectItem(int position) {
            for (int i = 0; i < mDataList.size(); i++) {

                if (i == position) {
                    mDataList.get(i).setChecked(true);
                    itemAdapter.setDataList(mDataList.get(i).subList, mDataList.get(i).isSingle());
                    notifyDataSetChanged();
                } else
                    mDataList.get(i).setChecked(false);
            }
        }

    }

    static class GroupViewHolder {

        @InjectView(R.id.caption)
        TextView caption;

        GroupViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    static class ViewHolder {
        @InjectView(R.id.groupList)
        ListView groupList;

        @InjectView(R.id.itemList)
        ListView itemList;

        @InjectView(R.id.okButton)
        Button okButton;

        @InjectView(R.id.resetButton)
        Button resetButton;

        @InjectView(R.id.tagButton)
        Button tagButton;

        @InjectView(R.id.toolbar)
        RelativeLayout toolbar;


        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Builds a map from each group id to a map of its checked option ids (id to id), skipping
     * "all", serializes it with JsonTool into savedData and dismisses the popup. Every group gets
     * an entry, empty when nothing is checked. Example: group status with all off, open on, closed
     * off gives status -> {open: open}.
     */
    private void saveData() {

        Map<String, Map<String, String>> data = new HashMap<String, Map<String, String>>();

        for (OptionFilter optionFilter : groupAdapter.mDataList) {

            Map<String, String> sub = new HashMap<String, String>();

            if (null != sub)
                for (OptionFilter filter : optionFilter.subList)
                    if (!filter.getId().equalsIgnoreCase("all") && filter.isChecked())
                        sub.put(filter.getId(), filter.getId());

            data.put(optionFilter.getId(), sub);
        }

        savedData = JsonTool.toJSon(data);

        popupWindow.dismiss();

    }

    /**
     * Drops the stored selection and closes the popup; the reset handler then notifies with an
     * empty string.
     */
    private void resetData() {

        savedData = "";

        popupWindow.dismiss();

    }

}
