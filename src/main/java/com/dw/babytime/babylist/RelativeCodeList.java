/*
 * Shows a pickable list of relationship codes and returns the chosen one to the caller through the
 * activity result. onCreate loads the filtered codes and binds them through the inner adapter,
 * which reads the same relationships field the activity owns. When the caller marks the launch as
 * baby creation, onCreate first drops the mom and dad entries. Tapping an ordinary code finishes
 * at once with its title and id. Tapping the custom code (id 100000) first opens RelativeInfoInput
 * under request code 48, and onActivityResult then returns the typed title with id 1000. onDestroy
 * detaches the adapter and empties the list.
 */
package com.dw.babytime.babylist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.util.RelationShipUtils;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.baby.RelationshipCode;

import java.util.List;

public class RelativeCodeList extends BaseActivity {

    /**
     * Extra key under which the chosen relationship id is returned; the title travels under
     * "select_relative_code".
     */
    public static final String RESULT_DATA_RELATION_SHIP_ID = "result_data_relation_ship_id";

    private ListView listView;
    private RelativeCodeAdapter adapter;
    /**
     * Backing list for the adapter, filtered in place in onCreate, so getCount and getItem see
     * only the codes that remain.
     */
    private List<RelationshipCode> relationships;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launch options: fromCreate controls the mom/dad filtering below, and the existing custom
        // name is handed on to the input screen when the custom entry is tapped.
        final boolean fromCreate = getIntent().getBooleanExtra("from_create_baby", false);
        final String trelativeName = getIntent().getStringExtra("relative_code_rsname");
        setContentView(R.layout.relative_code_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.str_babyinfo_relative);
        relationships = RelationShipUtils.getFilteredRelationship();
        //终止已经有了爸爸或者妈妈的那种选择
        if (relationships != null && fromCreate) {
            int size = relationships.size();
            // Walks backwards so that removing an entry does not shift the indexes still to be
            // visited; for example, with five codes where index 3 is mom, removing it leaves
            // indexes 0 to 2 in place for the rest of the loop.
            for (int i = size - 1; i >= 0; i--) {
                RelationshipCode relationshipCode = relationships.get(i);
                if (relationshipCode != null) {
                    String relationTitle = relationshipCode.getTitle();
                    // Entries are matched by their displayed title against the localized mom and
                    // dad strings, not by id.
                    if (getResources().getString(R.string.str_mom).equals(relationTitle) ||
                            getResources().getString(R.string.str_dad).equals(relationTitle)) {
                        //当刚刚创建baby的时候，去除爸爸妈妈的选择
                        relationships.remove(relationshipCode);
                    }
                }
            }
        }
        listView = (ListView) findViewById(R.id.list);
        adapter = new RelativeCodeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                if (adapter != null) {
                    // ListView click indexes count header rows, so they are subtracted to get the
                    // adapter position; with no headers the offset is zero.
                    int position = index - listView.getHeaderViewsCount();
                    RelationshipCode relationshipCode = (RelationshipCode) adapter.getItem(position);
                    if (relationshipCode == null) {
                        return;
                    }
                    // getId returns an object, so the null check guards the unboxing in the
                    // comparison; 100000 marks the entry that needs free text.
                    if (relationshipCode.getId() != null &&
                            relationshipCode.getId() == 100000) { //自定义
                        Intent printIntent = new Intent(RelativeCodeList.this, RelativeInfoInput.class);
                        printIntent.putExtra("relative_code_rsname", trelativeName);
                        // Request code 48 is the one onActivityResult matches to pick up the typed
                        // title.
                        startActivityForResult(printIntent, 48);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("select_relative_code", relationshipCode.getTitle());
                        intent.putExtra(RESULT_DATA_RELATION_SHIP_ID, relationshipCode.getId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the input screen leaves this list open so another code can be chosen.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 48 && data != null) {
            String customRelative = data.getStringExtra("select_custom_relative_title");
            // An empty title leaves this screen open without setting a result.
            if (!TextUtils.isEmpty(customRelative)) {
                Intent intent = new Intent();
                intent.putExtra("select_relative_code", customRelative);
                // A custom title is returned with the fixed id 1000 rather than the tapped entry's
                // id.
                intent.putExtra(RESULT_DATA_RELATION_SHIP_ID, 1000);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        adapter = null;
        if (relationships != null) {
            relationships.clear();
            relationships = null;
        }
    }

    class RelativeCodeAdapter extends BaseAdapter {
        private Context context;

        public RelativeCodeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return relationships == null ? 0 : relationships.size();
        }

        @Override
        public Object getItem(int index) {
            // Negative or out-of-range positions yield null, which the click handler treats as no
            // selection.
            if (relationships != null && index >= 0 && index < relationships.size()) {
                return relationships.get(index);
            }
            return null;
        }

        @Override
        public long getItemId(int index) {
            // Every row reports id 0; the click listener works from the position, not this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
            // tag only when convertView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.relative_code_list_item,
                        parent, false);
                holder.titleView = (TextView) view.findViewById(R.id.name);
                holder.divider = view.findViewById(R.id.item_bottom_divider);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            RelationshipCode item = (RelationshipCode) getItem(position);
            // Only the last row shows its bottom divider; with 5 codes, position 4 is VISIBLE and
            // positions 0 to 3 are GONE.
            holder.divider.setVisibility(getCount() - 1 != position ? View.GONE : View.VISIBLE);
            holder.titleView.setText(item.getTitle());
            return view;
        }
    }

    class ViewHolder {
        TextView titleView;
        View divider;
    }
}
