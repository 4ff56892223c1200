/*
 * Lists the cases linked to one party as rows in the body layout, or shows the empty view when
 * there are none. The rows are read from the content provider. onCreate binds the views and sets
 * up the header and empty view. It then reads the party id from the intent, and only after that
 * runs the query, because the query needs that id. Each row opens the case detail on tap and is
 * coloured by its category, which takes a second query per row. The list is built once in onCreate
 * and is not rebuilt on resume.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtavio.android.R;
import com.ixtavio.android.entity.CaseEntity;
import com.ixtavio.android.entity.CategoryEntity;
import com.ixtavio.android.entity.DealEntity;
import com.ixtavio.android.util.Constants;
import com.ixtavio.android.util.DateTimeUtil;
import com.ixtavio.android.util.StringUtil;
import com.ixtavio.android.util.IxtaVioUtil;

public class SubCaseListActivity extends Activity {

    @InjectView(R.id.emptyView)
    RelativeLayout emptyView;

    @InjectView(R.id.emptyCaption)
    TextView emptyCaption;

    @InjectView(R.id.header_right_btn)
    Button headerRightBtn;

    @InjectView(R.id.emptyAdd)
    Button emptyAdd;

    @InjectView(R.id.header_title)
    TextView headerTitle;

    @InjectView(R.id.body)
    LinearLayout bodyView;

    @InjectView(R.id.header_left_btn)
    Button headerLeftBtn;

    View view;
    /**
     * Id of the party whose cases are listed, taken from the "subjectid" extra. It is the query
     * argument and is passed on as "fromid" when a row is opened.
     */
    private String subjectid;
    SharedPreferences sharedPrefs;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_party_activity);
        ButterKnife.inject(this);

        sharedPrefs = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);

        // Order matters: the injected views must exist before initUi touches them, and getData
        // must set subjectid before loadCaseListData uses it.
        initUi();
        getData();
        loadCaseListData();
    }

    private void loadCaseListData() {
        ContentResolver cr = getContentResolver();
        // Selects the cases whose casesid appears in the cases_party link rows for this party, so
        // a case comes back once even if it is linked more than once. All columns are returned and
        // read by position below.
        Cursor caseCursor = cr.query(CaseEntity.CONTENT_URI, null, " casesid in (select casesid from  cases_party where partyid  = ?) ",
                new String[] { String.valueOf(subjectid) }, null);
        if (caseCursor.getCount() > 0) {
            // hide empty view.
            emptyView.setVisibility(View.GONE);
            // Clears rows already in the body so that a second call does not stack a second copy
            // of the list.
            bodyView.removeAllViews();

            // Columns are read by index, so positions 1, 2, 3, 6, 7 and 11 must keep matching the
            // column order of the cases table.
            for (int i = 0; i < caseCursor.getCount(); i++) {
                caseCursor.moveToPosition(i);
                String name = caseCursor.getString(2);
                // Final because the click listener below captures it; each row keeps its own case
                // id.
                final String rid = caseCursor.getString(1);
                String caseType = caseCursor.getString(7);
                String caseTypeId = caseCursor.getString(6);
                String background = caseCursor.getString(3);
                // The stored creation value is reformatted as yyyy-MM-dd; if the result is empty,
                // the date view is hidden further down.
                String createDat = DateTimeUtil.getDateString(caseCursor.getString(11), "yyyy-MM-dd");

                // Inflated with no parent and added to bodyView only at the end of the loop, after
                // all its fields are filled.
                RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.contact_case_list_item, null);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(DealEntity.CONTENT_URI);
                        // The view action with the cases item MIME type picks the detail screen.
                        // The case id and party id travel as extras, with "from" set to
                        // "case_detail".
                        i.setType("vnd.android.cursor.item/vnd.ixtavio.cases");
                        i.putExtra("id", rid);
                        i.putExtra("from", "case_detail");
                        i.putExtra("fromid", subjectid);
                        startActivity(i);
                    }
                });

                TextView nameView = (TextView) layout.findViewById(R.id.contact_case_name);
                nameView.setText(name);

                TextView typeView = (TextView) layout.findViewById(R.id.contact_case_type);
                typeView.setText(caseType);

                // One lookup per row finds the category by the case's type id to get its colour.
                // With no match, the type label keeps the layout's default look.
                Cursor categoryCursor = getContentResolver().query(CategoryEntity.CONTENT_URI, null, "categoryid = ?",
                        new String[] { caseTypeId }, null);
                if (categoryCursor.moveToFirst()) {
                    String categoryColor = categoryCursor.getString(4);
                    // The same colour string drives both the rounded background and the text
                    // colour. Color.parseColor throws IllegalArgumentException for a string it
                    // cannot parse.
                    typeView.setBackgroundDrawable(IxtaVioUtil.getRoundDrawable(categoryColor));
                    typeView.setTextColor(Color.parseColor(categoryColor));

                }
                // Closed inside the loop, so each row's category cursor is released before the
                // next row queries.
                categoryCursor.close();

                TextView backgroundView = (TextView) layout.findViewById(R.id.contact_case_background);
                // An empty background hides the line rather than leaving a blank gap. VISIBLE is
                // set explicitly in the other branch.
                if (StringUtil.isEmpty(background)) {
                    backgroundView.setVisibility(View.GONE);
                } else {
                    backgroundView.setVisibility(View.VISIBLE);
                    backgroundView.setText(background);
                }

                TextView createdatView = (TextView) layout.findViewById(R.id.contact_case_createdate);
                if (StringUtil.isEmpty(createDat)) {
                    createdatView.setVisibility(View.GONE);
                } else {
                    createdatView.setVisibility(View.VISIBLE);
                    createdatView.setText(createDat);
                }
                bodyView.addView(layout);
            }

        } else {
            // show empty view.
            emptyView.setVisibility(View.VISIBLE);
        }
        // Closed on both branches, after every row has been read.
        caseCursor.close();
    }

    /**
     * Scales to a fixed 64 by 64 pixels and stretches if the aspect ratio differs. For example, a
     * 128x32 bitmap gets factors 0.5 and 2.0, and filtering is on for smoother output.
     */
    private Bitmap scaleImg(Bitmap bm) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 设定要转换成图片的宽高
        int newWidth = 64;
        int newHeight = 64;

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * With no extras on the launching intent, subjectid stays null.
     */
    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            subjectid = bundle.getString("subjectid");
        }
    }

    private void initUi() {

        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle.setText(getString(R.string.case_relation_title));

        // INVISIBLE rather than GONE, so the hidden right button still holds its space and the
        // title stays where it would be with the button shown.
        headerRightBtn.setVisibility(View.INVISIBLE);
        headerRightBtn.setBackgroundResource(R.drawable.header_right_button_selector);

        // init empty view to show message.
        this.emptyCaption.setText(getString(R.string.sub_no_case_data));
        this.emptyAdd.setText(getString(R.string.sub_add_case));
        // The add button is hidden, so the empty view shows only the caption when the party has no
        // cases.
        this.emptyAdd.setVisibility(View.GONE);
        this.emptyAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

}
