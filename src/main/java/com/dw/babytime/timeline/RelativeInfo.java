/*
 * Shows one relative of a baby (relation, nickname, permission level and avatar) and lets the user
 * change them or remove the relative. onCreate reads the baby and user ids from the intent. It
 * then either takes the relative from the BabyMgr cache and draws it with refreshView, or requests
 * it from the server and draws it when the "/baby/relative/get/specified_user" message arrives.
 * Nickname and relation edits come back from child screens through onActivityResult, and
 * permission edits come from an animated list. Each edit changes the shared relative object in
 * place and uploads it with updateRelativeInfo. Removal runs as a chain of replies:
 * removeRelative, then a removal-check reply that triggers resetInviteCode, then an
 * invitation-code reply that closes the screen.
 */
package com.dw.babytime.timeline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.babylist.RelativeCodeList;
import com.dw.babytime.babylist.SelectPermissionAdapter;
import com.dw.babytime.base.BaseActivity;
import com.dw.babytime.base.BaseItem;
import com.dw.babytime.btmore.PersonInfo;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.UserMgr;
import com.dw.babytime.imageloader.BTImageLoader;
import com.dw.babytime.timeline.view.SelectPermissionItem;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.TitleBar;
import com.dw.babytime.views.recyclerview.BaseRecyclerHolder;
import com.dw.babytime.views.recyclerview.OnItemClickListener;
import com.dw.babytime.views.recyclerview.RecyclerListView;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.user.UserData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class RelativeInfo extends BaseActivity implements View.OnClickListener{

    /**
     * Item type given to each of the three permission rows; the refresh and click loops only touch
     * items of this type.
     */
    public static final int S_TYPE_PERMISSION = 1;
    /**
     * Read from the "bid" extra, default 0; together with userId it keys every BabyMgr lookup of
     * the relative.
     */
    private long babyId = 0;
    /**
     * Read from the "uid" extra, default 0; compared with the logged-in uid to decide isSelf.
     */
    private long userId = 0;
    private RelativeLayout relativeRow;
    private RelativeLayout nickRow;
    private RelativeLayout personInfoRow;
    /**
     * The relative being shown, or null until loaded; edits change this object and then pass it
     * whole to updateRelativeInfo.
     */
    private Relative relative;
    private SelectPermissionAdapter permissionAdapter;
    private TextView relationText;
    private TextView nickText;
    private TextView rightText;
    /**
     * Built once in initPermissionList in the order all, write, read-only; the checked flags are
     * re-synced from rightText each time the list opens.
     */
    private List<BaseItem> permissionItems;
    private RecyclerListView permissionList;
    private ImageView relativeArrow;
    private ImageView nickArrow;
    private Animation showPermissionAnim;
    private Animation hidePermissionAnim;
    /**
     * Looked up only in initPermissionList, so it stays null until the list is first opened;
     * handleBack uses its visibility to tell whether back should close the list.
     */
    private ImageView permissionMask;
    private View guardianRow;
    private TitleBar titleBar;
    private View progressView;
    private View emptyView;
    private View notExistView;
    /**
     * Read from the "relativeId" extra with -1 when absent; only the value 0 blocks the
     * person-info screen and shows the invite-not-arrived dialog instead.
     */
    private long relativeId = -1;
    /**
     * Set when any edit is saved; handleBack then returns RESULT_OK so the caller knows to reload.
     */
    private boolean changed = false;
    private ImageView headImage;
    /**
     * True when the shown uid is the logged-in user; set by refreshView and by result code 20, and
     * read by hasEditPermission.
     */
    private boolean isSelf = false;
    private ImageView guardianArrow;
    /**
     * Set in onPause and cleared in onResume so update errors are not shown while the screen is in
     * the background.
     */
    private boolean paused = false;
    private TextView personInfoText;
    /**
     * Taken from the user's data in refreshView; setHeadImage uses it to pick the default avatar.
     */
    private String gender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run right after setContentView, because refreshView and
        // setProgressVisible below use the view fields it fills.
        setContentView(R.layout.relative_info);
        findViews();
        paused = false;
        Intent intent = getIntent();
        // True when the "frommsg" extra is set; the relative is then fetched from the server
        // instead of read from the cache.
        boolean msg = false;
        if (intent != null) {
            babyId = intent.getLongExtra("bid", 0);
            userId = intent.getLongExtra("uid", 0);
            relativeId = intent.getLongExtra("relativeId", -1);
            msg = intent.getBooleanExtra("frommsg", false);
            // When no user data is cached for this uid, a profile request starts; its reply
            // reaches the "/user/profile/get" receiver, which loads the avatar.
            UserMgr userMgr = BTEngine.singleton().getUserMgr();
            if (userMgr.getUserDataByUID(userId) == null) {
                userMgr.getProfile(userId, false);
            }
        }
        // Shows the progress view and requests the relative; the
        // "/baby/relative/get/specified_user" receiver hides it and draws the result.
        if (msg) {
            setProgressVisible(true);
            BTEngine.singleton().getBabyMgr().requestRelative(babyId, userId);
        } else {
            relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, userId);
            // The return stops refreshView from running, because it dereferences relative.
            if (relative == null) {
                CommonUI.showTipInfo(this, R.string.relative_no_exist);
                finish();
                return;
            }
            refreshView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Binds the views and gives every row and its text the same onClick; the recycler view gets
     * its layout manager here, before initPermissionList sets the adapter.
     */
    private void findViews() {
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        TextView textView = emptyView.findViewById(R.id.tv_empty_prompt);
        textView.setText(R.string.str_net_not_avaliable);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_relationshiplist_rela);
        titleBar.setLeftTool(1);
        // The title-bar back button and the hardware back key both go through handleBack, so an
        // open permission list is closed before the screen is.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                handleBack();
            }
        });
        notExistView = findViewById(R.id.rl_not_relative);
        notExistView.setOnClickListener(this);
        relationText = findViewById(R.id.tv_relation);
        relationText.setOnClickListener(this);
        nickText = findViewById(R.id.tv_nick);
        nickText.setOnClickListener(this);
        personInfoText = findViewById(R.id.tv_person_info);
        personInfoText.setOnClickListener(this);
        headImage = findViewById(R.id.tv_person_head);
        relativeArrow = findViewById(R.id.iv_relative_arrow);
        nickArrow = findViewById(R.id.iv_nick_arrow);
        relativeRow = findViewById(R.id.rl_relative);
        relativeRow.setOnClickListener(this);
        nickRow = findViewById(R.id.rl_nick);
        nickRow.setOnClickListener(this);
        personInfoRow = findViewById(R.id.rl_person_info);
        personInfoRow.setOnClickListener(this);
        guardianRow = findViewById(R.id.guardian);
        guardianRow.setOnClickListener(this);
        rightText = findViewById(R.id.tv_guardian);
        guardianArrow = findViewById(R.id.iv_guardian_arrow);
        permissionList = findViewById(R.id.rv_select_permission);
        permissionList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Lists the entries of relative_oper_delete_only; only a tap on entry 0 with deleteOnly true
     * leads on to the removal confirm. The only caller, refreshView, passes true.
     */
    private void showDeleteDialog(final boolean deleteOnly){
        BTDialogV2.showListDialog(this, null, getResources().getStringArray(R.array.relative_oper_delete_only), true, new BTDialogV2.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                if(deleteOnly) {
                    if (which == 0) {
                        // The right of the relative being shown is passed so that
                        // showRemoveRelativeDialog can refuse to remove a right-1 relative.
                        int right = Utils.getRelativeRight(relative);
                        showRemoveRelativeDialog(relative.getTitle(), right);
                    }
                }
            }
        });
    }

    /**
     * A right of 1 is refused with a tip and nothing is sent. Any other right gets a confirm
     * dialog, and OK sends removeRelative and shows the wait dialog. That dialog is hidden later
     * by a failed removal check or by the invitation-code reset reply.
     */
    private void showRemoveRelativeDialog(String relativeName, int right) {
        if (right == 1) {
            CommonUI.showTipInfo(RelativeInfo.this, R.string.str_relative_delete_tip);
            return;
        }
        String text;
        // A null name becomes an empty string in the prompt; an empty name gives the same text
        // either way.
        if (TextUtils.isEmpty(relativeName))  {
            text = getResources().getString(R.string.str_add_relationship_del, "");
        } else {
            text = getResources().getString(R.string.str_add_relationship_del, relativeName);
        }
        BTDialogV2.showCommonDialog(this, getResources().getString(R.string.str_prompt), text,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialogV2.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getBabyMgr().removeRelative(babyId, relative, true);
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Profile reply: on success the person-info text is enabled again (refreshView disables it
        // for the user's own profile), and the avatar is reloaded from the fresh user data.
        registerMessageReceiver("/user/profile/get", new BTMessageLooper.OnMessageListener(){
            @Override
            public void onMessage(Message message) {

                if(BaseActivity.isMessageOK(message)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        personInfoText.setEnabled(true);

                        }
                    });

                  UserData userData;
                  // The same split as in refreshView: the logged-in user's data comes from
                  // getMyUserData, and anyone else's from getUserDataByUID.
                  if(userId == BTEngine.singleton().getUserMgr().getUID()){
                      userData = BTEngine.singleton().getUserMgr().getMyUserData();
                  }else {
                      userData = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
                  }

                    if(userData != null) {
                        loadAvatar(userData.getAvatar(), userId);
                    }
                }

            }
        });

        // First step after removeRelative. On success it goes on to resetInviteCode and keeps the
        // wait dialog open. On failure it hides the dialog and shows the server's error text, or
        // the code in arg1 when there is no text.
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message)) {
                    BTEngine.singleton().getBabyMgr().resetInviteCode(babyId);
                } else {
                    hideWaitDialog();
                    if (!TextUtils.isEmpty(getErrorInfo(message))) {
                        CommonUI.showError(RelativeInfo.this, getErrorInfo(message));
                    } else {
                        CommonUI.showError(RelativeInfo.this, message.arg1);
                    }
                }
            }
        });

        // Last step of removal. The wait dialog is hidden either way; on success the screen closes
        // with RESULT_OK, otherwise the error code is shown.
        registerMessageReceiver("/baby/invitation/code/reset", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(message)) {
                    CommonUI.showTipInfo(RelativeInfo.this, R.string.str_delete_succeed);
                    setResult(RESULT_OK);
                    RelativeInfo.this.finish();
                } else {
                    CommonUI.showError(RelativeInfo.this, message.arg1);
                }
            }
        });
        // Reply to the request made in onCreate. The progress view is always hidden. A success
        // with the relative now cached redraws the screen. A success without it, or the error code
        // 7002, shows the not-exist view. Any other error shows the empty view with the network
        // prompt.
        registerMessageReceiver("/baby/relative/get/specified_user", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                setProgressVisible(false);
                if (BaseActivity.isMessageOK(message)) {
                    relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, userId);
                    if (relative != null) {
                        refreshView();
                        setNotExistVisible(false);
                    } else {
                        setNotExistVisible(true);
                    }
                } else {
                    if (message.arg1 == 7002) {
                        setNotExistVisible(true);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            }
        });
        registerMessageReceiver("/baby/relative/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Only failures are reported, because each edit already updated the screen before
                // the upload; while paused even failures are silent.
                if (BaseActivity.isMessageError(message) && !paused) {
                    if (!TextUtils.isEmpty(getErrorInfo(message))) {
                        CommonUI.showError(RelativeInfo.this, getErrorInfo(message));
                    } else {
                        CommonUI.showError(RelativeInfo.this, message.arg1);
                    }
                }
            }
        });
    }

    /**
     * Builds a square avatar request with the same dimension for width and height and sends it to
     * avatarTarget. A non-empty url goes to the url field; an empty or null one is put in gsonData
     * instead.
     */
    private void loadAvatar(String url,long uid) {
                        int padding = getResources().getDimensionPixelSize(R.dimen.relative_info_person_head_width);
                        FileItem fileItem;
                        fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                        fileItem.isAvatar = true;
                        fileItem.isSquare = true;
                        fileItem.displayWidth = padding;
                        fileItem.displayHeight = padding;
                        if(!TextUtils.isEmpty(url)){
                            fileItem.url = url;
                        }else{
                            fileItem.gsonData = url;
                        }
                        BTImageLoader.loadImage(RelativeInfo.this, fileItem, avatarTarget);

    }

    /**
     * Image-loader callback: a bitmap is rounded and shown, an error falls back to the gender
     * default image, and placeholders are ignored.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap result, int requestTag) {
            setBitmapResult(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int requestTag) {

        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            // A null bitmap makes setHeadImage show the default avatar.
            setHeadImage(200, null);
        }

        public void setBitmapResult(Bitmap bitmap, int requestType) {
            setHeadImage(0, bitmap);
        }
    };

    /**
     * A non-null bitmap is shown with corner radius 7; if rounding runs out of memory, the error
     * is caught and the old image stays. A null bitmap shows the male default only when gender is
     * set and Utils.isMan says so; otherwise, including unknown gender, it shows the female
     * default.
     */
    private void setHeadImage(int requestType, Bitmap bitmap) {
        if (bitmap != null) {
            try {
                if (headImage != null) {
                    headImage.setImageBitmap(BTBitmapUtils.getRoundCornerBitmap(bitmap, 7));
                }
            } catch (OutOfMemoryError ex){
                ex.printStackTrace();
            }

        } else {
            if (headImage != null) {
                if(!TextUtils.isEmpty(gender)) {
                    if(Utils.isMan(gender)) {
                        headImage.setImageResource(R.drawable.ic_relative_default_m);
                    } else {
                        headImage.setImageResource(R.drawable.ic_relative_default_f);
                    }

                }else {
                    headImage.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * While the permission mask is visible, back only starts closing the list. Otherwise the
     * screen finishes, with RESULT_OK only if an edit was saved. For example, after a nickname
     * edit changed is true, so the caller gets RESULT_OK.
     */
    private void handleBack() {
        if (permissionMask != null && permissionMask.getVisibility() == View.VISIBLE) {
            hidePermissionList();
        } else {
            if (changed){
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    /**
     * The relative's title fills both placeholders of the message, with the str_dad string used
     * when relative is null; the dialog has just a confirm button and no listener.
     */
    private void showInviteNotArrivedDialog() {
        String dad = getResources().getString(R.string.str_dad);
        if (relative != null) {
            dad = relative.getTitle();
        }
        BTDialogV2.showCommonDialog(RelativeInfo.this,
                getResources().getString(R.string.str_prompt),
                getResources().getString(R.string.invite_parent_not_arrival_invite_right_now, dad, dad),
                R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_confirm), null, null);
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_person_info:
                // relativeId 0 shows the invite-not-arrived dialog instead of the person-info
                // screen; the default of -1 still opens it.
                if(relativeId == 0){
                    showInviteNotArrivedDialog();
                }else{
                    intent = new Intent(this, PersonInfo.class);
                    intent.putExtra("uid",userId);
                    startActivityForResult(intent, 43);
                }
                break;
            case R.id.rl_nick:
            case R.id.tv_nick:
                if (hasEditPermission()) {
                    intent = new Intent(this, RelativeInfoNickInput.class);
                    // The shown nickname is passed as "title" to the editor; the edited one
                    // returns under the same key.
                    intent.putExtra("title", nickText.getText().toString().trim());
                    startActivityForResult(intent, 163);
                }
                break;
            case R.id.rl_relative:
            case R.id.tv_relation:
                if (hasEditPermission()) {
                    intent = new Intent(this, RelativeCodeList.class);
                    // The custom relation name is passed only when one is set.
                    if (relative != null && !TextUtils.isEmpty(relative.getRsName())) {
                        intent.putExtra("relative_code_rsname", relative.getRsName());
                    }
                    startActivityForResult(intent, 47);
                }
                break;
            case R.id.guardian:
                showPermissionList();
                break;
            case R.id.rl_person_info:
                if(relativeId == 0){
                    showInviteNotArrivedDialog();
                }else{
                    intent = new Intent(this, PersonInfo.class);
                    intent.putExtra("uid",userId);
                    startActivityForResult(intent, 43);
                }
                break;
        }
    }

    /**
     * Edit is allowed when viewing oneself or when the logged-in user's right on this baby is 1.
     * For example, when viewing another member with a baby right of 0 this returns false, and the
     * nickname and relation rows ignore taps.
     */
    private boolean hasEditPermission() {
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        boolean flag = false;
        if (babyData != null && Utils.getBabyRight(babyData) == 1) {
            flag = true;
        }
        return isSelf || flag;
    }

    /**
     * The animations load on every call, but the mask, adapter and items are built only when the
     * adapter is still null. showPermissionList calls this only in that case, so in practice it
     * runs once. When the hide animation ends, the list is set to gone.
     */
    private void initPermissionList() {
        showPermissionAnim = AnimationUtils.loadAnimation(RelativeInfo.this, R.anim.select_permisssion_dlg_in);
        hidePermissionAnim = AnimationUtils.loadAnimation(RelativeInfo.this, R.anim.select_permisssion_dlg_out);
        hidePermissionAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BTViewUtils.setViewGone(permissionList);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (permissionAdapter == null) {
            permissionMask = (ImageView) findViewById(R.id.bg_select_permission);
            permissionMask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hidePermissionList();
                }
            });

            permissionAdapter = new SelectPermissionAdapter(permissionList);
            permissionItems = new ArrayList<>();
            permissionItems.add(new SelectPermissionItem(S_TYPE_PERMISSION,
                    getString(R.string.str_relationshiplist_right_all),getString(R.string.str_relationshiplist_authority_guardian_explain)));
            permissionItems.add(new SelectPermissionItem(S_TYPE_PERMISSION,
                    getString(R.string.str_relationshiplist_right_write),getString(R.string.str_relationshiplist_authority_add_activity_explain)));
            permissionItems.add(new SelectPermissionItem(S_TYPE_PERMISSION,
                    getString(R.string.str_relationshiplist_right_read_only),getString(R.string.str_relationshiplist_authority_visit_explain)));
            // Marks the last row and checks only the row whose title equals rightText's current
            // label; if the label matches none, for a right outside 0 to 2, no row is checked.
            for (int i = 0; i < permissionItems.size(); i++) {
                if (permissionItems.get(i) != null && permissionItems.get(i).itemType == S_TYPE_PERMISSION) {
                    if (i == permissionItems.size() - 1)
                        ((SelectPermissionItem) permissionItems.get(i)).lasted = true;//最后一个
                    String title = rightText.getText().toString().trim();
                    ((SelectPermissionItem)permissionItems.get(i)).checked = false;
                    if (((SelectPermissionItem)permissionItems.get(i)).title.equals(title)) {
                        ((SelectPermissionItem)permissionItems.get(i)).checked = true;
                    }
                }
            }
            permissionAdapter.setItems(permissionItems);
            // A tap checks only the tapped row and maps its title to a right code: all is 1, write
            // is 0 and read-only is 2. For example, with the current right 0 and "all" tapped, the
            // code becomes 1, which differs from 0, so the label updates, the right is saved and
            // changed is set. The list closes whether or not anything was saved.
            permissionList.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    if (position >= 0 && position < permissionItems.size()) {
                        if (permissionItems.get(position) != null && permissionItems.get(position).itemType == S_TYPE_PERMISSION) {
                            String title;
                            SelectPermissionItem infoItem = (SelectPermissionItem) permissionItems.get(position);
                            title = infoItem.title;
                            final int size = permissionItems.size();
                            for (int index = 0; index < size; index++) {
                                if (permissionItems.get(index) != null && permissionItems.get(index).itemType == S_TYPE_PERMISSION) {
                                    ((SelectPermissionItem)permissionItems.get(index)).checked = false;
                                    if (((SelectPermissionItem)permissionItems.get(index)).title.equals(infoItem.title)) {
                                        ((SelectPermissionItem)permissionItems.get(index)).checked = true;
                                    }
                                }
                            }
                            permissionAdapter.notifyDataSetChanged();
                            if (!TextUtils.isEmpty(title)) {
                                // The code starts at the current right, so a title that matches
                                // none of the three strings never triggers a save.
                                int index = Utils.getRelativeRight(relative);
                                if (getResources().getString(R.string.str_relationshiplist_right_all).equals(title)) {
                                    index = 1;
                                }else if (getResources().getString(R.string.str_relationshiplist_right_write).equals(title)) {
                                    index = 0;
                                }else if (getResources().getString(R.string.str_relationshiplist_right_read_only).equals(title)) {
                                    index = 2;
                                }
                                if (index!=Utils.getRelativeRight(relative)) {
                                    if (rightText != null) {
                                        rightText.setText(title);
                                    }
                                    saveRelativeRight(index);
                                    changed = true;
                                }
                            }
                            hidePermissionList();
                        }
                    }
                }
            });

            permissionList.setAdapter(permissionAdapter);
        }

    }

    /**
     * The first call builds the list. Later calls re-check the row that matches rightText, since
     * the right may have changed since the list was last shown. Then the mask fades in over 250 ms
     * and the list slides in.
     */
    private void showPermissionList() {
        if (permissionAdapter == null) {
            initPermissionList();
        }else {
            if (permissionItems == null || permissionItems.isEmpty()) {
            }else {
                for (int i = 0; i < permissionItems.size(); i++) {
                    if (permissionItems.get(i) != null && permissionItems.get(i).itemType == S_TYPE_PERMISSION) {
                        if (i == permissionItems.size() - 1)
                            ((SelectPermissionItem) permissionItems.get(i)).lasted = true;//最后一个
                        String title = rightText.getText().toString().trim();
                        ((SelectPermissionItem)permissionItems.get(i)).checked = false;
                        if (((SelectPermissionItem)permissionItems.get(i)).title.equals(title)) {
                            ((SelectPermissionItem)permissionItems.get(i)).checked = true;
                        }
                        permissionAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // The animations and the mask exist only after initPermissionList, so this guard skips the
        // animation until it has run.
        if (showPermissionAnim != null && permissionList != null && permissionMask != null) {
            BTViewUtils.setViewVisible(permissionMask);
            permissionMask.startAnimation(BTViewUtils.alphaIn(250));
            BTViewUtils.setViewVisible(permissionList);
            // Any animation still on the list is cleared, and the show animation reset, before it
            // starts again.
            permissionList.clearAnimation();
            showPermissionAnim.cancel();
            permissionList.startAnimation(showPermissionAnim);
        }
    }


    /**
     * The mask fades out over 250 ms, held at its end state by fill-after, then is cleared and set
     * to gone when the fade ends. The list is made visible so its slide-out can play; the hide
     * animation's listener sets it gone at the end.
     */
    private void hidePermissionList() {
        if (hidePermissionAnim != null && permissionMask != null && permissionList != null) {
            AlphaAnimation alphaAnim = BTViewUtils.alphaOut(250);
            alphaAnim.setFillEnabled(true);
            alphaAnim.setFillAfter(true);
            permissionMask.startAnimation(alphaAnim);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    permissionMask.clearAnimation();
                    BTViewUtils.setViewGone(permissionMask);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            BTViewUtils.setViewVisible(permissionList);
            permissionList.clearAnimation();
            hidePermissionAnim.cancel();
            permissionList.startAnimation(hidePermissionAnim);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 163 is the nickname editor. The nickname is saved only when the new one is non-empty
            // and differs from the shown one, which may be empty.
            case 163: {
                if (data != null) {
                    String title = data.getStringExtra("title");
                    if (!TextUtils.isEmpty(title)) {
                        String oldTitle = nickText.getText().toString().trim();
                        if (!oldTitle.equals(title)) {
                            changed = true;
                            nickText.setText(title);
                            relative.setTitle(title);
                            saveRelativeInfo();
                        }
                    }
                }
            }
            break;
            case 47:
                // The relation list returns the chosen name under "select_relative_code" and its
                // id under "result_data_relation_ship_id"; a missing id (-1) becomes 1000.
                if (data != null) {
                    String select = data.getStringExtra("select_relative_code");
                    int relationShip = data.getIntExtra("result_data_relation_ship_id", -1);
                    if (relationShip < 0) {
                        relationShip = 1000;
                    }
                    // The label changes even when nothing is saved, for example when the relation
                    // is unchanged. A relative with no relation yet gets the chosen one.
                    relationText.setText(select);
                    if (relative != null) {
                        // A save happens only when the stored relation is null or differs from the
                        // chosen id; the nickname is copied from the screen so that the uploaded
                        // record carries it too.
                        if (relative.getRelationship() == null || relative.getRelationship() != relationShip) {
                            changed = true;
                            relative.setTitle(nickText.getText().toString().trim());
                            relative.setRelationship(relationShip);
                            relative.setRsName(select);
                            saveRelativeInfo();
                        }
                    }
                }
                break;
            // After the person-info screen, the avatar is reloaded from the user stored in
            // getUserSp, not looked up by userId.
            case 43:
                final UserData userData = BTEngine.singleton().getSpMgr().getUserSp().getUser();
                if(userData != null) {
                    loadAvatar(userData.getAvatar(), userId);
                }
                break;
            // Result code 20 reloads the relative from the cache and redraws its rows. If the
            // relative is gone, the screen closes with RESULT_OK.
            case 20:
                changed = true;
                relative = BTEngine.singleton().getBabyMgr().getRelative(babyId, userId);
                if (relative == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    BabyData selectBabyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                    if(selectBabyData == null){
                        finish();
                    }
                    int right = Utils.getRelativeRight(relative);
                    boolean isAdmin = false;

                    if (selectBabyData != null && Utils.getBabyRight(selectBabyData) == 1) {
                        isAdmin = true;
                    }
                    if (BTEngine.singleton().getUserMgr().getUID() == userId) {
                        isSelf = true;
                    } else {
                        isSelf = false;
                    }

                    // Guardian row rules here: an admin always sees it; a non-admin viewing
                    // oneself sees it only with own right 1; a non-admin viewing another sees it
                    // only if the logged-in user's own relative has right 1, and not if that
                    // relative is absent. These rules differ from refreshView's.
                    if (isAdmin && isSelf) {
                         guardianRow.setVisibility(View.VISIBLE);//管理员
                    }


                    if (isAdmin && !isSelf) {
                        guardianRow.setVisibility(View.VISIBLE);
                    }

                    if (!isAdmin && isSelf) {
                        if (right == 1) {
                            guardianRow.setVisibility(View.VISIBLE);
                        } else {
                            guardianRow.setVisibility(View.GONE);
                        }
                    }

                    if (!isAdmin && !isSelf) {
                        Relative relativeMine = BTEngine.singleton().getBabyMgr().getRelative(babyId,BTEngine.singleton().getUserMgr().getUID());
                        if(relativeMine !=null) {
                            if (Utils.getRelativeRight(relativeMine) == 1) {
                                guardianRow.setVisibility(View.VISIBLE);
                            } else {
                                guardianRow.setVisibility(View.GONE);
                            }
                        }else {
                            guardianRow.setVisibility(View.GONE);
                        }
                    }


                    // The right code maps to a label: 1 is all, 0 is write and 2 is read-only; any
                    // other value leaves the old label.
                    if (right == 1) {
                        rightText.setText(R.string.str_relationshiplist_right_all);
                    } else if (right == 0) {
                        rightText.setText(R.string.str_relationshiplist_right_write);
                    } else if (right == 2) {
                        rightText.setText(R.string.str_relationshiplist_right_read_only);
                    }
                    if (!TextUtils.isEmpty(relative.getTitle())) {
                        nickText.setText(relative.getTitle());
                    }
                    // Relationship 1000 or 9 shows the custom name when present and falls back to
                    // Utils' title; every other id always uses Utils' title.
                    if (relative.getRelationship() != null) {
                        if (relative.getRelationship() == 1000
                                || relative.getRelationship() == 9) {
                            if (!TextUtils.isEmpty(relative.getRsName())) {
                                relationText.setText(relative.getRsName());
                            } else {
                                relationText.setText(Utils.getTitleByRelationship(relative.getRelationship()));
                            }
                        } else {
                            relationText.setText(Utils.getTitleByRelationship(relative.getRelationship()));
                        }
                    }
                    if(!isAdmin && !isSelf){
                        titleBar.setRightTool(-1);
                    }

                }
                break;
        }
    }

    /**
     * Writes the new right into the shared relative and uploads the whole record; a failure comes
     * back through the "/baby/relative/info/update" receiver. Nothing is sent while relative is
     * null.
     */
    private void saveRelativeRight(int right){
        if(relative != null) {
            relative.setRight(right);
            BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, false, false);
        }
    }

    /**
     * Uploads the relative as callers already changed it; it sends nothing while relative is null.
     */
    private void saveRelativeInfo(){
        if(relative != null) {
            BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, false, false);
        }
    }

    /**
     * Shows or hides the not-exist view, changing visibility only when it differs and doing
     * nothing if the view was not found.
     */
    private void setNotExistVisible(boolean visible) {
        if (notExistView == null) {
            return;
        }
        if (visible) {
            if (notExistView.getVisibility() != View.VISIBLE) {
                notExistView.setVisibility(View.VISIBLE);
            }
        } else {
            if (notExistView.getVisibility() == View.VISIBLE) {
                notExistView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern for the progress view: a no-op when the view is missing or already in the asked
     * state.
     */
    private void setProgressVisible(boolean visible) {
        if (progressView == null) {
            return;
        }
        if (visible) {
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern for the empty view, which findViews sets to the network-unavailable prompt.
     */
    private void setEmptyVisible(boolean visible) {
        if (emptyView == null) {
            return;
        }
        if (visible) {
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the whole screen from relative, which must be non-null. It recomputes isSelf and
     * gender, decides the guardian row and delete menu from admin and self status, and fills the
     * labels. It then either requests the user's own profile or loads the relative's avatar.
     */
    private void refreshView() {
        BabyData selectBabyData = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        int right = Utils.getRelativeRight(relative);
        boolean isAdmin = false;
        UserData userData = null;
        boolean flag = false;

        if (BTEngine.singleton().getUserMgr().getUID() == userId) {
            isSelf = true;
            userData = BTEngine.singleton().getUserMgr().getMyUserData();
        } else {
            isSelf = false;
            userData = BTEngine.singleton().getUserMgr().getUserDataByUID(userId);
        }
        if(userData !=null){
            gender = userData.getGender();
        }

        if (selectBabyData != null && Utils.getBabyRight(selectBabyData) == 1) {
            isAdmin = true;
        }

        // An admin viewing oneself sees the right but cannot open the list, because the row is
        // disabled and its arrow hidden. A non-admin viewing oneself does not see the row. For
        // others, only an admin sees the row, and flag then also enables the delete menu.
        if (isSelf) {
            if(isAdmin) {
                guardianRow.setVisibility(View.VISIBLE);//管理员查看自己
                guardianRow.setEnabled(false);
                guardianArrow.setVisibility(View.GONE);
            } else {
                guardianRow.setVisibility(View.GONE);
            }
        } else {
            if(isAdmin ) {
                guardianRow.setVisibility(View.VISIBLE);
                flag = true;
            }else {
                guardianRow.setVisibility(View.GONE);
            }
        }

        if (right == 1) {
            rightText.setText(R.string.str_relationshiplist_right_all);
        } else if (right == 0) {
            rightText.setText(R.string.str_relationshiplist_right_write);
        } else if (right == 2) {
            rightText.setText(R.string.str_relationshiplist_right_read_only);
        }
        if (!TextUtils.isEmpty(relative.getTitle())) {
            nickText.setText(relative.getTitle());
        }
        if (relative.getRelationship() != null) {
            if (relative.getRelationship() == 1000
                    || relative.getRelationship() == 9) {
                if (!TextUtils.isEmpty(relative.getRsName())) {
                    relationText.setText(relative.getRsName());
                } else {
                    relationText.setText(Utils.getTitleByRelationship(relative.getRelationship()));
                }
            } else {
                relationText.setText(Utils.getTitleByRelationship(relative.getRelationship()));
            }
        }

        // Only an admin viewing another member gets the title-bar menu (right tool 9), which opens
        // showDeleteDialog.
        if(flag) {
            final boolean deleteOnly = flag;
            titleBar.setRightTool(9);
            titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View v) {
                    showDeleteDialog(deleteOnly);
                }
            });
        }

        // The edit arrows are made invisible rather than gone, so the rows keep their layout when
        // editing is not allowed.
        if (hasEditPermission()) {
            BTViewUtils.setViewVisible(relativeArrow);
            BTViewUtils.setViewVisible(nickArrow);
        } else {
            BTViewUtils.setViewInVisible(relativeArrow);
            BTViewUtils.setViewInVisible(nickArrow);
        }
        // For oneself, person info stays disabled until the profile reply enables it again and
        // loads the avatar; for others, the avatar comes straight from the relative record.
        if(isSelf) {
            personInfoText.setEnabled(false);
            BTEngine.singleton().getUserMgr().getProfile(userId,false);
        }else{
            loadAvatar(relative.getAvatar(), userId);
        }
    }
}
