/*
 * Shows the deals of one subject as a list inside a LinearLayout, with a placeholder and an add
 * button when there are none. init inflates the layout and connects the list to an adapter and the
 * empty view, and it must run before loadData. loadData stores the subject and fetches its deals
 * off the main thread into the adapter. The stored subject id, type and name are shared by the add
 * button, the row clicks and the delete flow, which reloads the list with them afterwards.
 * MyAdapter.getView binds each row, hiding or restyling parts of it from the deal's fields.
 */
package com.ixtavio.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.async.Result;
import com.ixtavio.android.business.TaskBusiness;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;
import com.ixtavio.android.viewmodel.SubDealViewModel;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubDealView extends LinearLayout {
    /**
     * EmptyView为ListView设置空数据的视图
     */
    View emptyView;
    ViewHolder holder;
    LayoutInflater lf;

    /**
     * Supplies the deal rows; its loadData is called on a background thread from loadData below.
     */
    private SubDealViewModel contactDealViewModel;
    /**
     * Subject of the shown deals, null until loadData runs. Read later by the add button, the row
     * clicks and the reload after a delete.
     */
    private String subjectid,subjectname,subjecttype;

    private View mainView;
    private Context context;
    private MyAdapter myAdapter;

    public SubDealView(Context context) {
        super(context);
        init(context);
    }

    public SubDealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        lf = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // mainView is this SubDealView itself.
        mainView = lf.inflate(R.layout.contact_deal_view,this);
        holder = new ViewHolder(mainView);
        // Inflated without a parent so it can be added next to the list below; the MATCH_PARENT
        // params make it fill that parent.
        emptyView = lf.inflate(R.layout.sub_empty_layout, null);
        emptyView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ((ViewGroup)holder.listView.getParent()).addView(emptyView);
        // The list hides itself and shows emptyView while the adapter reports no rows, and
        // switches back once rows arrive.
        holder.listView.setEmptyView(emptyView);
        myAdapter = new MyAdapter(context);
        holder.listView.setAdapter(myAdapter);
        contactDealViewModel = new SubDealViewModel(context);
        // These ids resolve only because emptyView was added into this view's hierarchy above.
        // Doing this lookup before that addView would return null.
        Button add = (Button) findViewById(R.id.emptyAdd);
        TextView caption = (TextView) findViewById(R.id.emptyCaption);
        caption.setText(context.getString(R.string.sub_no_deal_data));
        add.setText(context.getString(R.string.sub_add_deal));
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The subject fields are read at click time, so the new-deal form gets the subject
                // stored by the latest loadData, or null extras before any load.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_INSERT);
                i.setData(DealEntity.CONTENT_URI);
                i.putExtra("partyid",subjectid);
                i.putExtra("partytype",subjecttype);
                i.putExtra("partyname",subjectname);
                i.putExtra("formtype","view_new");
                context.startActivity(i);

            }
        });
    }

    /**
     * Returns this view itself, since mainView is the inflate root, rather than the window's
     * topmost view.
     */
    @Override
    public View getRootView() {
        return mainView;
    }

    /**
     * Records the subject, loads its deals by id on a new thread, and hands the list to the
     * adapter on the main thread. The type and name do not affect the query; they are kept for the
     * intents and the reload. Each call starts its own thread and subscription, so when calls
     * overlap, each result replaces the rows when it arrives.
     */
    public void loadData(final String subjectid,String subjecttype,String subjectname){
        this.subjectid = subjectid;
        this.subjectname = subjectname;
        this.subjecttype = subjecttype;
        Subscriber subscriber  = new Subscriber<List<SubDealViewModel.SubDeal>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(List<SubDealViewModel.SubDeal> result) {
                myAdapter.setDataList(result);
                myAdapter.notifyDataSetChanged();
            }
        };
        Observable<List<SubDealViewModel.SubDeal>>observable = Observable.create(new Observable.OnSubscribe<List<SubDealViewModel.SubDeal>>() {
            @Override
            public void call(Subscriber<? super List<SubDealViewModel.SubDeal>> sub) {
                // The rows are loaded here and handed to onNext, which replaces the adapter list
                // and calls notifyDataSetChanged for the ListView to see the new rows.
                sub.onNext(contactDealViewModel.loadData(subjectid));
                sub.onCompleted();
            }
        });
        // subscribeOn runs call on a fresh thread. observeOn delivers onNext on the main thread,
        // where the adapter and the ListView may be touched.
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private ProgressDialog pDialog;
    /**
     * Asks for confirmation before deleting the task with the given id. Back cannot dismiss the
     * dialog, and only the positive button starts DelSyncTaskForTask.
     */
    private void showDeleteDialog(final String taskid){
        new AlertDialog.Builder(context)
                .setMessage("确认要删除此任务吗?")
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new DelSyncTaskForTask().execute(taskid);
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Deletes a task in the background while a shared progress dialog is shown, then reloads the
     * deal list for the stored subject.
     */
    private class DelSyncTaskForTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Indeterminate and cancelable; cancelling only closes the dialog, and the delete
            // keeps running.
            pDialog = ProgressDialog.show(context, "", "删除中请稍等...", true, true);
        }
        @Override
        protected String doInBackground(String... params) {
            String taskid = params[0];
            TaskBusiness tb = new TaskBusiness(context);
            Result delresult = tb.deleteTask(taskid);
            publishProgress(delresult.getMsg());
            try {
                // Keeps the published result message on screen for about a second before
                // onPostExecute closes the dialog. An interrupt just cuts the wait short.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return delresult.getMsg();
        }
        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            loadData(subjectid,subjecttype,subjectname);
        }
        @Override
        protected void onProgressUpdate(String... values) {
            pDialog.setMessage(values[0]);
        }
    }

    class MyAdapter extends BaseAdapter {
        private List<SubDealViewModel.SubDeal> myList = new ArrayList<SubDealViewModel.SubDeal>();
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the rows with a copy of dataList, so later changes to the caller's list do not
         * reach the adapter. Callers must follow with notifyDataSetChanged, and a null list makes
         * addAll throw.
         */
        public void setDataList(List<SubDealViewModel.SubDeal> dataList) {
            myList.clear();
            myList.addAll(dataList);
        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public Object getItem(int i) {
            return myList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            //复用convertView
            if (view == null) {
                // A row is inflated only when no recycled view is passed in. Its holder is kept in
                // the tag so a reused row skips the lookups.
                view = lf.inflate(R.layout.contact_deal_list_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final SubDealViewModel.SubDeal contactDeal = myList.get(i);

            // Set on every bind, so a click opens the deal shown now rather than the one the
            // recycled view held before.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(DealEntity.CONTENT_URI);
                    i.setType("vnd.android.cursor.item/vnd.ixtavio.deal");
                    i.putExtra("id",contactDeal.rid);
                    i.putExtra("from","deal_detail");
                    i.putExtra("fromid",subjectid);
                    context.startActivity(i);
                }

            });
            holder.contactDealName.setText(contactDeal.name);
            if (!TextUtils.isEmpty(contactDeal.dealType)){//类型
                holder.contactDealType.setText(contactDeal.dealType);
                holder.contactDealType.setVisibility(View.VISIBLE);
            } else {
                holder.contactDealType.setVisibility(View.GONE);
            }
            // A row without a category color gets the layout's original background and text color.
            if (!TextUtils.isEmpty(contactDeal.categoryColor)){
                // parseColor must accept the string, for example "#FF8800"; otherwise it throws
                // IllegalArgumentException and binding this row fails.
                holder.contactDealType.setBackgroundDrawable(IxtaVioUtil.getRoundDrawable(contactDeal.categoryColor));
                holder.contactDealType.setTextColor(Color.parseColor(contactDeal.categoryColor));

            } else {
                holder.contactDealType.setBackgroundDrawable(holder.defaultTypeBackground);
                holder.contactDealType.setTextColor(holder.defaultTypeTextColors);
            }
            // Only the exact strings "0.0" and "" hide the amount. For example, "0.0" is hidden,
            // "0" shows as ￥0, and "1200.5" shows as ￥1200.5.
            if ("0.0".equals(contactDeal.amount)||"".equals(contactDeal.amount)){//金额
                holder.contactDealAmount.setVisibility(View.GONE);
            } else {
                holder.contactDealAmount.setVisibility(View.VISIBLE);
                holder.contactDealAmount.setText("￥"+contactDeal.amount);
            }

            // Visibility is set in both branches because the row may be a reused one left in
            // either state.
            if (StringUtil.isEmpty(contactDeal.createDat)) {
                holder.contactDealCreatedAt.setVisibility(View.GONE);
            } else {
                holder.contactDealCreatedAt.setVisibility(View.VISIBLE);
                holder.contactDealCreatedAt.setText(context.getString(R.string.activity_deal_list_createdat_lable)+contactDeal.createDat);
            }
            // A won date appears only when the status is "won" and the date is non-empty; any
            // other status hides it.
            if ("won".equals(contactDeal.status)){
                if (StringUtil.isEmpty(contactDeal.wonDate)){
                    holder.contactDealWonDate.setVisibility(View.GONE);
                } else {
                    holder.contactDealWonDate.setVisibility(View.VISIBLE);
                    holder.contactDealWonDate.setText(context.getString(R.string.activity_deal_list_wondate_lable)+contactDeal.wonDate);
                }
            } else {
                holder.contactDealWonDate.setVisibility(View.GONE);
            }
            // The status picks the icon. Each drawable is cast to BitmapDrawable, so these
            // resources must be bitmap images or the cast throws.
            if ("pending".equals(contactDeal.status)) {
                Drawable d = getResources().getDrawable(R.drawable.action_type_deal_ing);
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                holder.contactDealIcon.setImageBitmap(bitmap);
            } else if ("won".equals(contactDeal.status)) {
                Drawable d = getResources().getDrawable(R.drawable.action_type_deal_won);
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                holder.contactDealIcon.setImageBitmap(bitmap);
            } else if ("lost".equals(contactDeal.status)) {
                Drawable d = getResources().getDrawable(R.drawable.action_type_deal_lost);
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                holder.contactDealIcon.setImageBitmap(bitmap);
            }
            return view;
        }

        class ViewHolder {
            @InjectView(R.id.contact_deal_won_date)
            TextView contactDealWonDate;
            @InjectView(R.id.contact_deal_name)
            TextView contactDealName;
            @InjectView(R.id.contact_deal_created_at)
            TextView contactDealCreatedAt;
            @InjectView(R.id.contact_deal_amount)
            TextView contactDealAmount;
            @InjectView(R.id.contact_deal_right_arrow)
            ImageView contactDealRightArrow;
            @InjectView(R.id.contact_deal_type)
            TextView contactDealType;
            @InjectView(R.id.contact_deal_icon)
            ImageView contactDealIcon;

            /**
             * The type label's background and text colors as inflated. They restore the label when
             * a reused row is bound to a deal without a category color. They are captured in the
             * constructor, before any bind changes them.
             */
            Drawable defaultTypeBackground;
            ColorStateList defaultTypeTextColors;

            ViewHolder(View view) {
                ButterKnife.inject(ViewHolder.this, view);
                defaultTypeBackground = contactDealType.getBackground();
                defaultTypeTextColors = contactDealType.getTextColors();
            }
        }
    }

    static class ViewHolder {
        @InjectView(R.id.listView)
        ListView listView;

        ViewHolder(View view) {
            ButterKnife.inject(ViewHolder.this,view);
        }
    }
}
