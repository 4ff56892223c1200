/*
 * Shows the tasks of one subject as a list inside a LinearLayout, with a placeholder and an add
 * button when there are none. init inflates the layout and attaches the empty view and a
 * DetailTaskAdapter. It also makes a row click open that task's detail and the add button open a
 * new-task form. loadData must follow init; it stores the subject that both click handlers read
 * and refills the adapter from DetailTaskViewModel.
 */
package com.ixtavio.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.activity.SubTaskListActivity;
import com.ixtavio.android.adapter.DetailTaskAdapter;
import com.ixtavio.android.entity.TaskEntity;
import com.ixtavio.android.entity.contact.DetailTask;
import com.ixtavio.android.viewmodel.DetailTaskViewModel;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubTasklView extends LinearLayout {
    /**
     * EmptyView为ListView设置空数据的视图
     */
    View emptyView;
    ViewHolder holder;
    LayoutInflater lf;

    private DetailTaskViewModel detailTaskViewModel;
    private View mainView;

    /**
     * Subject of the listed tasks, set by loadData and read by the row and add-button click
     * handlers; null before the first load.
     */
    private String subjectid,subjectname,subjecttype;
    private Context context;

    public SubTasklView(Context context) {
        super(context);
        init(context);
    }

    public SubTasklView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private DetailTaskAdapter myAdapter;
    private void init(Context context) {
        this.context = context;
        lf = LayoutInflater.from(context);
        // With this as root, inflate attaches the layout and returns this view, so mainView, and
        // so getRootView, is this SubTasklView.
        mainView = lf.inflate(R.layout.contact_task_view,this);
        holder = new ViewHolder(mainView);
        emptyView = lf.inflate(R.layout.sub_empty_layout, null);
        emptyView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        myAdapter = new DetailTaskAdapter(context);
        ((ViewGroup)holder.contactPlanListview.getParent()).addView(emptyView);
        // The list is hidden and emptyView shown while the adapter has no rows.
        holder.contactPlanListview.setEmptyView(emptyView);
        holder.contactPlanListview.setAdapter(myAdapter);
        detailTaskViewModel = new DetailTaskViewModel(context);

        holder.contactPlanListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read back from the adapter at the clicked position. The cast requires
                // the adapter's items to be DetailTask objects.
                DetailTask detailTask = (DetailTask) holder.contactPlanListview.getAdapter().getItem(position);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(TaskEntity.CONTENT_URI);
                i.setType("vnd.android.cursor.item/vnd.ixtavio.plans");
                i.putExtra("id",detailTask.rid);
                // Unlike the add button's intent, this one also carries the row id and a from
                // marker next to the subject extras.
                i.putExtra("subjectid",subjectid);
                i.putExtra("subjecttype",subjecttype);
                i.putExtra("subjectname",subjectname);

                i.putExtra("from","task_detail");
                context.startActivity(i);
            }
        });

        // These ids resolve inside emptyView, which this lookup can reach only after the addView
        // above.
        Button add = (Button) findViewById(R.id.emptyAdd);
        TextView caption = (TextView) findViewById(R.id.emptyCaption);
        caption.setText(context.getString(R.string.sub_no_task_data));
        add.setText(context.getString(R.string.sub_add_task));
        // Starts the new-task form for a result with request code
        // SubTaskListActivity.CONTACTDETAIL_TASK_REQUESTCODE; the cast requires this view
        // to be created with an Activity context.
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_INSERT);
                i.setData(TaskEntity.CONTENT_URI);
                i.putExtra("subjectid",subjectid);
                i.putExtra("subjecttype",subjecttype);
                i.putExtra("subjectname",subjectname);
                ((Activity)context).startActivityForResult(i,SubTaskListActivity.CONTACTDETAIL_TASK_REQUESTCODE);

            }
        });
    }

    @Override
    public View getRootView() {
        return mainView;
    }


    /**
     * Stores the subject, loads its tasks by id and type off the main thread, then puts them into
     * the adapter and notifies it in onNext. Errors are swallowed and leave the previous rows.
     */
    public void loadData(final String subjectid,String subjecttype,String subjectname){
        this.subjectid = subjectid;
        this.subjectname = subjectname;
        this.subjecttype = subjecttype;
        Subscriber subscriber  = new Subscriber<List<DetailTask>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(List<DetailTask> result) {
                myAdapter.setDataList(result);
                myAdapter.notifyDataSetChanged();
            }
        };
        Observable<List<DetailTask>>observable = Observable.create(new Observable.OnSubscribe<List<DetailTask>>() {
            @Override
            public void call(Subscriber<? super List<DetailTask>> sub) {
                // The rows are loaded here and handed to onNext, which replaces the adapter data
                // on the main thread and notifies the list.
                sub.onNext(detailTaskViewModel.loadData(subjectid,subjecttype));
                sub.onCompleted();
            }
        });
        // In RxJava, subscribeOn applies to the source wherever it sits in the chain. Despite this
        // order, the load still runs on a new thread and onNext runs on the main thread.
        observable = observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread());
        observable.subscribe(subscriber);
    }

    /**
     * Holder whose list field ButterKnife fills from the inflated layout in the constructor.
     */
    class ViewHolder {
        @InjectView(R.id.contact_plan_listview)
        ListView contactPlanListview;

        ViewHolder(View view) {
            ButterKnife.inject(ViewHolder.this,view);
        }
    }
}
