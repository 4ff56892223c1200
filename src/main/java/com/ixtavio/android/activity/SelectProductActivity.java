/*
 * Lists products from the ProductEntity provider, newest first, with a live name filter, and
 * returns the tapped product to the caller. The caller passes an int "position", which goes back
 * unchanged in every result so the caller can match the choice to its own row. onResume and every
 * text change call doList, which rebuilds the query, the adapter and the item-click handler.
 * onStop saves the first visible row so that doList can scroll back to it. The back button returns
 * the same keys as a tap, with empty strings.
 */
package com.ixtavio.android.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixtavio.android.R;
import com.ixtavio.android.ShowLocalPwdBaseActivity;
import com.ixtavio.android.adapter.ProductAdapter;
import com.ixtavio.android.entity.ProductEntity;

public class SelectProductActivity extends ShowLocalPwdBaseActivity {
    private Button searchX;
    ListView listView;
    private EditText searchEditText;
    /**
     * First visible row, saved in onStop and restored by doList. It starts at 0.
     */
    private int firstItem;

    private int iposition = -1;  //select点击listitem项位置
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);
        Intent intent = this.getIntent();
        Bundle bundle= intent.getExtras();
        // onCreate requires the launching intent to carry extras, because the position is read
        // from them directly.
        iposition = bundle.getInt("position");
        initUI();
    }

    private void initUI(){
        ((TextView) findViewById(R.id.header_title)).setText("选择产品");
        //产品编辑按钮事件
        TextView right=((TextView) findViewById(R.id.header_right_btn));
        right.setBackgroundResource(R.drawable.header_right_button_selector);
        // Opens the product editor. The list refreshes on return because onResume calls doList.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ProductEditActivity.class);
                startActivity(i);
            }
        });

        Button left = (Button)findViewById(R.id.header_left_btn);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Still reports RESULT_OK, but with an empty id, name and price, so the caller
                // receives a cleared choice rather than a cancel.
                Intent intent = new Intent();
                intent.putExtra("productId", "");
                intent.putExtra("name", "");
                intent.putExtra("price","");
                intent.putExtra("position",iposition);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        searchX = (Button) findViewById(R.id.search_x);
        searchX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                // This must follow setText. setText triggers onTextChanged, which would otherwise
                // make the button visible again.
                searchX.setVisibility(View.INVISIBLE);

            }
        });
        searchEditText = (EditText) findViewById(R.id.search_button);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                searchX.setVisibility(View.VISIBLE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Re-queries on every edit. An empty string counts as no filter in doList, so
                // clearing the box lists all products.
                doList(searchEditText.getText().toString());

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads with no filter, which also picks up products added in ProductEditActivity.
        doList(null);
    }

    /**
     * Rebuilds the whole list for searchKeyword. A null or empty keyword selects all rows.
     * Otherwise a LIKE pattern matches names that contain it; for example, "pen" becomes "%pen%"
     * and matches "Open pen". Rows are ordered by createdate descending, and ProductAdapter maps
     * name and price into the row views.
     */
    public void doList(String searchKeyword) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The adapter is a cursor adapter, so getItem returns its cursor moved to the
                // tapped row, and the reads below use that row.
                Cursor detailcur = (Cursor)listView.getAdapter().getItem(position);
                if(detailcur != null) {
                    // These indexes follow the provider's column order, because the query passes a
                    // null projection.
                    intent.putExtra("productId", detailcur.getString(1));//1为productid
                    intent.putExtra("name", detailcur.getString(2));//2为name
                    intent.putExtra("price",detailcur.getString(4));//4为price
                    intent.putExtra("position",iposition);
                    setResult(Activity.RESULT_OK,intent);
                }
                // Finishes even when no row cursor came back, and in that case no result is set
                // here.
                finish();
            }
        });
        // 全局搜索
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(searchKeyword)) {
            selection = "name like ?";
            // The keyword is bound as an argument, so quotes in it are not parsed as SQL. A % or _
            // in it still works as a wildcard.
            selectionArgs = new String[] { "%" + searchKeyword + "%" };
        }
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_action_list_view_search);
        // Shown in place of the list when the query returns no rows, for example when no name
        // matches.
        listView.setEmptyView(emptyView);
        ContentResolver cr = getContentResolver();

        Cursor cursor = cr.query(ProductEntity.CONTENT_URI,
                null, selection, selectionArgs, "createdate desc");

        String[] columns = new String[] { "name", "price" };

        SimpleCursorAdapter adapter = new ProductAdapter(this,
                R.layout.product_list_item, cursor, columns, new int[] {
                R.id.productname, R.id.price });
        Cursor oldCursor = listView.getAdapter() instanceof SimpleCursorAdapter
                ? ((SimpleCursorAdapter) listView.getAdapter()).getCursor() : null;
        listView.setAdapter(adapter);
        if (oldCursor != null) {
            oldCursor.close();
        }
        // 滚动到之前的点
        listView.setSelection(firstItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved here so that the reload in the next onResume keeps the scroll position.
        firstItem = listView.getFirstVisiblePosition();
    }

    @Override
    protected void onDestroy() {
        if (listView != null && listView.getAdapter() instanceof SimpleCursorAdapter) {
            Cursor current = ((SimpleCursorAdapter) listView.getAdapter()).getCursor();
            if (current != null) {
                current.close();
            }
        }
        super.onDestroy();
    }
}
