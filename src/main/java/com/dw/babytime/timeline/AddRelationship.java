/*
 * Lets the user add or edit one relative's link to a baby: the relationship, a nickname stored as
 * the relative's title, and an access right. onCreate reads the baby id, target uid and mode flags
 * from the intent, copies any existing relative, and enables or disables rows by the user's baby
 * right and by whether the target is the current user. The relationship and nickname are picked in
 * child activities whose results arrive in onActivityResult, while the right is picked in an
 * in-page list. Each of these updates the shared fields relationship, right, nicknameSet and
 * changed. saveRelative validates and sends an update through the baby manager, and the
 * "/baby/relative/info/update" message then closes the page; back navigation goes through
 * handleBack.
 */
package com.dw.babytime.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.RelativeCodeList;
import com.dw.babytime.babylist.SelectPermissionAdapter;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.LogEngine;
import com.dw.babytime.timeline.view.SelectPermissionItem;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.GsonUtil;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.user.UserData;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Field state is shared by onCreate, the pickers and saveRelative. The nickname and a custom
 * relationship name are read back from view text, not from fields.
 */
public class AddRelationship extends BaseActivity {

    /**
     * Item type given to each of the three right rows in the picker; the click handler ignores
     * rows of any other type.
     */
    public static final int S_TYPE_PERMISSION = 1;

    private ImageView arrowView;
    private TextView relationshipView;
    private TextView nicknameView;
    private TextView guardianView;
    private ImageView guardianArrow;
    private ImageView infoArrow;
    /**
     * -1 means no relationship chosen yet; updateRelationshipColor and both save branches treat
     * any negative value as unset. 1000 is stored here when the relationship list returns a custom
     * name instead of an id.
     */
    private int relationship = -1;
    /**
     * Right of the edited relative; 1, 0 and 2 map to the all, write and read-only labels.
     * onCreate overwrites it from Utils.getRelativeRight(relative), so the initial 2 only holds
     * until then.
     */
    private int right = 2;
    private long babyId = 0;
    private View editDesc;
    private boolean isSelf = false;
    /**
     * True when the last relationship pick was a free-text name; relationshipView then holds the
     * text that saving sends as rsName.
     */
    private boolean customRelation = false;
    /**
     * Recomputed through isChanged after each pick; handleBack asks before discarding only while
     * it is true.
     */
    private boolean changed = false;
    /**
     * True once nicknameView shows a real nickname rather than a hint; without it saveRelative
     * ignores the view text and treats the nickname as empty.
     */
    private boolean nicknameSet = false;
    private boolean isModify = false;
    /**
     * Set once the user typed a nickname, so later relationship picks in add mode stop replacing
     * it with a default.
     */
    private boolean nicknameInput = false;
    /**
     * Set when opened from the finish-relative-info flow; it switches the title, the hint texts
     * and turns on the analytics events.
     */
    private boolean fromFinish = false;
    /**
     * Working copy of the stored relative; null in add mode or when the copy failed, and both save
     * and isChanged compare against it.
     */
    private Relative relative;
    private RelativeLayout selectPermissionLayout;
    private RecyclerListView permissionList;
    private SelectPermissionAdapter permissionAdapter;
    private List<BaseItem> permissionItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Missing extras give 0; babyData may then be null, which the checks below allow for.
        babyId = intent.getLongExtra("bid", 0L);
        final long uid = intent.getLongExtra("uid", 0L);
        isModify = intent.getBooleanExtra("is_modify_relative", false);
        fromFinish = intent.getBooleanExtra("from_need_to_finish_rela_info", false);
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        // isSelf decides which of the enable/disable cases below applies and whether the save tool
        // appears.
        if (BTEngine.singleton().getUserMgr().getUID() == uid) {
            isSelf = true;
        }
        // Final copy so the save listener created later can capture it.
        final boolean selfFlag = isSelf;

        setContentView(R.layout.add_relationship);
        editDesc = findViewById(R.id.tv_edit_relationship_des);
        BTViewUtils.setViewGone(editDesc);
        final View guardianLayout = findViewById(R.id.guardian);

        if (isModify) {
            // The Gson round trip builds a separate object, so changes here stay local until
            // saveRelative sends an update. A failed copy leaves relative null and the page then
            // behaves as in add mode.
            Relative r = BTEngine.singleton().getBabyMgr().getRelative(babyId, uid);
            try {
                String jsonReq = GsonUtil.createGson().toJson(r);
                relative = GsonUtil.createGson().fromJson(jsonReq, Relative.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean canModify = false;
        // Only a baby right of 1 sets canModify. right takes whatever Utils.getRelativeRight
        // returns for the copy, including for a null relative in add mode.
        int permission = Utils.getBabyRight(babyData);
        right = Utils.getRelativeRight(relative);
        if (permission == 1) {
            canModify = true;
        }

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // An existing relative with a relationship gets a cancel-style left tool, add mode a back
        // arrow; both route to handleBack so the discard prompt applies.
        if (relative != null && relative.getRelationship() != null) {
            TextView mLeftTool = (TextView) titleBar.setLeftTool(5);
            BTViewUtils.setTitleBarLeftBg(mLeftTool);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View v) {
                    handleBack();
                }
            });
        } else if (relative == null) {
            titleBar.setLeftTool(1);
            titleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    handleBack();
                }
            });
        }
        nicknameView = (TextView) findViewById(R.id.tv_relationship_info_value);
        // Opens the nickname input with request code 163; the current text is passed as title only
        // when it is a real nickname, never the hint.
        nicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromFinish) {
                    LogEngine.singleton().logEvent("Click Add Relation Nickname");
                }
                Intent intent = new Intent(AddRelationship.this, RelativeInfoNickInput.class);
                String title = nicknameView.getText().toString().trim();
                if (nicknameSet) {
                    intent.putExtra("title", title);
                }
                startActivityForResult(intent, 163);
            }
        });

        final TextView relativeTitleView = (TextView) findViewById(R.id.tv_relationship);
        // The flow title names the baby only when the baby and its nickname are known; the
        // nickname row starts as a grey hint either way.
        if (fromFinish && babyData != null && !TextUtils.isEmpty(babyData.getNickName())) {
            relativeTitleView.setText(getResources().getString(R.string.str_add_relationship_title_4, babyData.getNickName()));
            nicknameView.setText(R.string.str_add_your_nickname);
            nicknameView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
        } else {
            nicknameView.setText(R.string.str_add_relationship_info_hint);
            nicknameView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
            relativeTitleView.setText(R.string.str_add_relationship_title_1);
        }

        arrowView = (ImageView) findViewById(R.id.arrow);
        infoArrow = (ImageView) findViewById(R.id.iv_info_arrow);
        relationshipView = (TextView) findViewById(R.id.tv_relationship_guanxi);
        // Opens the relationship list with request code 47, passing any stored custom name so the
        // list can offer it.
        relationshipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromFinish) {
                    LogEngine.singleton().logEvent("Click Add Relation Select Relation");
                }
                Intent intent;
                intent = new Intent(AddRelationship.this, RelativeCodeList.class);
                if (relative != null && !TextUtils.isEmpty(relative.getRsName())) {
                    intent.putExtra("relative_code_rsname", relative.getRsName());
                }
                startActivityForResult(intent, 47);
            }
        });
        // In the finish flow the relationship row starts as a grey prompt; the relative's own
        // values below replace it when present.
        if (fromFinish && babyData != null) {
            relationshipView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
            relationshipView.setText(R.string.str_add_relationship_guanxi);
        }

        final View guardianRowView = findViewById(R.id.rl_guardian);
        // Opens the in-page right picker; the cases below leave this row enabled only when the
        // viewer may set another relative's right.
        guardianRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionPicker();
            }
        });
        guardianView = (TextView) findViewById(R.id.tv_guardian);
        guardianArrow = (ImageView) findViewById(R.id.iv_guardian_arrow);

        if (isModify) {
            titleBar.setTitle(getResources().getString(R.string.str_edit_relation_title));
        } else if (fromFinish) {
            titleBar.setTitle(R.string.str_finish_relationship_rela);
        } else {
            titleBar.setTitle(R.string.str_relationshiplist_rela);
        }

        final TextView guardianTitleView = (TextView) findViewById(R.id.tv_guardian_title);
        // Four cases on canModify and isSelf follow. Here a user with baby right 1 views their own
        // entry: nickname and relationship stay editable, while the right row shows but is
        // disabled and greyed.
        if (canModify
                && isSelf) {
            guardianLayout.setVisibility(View.VISIBLE);
            nicknameView.setEnabled(true);
            relationshipView.setEnabled(true);
            guardianRowView.setEnabled(false);
            guardianView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
            guardianTitleView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
            guardianArrow.setVisibility(View.GONE);
        }

        // Baby right 1 on someone else's entry: every row is editable, including the right.
        if (canModify
                && !isSelf) {
            guardianLayout.setVisibility(View.VISIBLE);
            nicknameView.setEnabled(true);
            relationshipView.setEnabled(true);
            guardianRowView.setEnabled(true);
            guardianView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
            guardianTitleView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
            guardianArrow.setVisibility(View.VISIBLE);
        }

        // Without baby right 1 a user may still edit their own relationship and nickname; the
        // right row shows, read-only, only when their own right is 1. This case needs a relative,
        // so it does not run in add mode.
        if (!canModify && isSelf && relative != null) {
            if (right == 1) {
                guardianLayout.setVisibility(View.VISIBLE);
                guardianRowView.setEnabled(false);
                guardianView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                guardianTitleView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                guardianArrow.setVisibility(View.GONE);
            } else {
                guardianLayout.setVisibility(View.INVISIBLE);
            }
            nicknameView.setEnabled(true);
            relationshipView.setEnabled(true);
        }

        // Someone else's entry without baby right 1: the viewer's own relative right decides.
        // Right 1 enables every row; otherwise every row is disabled, greyed and its arrows
        // hidden.
        if (!canModify && !isSelf) {
            Relative self = BTEngine.singleton().getBabyMgr().getRelative(babyId, BTEngine.singleton().getUserMgr().getUID());
            if (self != null && Utils.getRelativeRight(self) == 1) {
                guardianLayout.setVisibility(View.VISIBLE);
                nicknameView.setEnabled(true);
                relationshipView.setEnabled(true);
                guardianRowView.setEnabled(true);
                guardianView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                guardianTitleView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                guardianArrow.setVisibility(View.VISIBLE);
            } else {
                guardianLayout.setVisibility(View.INVISIBLE);
                nicknameView.setEnabled(false);
                nicknameView.setFocusable(false);
                nicknameView.setTextColor(getResources().getColor(R.color.text_color_unenable));

                relationshipView.setEnabled(false);
                relationshipView.setFocusable(false);
                relationshipView.setTextColor(getResources().getColor(R.color.text_color_unenable));

                guardianRowView.setEnabled(false);
                guardianView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                guardianTitleView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                guardianArrow.setVisibility(View.GONE);

                arrowView.setVisibility(View.GONE);
                infoArrow.setVisibility(View.GONE);
            }
        }

        // Stored values replace the hints; a non-empty title counts as a set nickname, so save
        // keeps it.
        if (relative != null) {
            if (!TextUtils.isEmpty(relative.getTitle())) {
                nicknameView.setText(relative.getTitle());
                nicknameView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                nicknameSet = true;
            }

            if (relative.getRelationship() != null) {
                relationship = relative.getRelationship();
                // For 1000 and 9 the stored rsName is shown when present, falling back to the
                // title for the code; other codes always show the title for their code.
                if (relationship != 1000 && relationship != 9) {
                    relationshipView.setText(Utils.getTitleByRelationship(relationship));
                } else {
                    if (!TextUtils.isEmpty(relative.getRsName())) {
                        relationshipView.setText(relative.getRsName());
                    } else {
                        relationshipView.setText(Utils.getTitleByRelationship(relationship));
                    }
                }
            }
        }

        // The save tool exists only with baby right 1 or on one's own entry; otherwise the page
        // has no way to save.
        if (canModify || isSelf) {
            TextView mRightTool = (TextView) titleBar.setRightTool(6);
            BTViewUtils.setTitleBarRightBg(mRightTool);
            titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
                @Override
                public void onSave(View v) {
                    saveRelative(uid, selfFlag);
                }
            });
        }

        // A right outside 1, 0 and 2 leaves the layout's default text in guardianView.
        if (right == 1) {
            guardianView.setText(R.string.str_relationshiplist_right_all);
        } else if (right == 0) {
            guardianView.setText(R.string.str_relationshiplist_right_write);
        } else if (right == 2) {
            guardianView.setText(R.string.str_relationshiplist_right_read_only);
        }

        // Colours the relationship row from the value just loaded: grey while it is still
        // negative.
        updateRelationshipColor();

        // The picker overlay starts hidden; tapping its background hides it again without touching
        // right.
        selectPermissionLayout = (RelativeLayout) findViewById(R.id.rl_select_permission);
        permissionList = (RecyclerListView) findViewById(R.id.rv_select_permission);
        permissionList.setLayoutManager(new LinearLayoutManager(this));
        BTViewUtils.setViewGone(selectPermissionLayout);
        selectPermissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTViewUtils.setViewGone(selectPermissionLayout);
            }
        });
    }

    /**
     * The adapter and rows are built on first open and reused later. Rows are matched to the
     * current right by comparing each title with guardianView text, so the picker labels and
     * guardianView must come from the same string resources.
     */
    private void showPermissionPicker() {
        if (permissionAdapter == null) {
            permissionAdapter = new SelectPermissionAdapter(permissionList);
            permissionItems = new ArrayList<>();
            permissionItems.add(new SelectPermissionItem(S_TYPE_PERMISSION, getString(R.string.str_relationshiplist_right_all),
                    getString(R.string.str_relationshiplist_authority_guardian_explain)));
            permissionItems.add(new SelectPermissionItem(S_TYPE_PERMISSION, getString(R.string.str_relationshiplist_right_write),
                    getString(R.string.str_relationshiplist_authority_add_activity_explain)));
            permissionItems.add(new SelectPermissionItem(S_TYPE_PERMISSION, getString(R.string.str_relationshiplist_right_read_only),
                    getString(R.string.str_relationshiplist_authority_visit_explain)));
            // Flags the final row as last and checks only the row whose title equals guardianView
            // text; with right 0, for example, only the write row is checked.
            for (int i = 0; i < permissionItems.size(); i++) {
                if (permissionItems.get(i) == null) {
                    continue;
                }
                if (permissionItems.get(i).itemType == S_TYPE_PERMISSION) {
                    if (i == permissionItems.size() - 1) {
                        ((SelectPermissionItem) permissionItems.get(i)).lasted = true;
                    }
                    String permission = guardianView.getText().toString().trim();
                    ((SelectPermissionItem) permissionItems.get(i)).checked = false;
                    if (((SelectPermissionItem) permissionItems.get(i)).title.equals(permission)) {
                        ((SelectPermissionItem) permissionItems.get(i)).checked = true;
                    }
                }
            }
            permissionAdapter.setItems(permissionItems);
            permissionList.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    // Ignores positions outside the list and rows that are not right rows.
                    if (position < 0 || position >= permissionItems.size()) {
                        return;
                    }
                    if (permissionItems.get(position) == null) {
                        return;
                    }
                    if (permissionItems.get(position).itemType != S_TYPE_PERMISSION) {
                        return;
                    }
                    SelectPermissionItem selectItem = (SelectPermissionItem) permissionItems.get(position);
                    String permission = selectItem.title;
                    // Radio behaviour: every right row is cleared and only the one whose title
                    // matches the tapped row is checked.
                    for (int i = 0; i < permissionItems.size(); i++) {
                        if (permissionItems.get(i) == null) {
                            continue;
                        }
                        if (permissionItems.get(i).itemType == S_TYPE_PERMISSION) {
                            ((SelectPermissionItem) permissionItems.get(i)).checked = false;
                            if (((SelectPermissionItem) permissionItems.get(i)).title.equals(selectItem.title)) {
                                ((SelectPermissionItem) permissionItems.get(i)).checked = true;
                            }
                        }
                    }
                    permissionAdapter.notifyDataSetChanged();

                    // Maps the label back to a number: all gives 1, write 0, read-only 2. An
                    // unknown label leaves right as it was but still changes the text.
                    if (!TextUtils.isEmpty(permission)) {
                        if (getResources().getString(R.string.str_relationshiplist_right_all).equals(permission)) {
                            right = 1;
                        } else if (getResources().getString(R.string.str_relationshiplist_right_write).equals(permission)) {
                            right = 0;
                        } else if (getResources().getString(R.string.str_relationshiplist_right_read_only).equals(permission)) {
                            right = 2;
                        }

                        if (guardianView != null) {
                            guardianView.setText(permission);
                        }
                        // Only the right changed here, so no custom name is passed to isChanged.
                        changed = isChanged(relative, relationship, nicknameView.getText().toString().trim(), right, null);
                    }
                    BTViewUtils.setViewGone(selectPermissionLayout);
                }
            });
            permissionList.setAdapter(permissionAdapter);
        } else {
            if (permissionItems != null && !permissionItems.isEmpty()) {
                for (int i = 0; i < permissionItems.size(); i++) {
                    if (permissionItems.get(i) == null) {
                        continue;
                    }
                    if (permissionItems.get(i).itemType == S_TYPE_PERMISSION) {
                        if (i == permissionItems.size() - 1) {
                            ((SelectPermissionItem) permissionItems.get(i)).lasted = true;
                        }
                        String permission = guardianView.getText().toString().trim();
                        ((SelectPermissionItem) permissionItems.get(i)).checked = false;
                        if (((SelectPermissionItem) permissionItems.get(i)).title.equals(permission)) {
                            ((SelectPermissionItem) permissionItems.get(i)).checked = true;
                        }
                        permissionAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // Both branches end by showing the overlay; handleBack and a tap on it hide it.
        BTViewUtils.setViewVisible(selectPermissionLayout);
    }

    /**
     * Grey while no relationship is chosen (negative value), normal item colour once one is.
     */
    private void updateRelationshipColor() {
        if (relationshipView != null) {
            if (relationship < 0) {
                relationshipView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
            } else {
                relationshipView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
            }
        }
    }

    /**
     * When changed is true it shows a confirm dialog and returns true so the caller does not
     * finish; the call returns before the user answers. OK finishes the page, cancel keeps it.
     */
    private boolean promptDiscardChanges() {
        if (changed) {
            BTDialogV2.showCommonDialog(this, R.string.str_prompt, R.string.str_relative_back_prompt,
                    R.layout.bt_custom_hdialog, true, R.string.str_ok,
                    R.string.str_cancel, new BTDialogV2.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
            return changed;
        }
        return false;
    }

    /**
     * Order matters: an open picker is closed first, then unsaved changes are confirmed, and only
     * otherwise does the page finish.
     */
    private void handleBack() {
        if (selectPermissionLayout != null && selectPermissionLayout.getVisibility() == View.VISIBLE) {
            BTViewUtils.setViewGone(selectPermissionLayout);
            return;
        }
        if (promptDiscardChanges()) {
            return;
        }
        finish();
    }

    /**
     * Compares the current picks with the saved relative. With a saved relationship it checks,
     * stopping at the first difference, the code, a custom name for 1000, a non-empty stored
     * title, then the right. Otherwise it reports a change only once a relationship is chosen and
     * a non-empty nickname is set.
     */
    private boolean isChanged(Relative relative, int relationship, String nickname, int right, String rsName) {
        if (relative != null) {
            if (relative.getRelationship() != null) {
                boolean bChanged = false;
                if (relationship != relative.getRelationship()) {
                    bChanged = true;
                }
                if (!bChanged) {
                    // rsName is non-null only when called from the relationship result, so the
                    // custom name is compared only then.
                    if (relationship == 1000) {
                        if (!TextUtils.isEmpty(rsName)) {
                            if (TextUtils.isEmpty(relative.getRsName())
                                || !rsName.equals(relative.getRsName())) {
                                bChanged = true;
                            }
                        }
                    }
                }
                if (!bChanged) {
                    // An empty stored title is skipped, so a nickname entered for a relative
                    // without one does not make this branch return true.
                    if (!TextUtils.isEmpty(relative.getTitle())) {
                        if (!relative.getTitle().equals(nickname)) {
                            bChanged = true;
                        }
                    }
                }
                if (!bChanged) {
                    if (Utils.getRelativeRight(relative) != right) {
                        bChanged = true;
                    }
                }
                return bChanged;
            } else {
                // A relative without a relationship is handled like add mode, but using the passed
                // values.
                if (relationship < 0) {
                    return false;
                }
                if (nicknameSet) {
                    if (!TextUtils.isEmpty(nickname)) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        } else {
            // In add mode the nickname argument is replaced by the current view text and the
            // relationship field is read directly.
            nickname = nicknameView.getText().toString().trim();
            if (AddRelationship.this.relationship < 0) {
                return false;
            } else {
                if (nicknameSet) {
                    if (!TextUtils.isEmpty(nickname)) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Validates the picks, then sends an edited copy of the existing relative, sends a new
     * relative, or just finishes when nothing differs. Every failed check shows a tip and returns
     * with the page left open.
     */
    private void saveRelative(long uid, boolean selfFlag) {
        String nickname = nicknameView.getText().toString().trim();
        // A hint in the view is not a nickname, so without nicknameSet the nickname is empty.
        if (!nicknameSet) {
            nickname = "";
        }
        // More than 32 characters after trimming stops the save; exactly 32 passes.
        if (nickname.length() > 32) {
            CommonUI.showTipInfo(AddRelationship.this, R.string.str_relationship_info_nick_too_long_toast);
            return;
        }
        if (relative != null) {
            if (relationship < 0) {
                CommonUI.showTipInfo(AddRelationship.this, R.string.error_babyinfo_no_relationship);
                return;
            }
            boolean bChanged = false;
            // A relationship counts as changed when it differs from the stored one, or when none
            // was stored and one is now chosen.
            if (relative.getRelationship() != null) {
                if (relationship >= 0 && relationship != relative.getRelationship()) {
                    bChanged = true;
                }
            } else {
                if (relationship < 0) {
                    bChanged = false;
                } else {
                    bChanged = true;
                }
            }
            if (!bChanged) {
                // For 1000, a custom name that differs from the stored rsName is a change; when
                // the pick is not custom, any stored rsName is a change because the request below
                // clears it.
                if (relationship == 1000) {
                    if (customRelation) {
                        String relativeCustomRel = relationshipView.getText().toString();
                        if (!TextUtils.isEmpty(relativeCustomRel)) {
                            if (TextUtils.isEmpty(relative.getRsName())
                                || !relativeCustomRel.equals(relative.getRsName())) {
                                bChanged = true;
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(relative.getRsName())) {
                            bChanged = true;
                        }
                    }
                }
            }
            // A non-empty nickname is a change when it differs from the stored title.
            if (!TextUtils.isEmpty(nickname)) {
                if (!bChanged) {
                    if (!nickname.equals(relative.getTitle())) {
                        bChanged = true;
                    }
                }
            } else {
                // An empty nickname is allowed only where Utils.isOlder accepts the relationship;
                // it then defaults to that relationship's title and is compared with the stored
                // title.
                if (Utils.isOlder(relationship)) {
                    nickname = Utils.getTitleByRelationship(relationship);
                    if (!bChanged) {
                        if (!nickname.equals(relative.getTitle())) {
                            bChanged = true;
                        }
                    }
                } else {
                    CommonUI.showTipInfo(AddRelationship.this, R.string.error_add_relationship_nick);
                    return;
                }
            }
            // The right is compared last, only if nothing else differed.
            if (!bChanged) {
                if (right != Utils.getRelativeRight(relative)) {
                    bChanged = true;
                }
            }
            if (bChanged) {
                showWaitDialog();
                // The request is another Gson copy of the relative, so only the fields set below
                // differ from the stored entry.
                Relative req = GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(relative), Relative.class);
                req.setRelationship(relationship);
                // A custom pick is sent as relationship 9 with the typed name as rsName; a 1000
                // that is not custom has its rsName cleared.
                if (relationship == 1000) {
                    if (customRelation) {
                        req.setRelationship(9);
                        req.setRsName(relationshipView.getText().toString());
                    } else {
                        req.setRsName(null);
                    }
                }
                req.setTitle(nickname);
                req.setRight(right);
                // The outcome arrives through the "/baby/relative/info/update" message, whose
                // handler hides the wait dialog.
                BTEngine.singleton().getBabyMgr().updateRelativeInfo(req, false, false);
            } else {
                // Nothing differs, so the page closes without a request or a result.
                finish();
            }
        } else {
            // Add mode needs a relationship, and a nickname unless Utils.isOlder accepts the
            // relationship, in which case its title becomes the nickname.
            if (relationship < 0) {
                CommonUI.showTipInfo(AddRelationship.this, R.string.error_babyinfo_no_relationship);
                return;
            }
            if (TextUtils.isEmpty(nickname) && !Utils.isOlder(relationship)) {
                CommonUI.showTipInfo(AddRelationship.this, R.string.error_add_relationship_nick);
                return;
            }
            if (TextUtils.isEmpty(nickname)) {
                nickname = Utils.getTitleByRelationship(relationship);
            }
            showWaitDialog();
            // A new relative carries the picked right value. The second argument, true, is what
            // makes updateRelativeInfo treat this as an add rather than an edit.
            Relative r = new Relative();
            // Sets the baby id, relationship, custom name for 1000, nickname, right and target uid
            // on the new relative.
            r.setBID(babyId);
            r.setRelationship(relationship);
            if (relationship == 1000) {
                if (customRelation) {
                    r.setRsName(relationshipView.getText().toString());
                } else {
                    r.setRsName(null);
                }
            }
            r.setTitle(nickname);
            r.setRight(right);
            r.setUID(uid);
            // The new relative uses the same message handler as an edit.
            BTEngine.singleton().getBabyMgr().updateRelativeInfo(r, true, false);
        }
    }

    /**
     * The back key on release goes through handleBack, like the title bar; the superclass onKeyUp
     * is not called.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the result of updateRelativeInfo from both save paths. Success shows a tip, sets
     * RESULT_OK with the baby id under "bid" and finishes; failure shows the reply's error text
     * when present, else an error for arg1, and keeps the page open for another try.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/baby/relative/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    // The success event is logged only in the finish flow, matching the click
                    // events in onCreate.
                    if (fromFinish) {
                        LogEngine.singleton().logEvent("Event Add Relation Success");
                    }
                    CommonUI.showTipInfo(AddRelationship.this, R.string.str_add_relationship_update_succeed);
                    {
                        Intent intent = new Intent();
                        intent.putExtra("bid", babyId);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    CommonUI.showError(AddRelationship.this, getErrorInfo(msg));
                } else {
                    CommonUI.showError(AddRelationship.this, msg.arg1);
                }
            }
        });
    }

    /**
     * Cancelled results are ignored. 47 is the relationship list, 50 a right carried as a label,
     * 163 the nickname input.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 47) {
            if (data != null) {
                final String code = data.getStringExtra("select_relative_code");
                // A missing or negative id means select_relative_code holds a custom name: it is
                // stored as 1000 with customRelation set, and the returned text is shown as the
                // relationship.
                relationship = data.getIntExtra("result_data_relation_ship_id", -1);
                if (relationship < 0) {
                    customRelation = true;
                    relationship = 1000;
                } else {
                    customRelation = false;
                }
                relationshipView.setText(code);
                // In add mode, and only while the user has not typed a nickname, a default is
                // filled in: the relationship text where Utils.isOlder accepts the code, else the
                // account screen name unless it is empty or equals the placeholder nickname
                // string.
                if (!isModify) {
                    if (!nicknameInput) {
                        if (Utils.isOlder(relationship)) {
                            nicknameView.setText(code);
                            nicknameView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                            nicknameSet = true;
                        } else {
                            UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                            if (userData != null && !TextUtils.isEmpty(userData.getScreenName()) &&
                                    !getString(R.string.str_account_info_nick_null).equals(userData.getScreenName())) {
                                nicknameView.setText(userData.getScreenName());
                                nicknameView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                                nicknameSet = true;
                            }
                        }
                    }
                }
                // The returned text is passed as rsName, the only call where isChanged compares
                // custom names.
                changed = isChanged(relative, relationship, nicknameView.getText().toString().trim(), right, code);
                updateRelationshipColor();
            }
        } else if (requestCode == 50) {
            // Uses the same label-to-right mapping as the in-page picker; an empty label changes
            // nothing.
            if (data != null) {
                final String permission = data.getStringExtra("select_guardian_item");
                if (!TextUtils.isEmpty(permission)) {
                    if (getResources().getString(R.string.str_relationshiplist_right_all).equals(permission)) {
                        right = 1;
                    } else if (getResources().getString(R.string.str_relationshiplist_right_write).equals(permission)) {
                        right = 0;
                    } else if (getResources().getString(R.string.str_relationshiplist_right_read_only).equals(permission)) {
                        right = 2;
                    }
                    if (guardianView != null) {
                        guardianView.setText(permission);
                    }
                    changed = isChanged(relative, relationship, nicknameView.getText().toString().trim(), right, null);
                }
            }
        } else if (requestCode == 163) {
            // An empty title leaves the current nickname and flags as they were.
            if (data != null) {
                final String title = data.getStringExtra("title");
                if (!TextUtils.isEmpty(title)) {
                    nicknameInput = true;
                    nicknameSet = true;
                    nicknameView.setText(title);
                    nicknameView.setTextColor(getResources().getColor(R.color.textColor_babylist_item_name));
                    changed = isChanged(relative, relationship, title, right, null);
                }
            }
        }
    }

    /**
     * Both save paths call this before sending; the message handler hides it again.
     */
    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }
}
