/*
 * Screen where the user picks one of three permission levels for a relative from a ListView. The
 * selection is held as the label text in selectedCode, which starts from the "code" extra. A tap
 * updates selectedCode and redraws the rows so the check icon moves. Both the title bar back
 * button and the system back key return selectedCode under "select_guardian_item" with RESULT_OK.
 */
package com.dw.babytime.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.views.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class GuardianList extends BaseActivity {
  private ListView listView;
  private GuardianAdapter adapter;
  private List<String> items;
  private String selectedCode;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // The incoming code is compared to the label strings in getView, so only an extra equal to one
    // of the three labels shows a check at first.
    selectedCode = intent.getStringExtra("code");
    setContentView(R.layout.guadian_list);
    TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
    titleBar.setLeftTool(1);
    titleBar.setOnBackListener(new TitleBar.OnBackListener() {
      @Override
      public void onBack(View v) {
        // This repeats onBackPressed so either way out returns the current selection.
        Intent intent = new Intent();
        intent.putExtra("select_guardian_item", selectedCode);
        setResult(RESULT_OK, intent);
        finish();
      }
    });
    titleBar.setTitle(R.string.str_relationshiplist_authority);
    // The labels double as the selectable values. Their order (all, write, read only) fixes the
    // row order.
    items = new ArrayList<String>();
    items.add(getResources().getString(R.string.str_relationshiplist_right_all));
    items.add(getResources().getString(R.string.str_relationshiplist_right_write));
    items.add(getResources().getString(R.string.str_relationshiplist_right_read_only));
    listView = (ListView) findViewById(R.id.list);
    adapter = new GuardianAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int positon,
          long id) {
        if (adapter != null) {
          // Header rows are subtracted so that position maps onto the items list. getItem returns
          // null for an out-of-range index, and an empty or null result leaves the selection
          // unchanged.
          String item = (String) adapter.getItem(positon - listView.getHeaderViewsCount());
          if (!TextUtils.isEmpty(item)) {
            selectedCode = item;
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
      }
    });
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent();
    intent.putExtra("select_guardian_item", selectedCode);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The adapter is detached and the list and references are cleared, so no lists are held after
    // the screen is destroyed.
    if (listView != null) {
      listView.setAdapter(null);
      listView = null;
    }
    adapter = null;
    if (items != null) {
      items.clear();
      items = null;
    }
  }

  /**
   * Caches the row's views in the view tag so recycled rows skip findViewById.
   */
  class GuardianItemHolder {
    TextView nameView;
    TextView explainView;
    View dividerView;
    ImageView selectIcon;
  }

  class GuardianAdapter extends BaseAdapter {
    private Context context;

    GuardianAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getCount() {
      // Reads the activity's items list, which is null after onDestroy, so the count then drops to
      // 0.
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
      if (items != null && 0 <= position && position < items.size()) {
        return items.get(position);
      }
      return null;
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0. Selection is tracked by label, not by id.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      GuardianItemHolder holder = null;
      if (convertView == null) {
        holder = new GuardianItemHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.guardian_list_item, parent, false);
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.dividerView = convertView.findViewById(R.id.bottom_divider);
        holder.explainView = (TextView) convertView.findViewById(R.id.explain);
        holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
        convertView.setTag(holder);
      } else {
        holder = (GuardianItemHolder) convertView.getTag();
      }
      String item = (String) getItem(position);
      // Only the last row shows the bottom divider. With three items, only position 2 does.
      holder.dividerView.setVisibility(getCount() - 1 == position ? View.VISIBLE : View.GONE);
      // The check icon is made INVISIBLE rather than GONE, so unselected rows keep their layout
      // width.
      holder.selectIcon.setVisibility(TextUtils.isEmpty(selectedCode) || !selectedCode.equals(item) ? View.INVISIBLE : View.VISIBLE);
      if (!TextUtils.isEmpty(item)) {
        holder.nameView.setText(item);
        // The explanation is picked by matching the row label against the three resource strings.
        // A label matching none of them keeps whatever explanation the recycled view last showed.
        if (getResources().getString(R.string.str_relationshiplist_right_all).equals(item)) {
          holder.explainView.setText(R.string.str_relationshiplist_authority_guardian_explain);
        } else if (getResources().getString(R.string.str_relationshiplist_right_write).equals(item)) {
          holder.explainView.setText(R.string.str_relationshiplist_authority_add_activity_explain);
        } else if (getResources().getString(R.string.str_relationshiplist_right_read_only).equals(item)) {
          holder.explainView.setText(R.string.str_relationshiplist_authority_visit_explain);
        }
      }
      return convertView;
    }

  }

}
