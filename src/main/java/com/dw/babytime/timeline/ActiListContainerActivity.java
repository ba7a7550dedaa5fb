/*
 * Hosts one of several timeline screens in a single activity, chosen in onCreate by the integer
 * router extra that buildActiIntent puts on the launch intent. For the timeline, local,
 * upload-recorder and cell routes it builds the matching fragment and places it in the container
 * layout. The invite route instead stores the invitation id, opens the main tabs and finishes.
 * After startup, key events, keyboard show/hide, permission results, activity results and back-log
 * timing are passed on to currentFragment. The Facebook CallbackManager created here sees every
 * activity result before the result-code check.
 */
package com.dw.babytime.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dw.babytime.R;
import com.dw.babytime.base.BTListBaseActivity;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.util.BTStatusBarUtil;
import com.dw.babytime.util.SoftKeyInputHelper;
import com.facebook.CallbackManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ActiListContainerActivity extends BTListBaseActivity implements SoftKeyInputHelper.SoftKeyInputListener {
    public static final String ROUTER_VALUE = "router_value";
    /**
     * Container view; its background is set to R.color.bg for the local, upload-recorder and cell
     * routes but left alone for the plain timeline route.
     */
    private View containerView;
    @IntDef({ROUTER_TIMELINE, ROUTER_TIMELINE_INVITE, ROUTER_TIMELINE_LOCAL, ROUTER_UPLOAD_RECORDER, ROUTER_TIMELINE_CELL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RouterValue {
    }

    public static final int ROUTER_TIMELINE = 1;
    public static final int ROUTER_TIMELINE_INVITE = 2;
    public static final int ROUTER_TIMELINE_LOCAL = 4;
    public static final int ROUTER_UPLOAD_RECORDER = 6;

    /**
     * The router constants are not consecutive (1, 2, 4, 5, 6).
     */
    public static final int ROUTER_TIMELINE_CELL = 5;

    FragmentManager fragmentManager;
    /**
     * Set once in onCreate and never replaced; it stays null on the invite and default routes,
     * which finish the activity instead.
     */
    BaseFragment currentFragment;
    private SoftKeyInputHelper softKeyInputHelper;
    private CallbackManager callbackManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_container);
        callbackManager = CallbackManager.Factory.create();
        containerView = findViewById(R.id.layout_act_container);
        softKeyInputHelper = new SoftKeyInputHelper(this);
        // Registers this activity as the keyboard listener, so onSoftKeyInputShow and
        // onSoftKeyInputHide get called.
        softKeyInputHelper.attach(false, this);
        fragmentManager = getSupportFragmentManager();
        // -1 is returned when the extra is absent, which matches no router constant and so lands
        // in the default branch.
        int routerValue = getIntent().getIntExtra(ROUTER_VALUE, -1);
        Window window = getWindow();
        boolean fromPregnant = getIntent().getBooleanExtra("from_pregnant", false);
        switch (routerValue) {
            case ROUTER_TIMELINE:
                BTStatusBarUtil.setSystemFullScreenSpecial(this,false);
                currentFragment = TimelineFragment.newInstance();

                // replace removes whatever fragment is already in the container, and the tag is
                // the fragment's simple class name, for example "TimelineFragment".
                fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            case ROUTER_TIMELINE_LOCAL:
                BTStatusBarUtil.setSwitchFullScreen(this,-1);
                containerView.setBackgroundResource(R.color.bg);
                currentFragment = TimeLineLocalFragment.newInstance();
                // Unchecked cast of the serializable extra; it is null when the caller did not
                // supply it, and is passed on as is.
                ArrayList<Long> localIds = (ArrayList<Long>) getIntent().getSerializableExtra("video_cliped_ids");
                boolean fromBabyFd = getIntent().getBooleanExtra("new_baby_fd",false);
                boolean fromFdFirstAct = getIntent().getBooleanExtra("new_baby_fd_first_activity",false);
                if(fromBabyFd) {
                    // The screen is kept on only when the new_baby_fd flag is true; the other
                    // routes leave this flag unset.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                ((TimeLineLocalFragment) currentFragment).setClipedIds(localIds);
                ((TimeLineLocalFragment) currentFragment).setFirstAct(fromFdFirstAct);
                fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            case ROUTER_UPLOAD_RECORDER:
                BTStatusBarUtil.setSwitchFullScreen(this,-1);
                containerView.setBackgroundResource(R.color.bg);
                // The keyboard starts hidden, and when it opens the window resizes so the
                // fragment's content is laid out above it.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                currentFragment = UploadRecorderFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            case ROUTER_TIMELINE_CELL:
                BTStatusBarUtil.setSwitchFullScreen(this,-1);
                containerView.setBackgroundResource(R.color.bg);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                currentFragment = TimeLineCellFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.layout_act_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
                break;
            case ROUTER_TIMELINE_INVITE:
                // The invitation id is handed to the babies tab, which adds the current user with
                // it when the main tabs are opened from a link.
                BTEngine.singleton().getConfig().setInvisIds(String.valueOf(getIntent().getLongExtra("id", 0)));
                // The intent has no router extra of its own; it only carries from_url=true.
                Intent mainIntent = new Intent(this, MainTabActivity.class);
                mainIntent.putExtra("from_url", true);
                // CLEAR_TOP closes any activities above an existing MainTabActivity in the task,
                // so the user lands on the tabs.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
                break;
            default:
                // Unknown router values close the activity straight away without adding a
                // fragment.
                finish();
                break;
        }

    }

    @Override
    public void onDestroy() {
        // The helper is detached and the field set to null so a later call finds nothing to
        // detach.
        super.onDestroy();
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
    }

    /**
     * The only extra set is the router value; routes that read more extras, such as local's clip
     * ids or invite's id, need them added to the returned intent by the caller.
     */
    public static Intent buildActiIntent(Context context, @RouterValue int routerValue) {
        Intent intent = new Intent(context, ActiListContainerActivity.class);
        intent.putExtra(ROUTER_VALUE, routerValue);
        return intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a fragment exists, its return value is final and the activity's own key handling is
        // skipped.
        if (currentFragment != null) {
            return currentFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (currentFragment != null) {
            return currentFragment.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSoftKeyInputShow(int height) {
        // Only ActiListFragment instances receive the keyboard height; other fragments get no
        // keyboard events.
        if (currentFragment instanceof ActiListFragment) {
            ((ActiListFragment) currentFragment).onKeyboardShown(height);
        }
    }

    @Override
    public void onSoftKeyInputHide() {
        if (currentFragment instanceof ActiListFragment) {
            ((ActiListFragment) currentFragment).onKeyboardHidden();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the RESULT_OK check, so the callback manager also sees cancelled or
        // failed results.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 187 only shows the share-succeeded tip; the fragment is not told.
            case 187:
                CommonUI.showTipInfo(this, R.string.str_share_succeed);
                break;
            case 201:
                // Only request code 201 reaches the fragment, after which control falls into the
                // empty default branch.
                currentFragment.onActivityResult(requestCode, resultCode, data);
            default:
                break;
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Permission results reach only TimelineFragment; the other routes' fragments get nothing
        // beyond the base-class handling.
        if(currentFragment != null && currentFragment instanceof TimelineFragment) {
            ((TimelineFragment) currentFragment).onPermissionsAllGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean denyAndNeverAskAgain) {
        super.onPermissionsDenied(requestCode, perms, denyAndNeverAskAgain);
        if(currentFragment != null && currentFragment instanceof TimelineFragment) {
            ((TimelineFragment) currentFragment).onPermissionsDenied(requestCode, perms, denyAndNeverAskAgain);
        }
    }

    //back log
    @Override
    public void addBackLog() {
        // The duration comes from the base activity's timing and is passed to the fragment;
        // nothing is recorded when there is no fragment.
        long duration = getBackDuration();
        if (currentFragment != null) {
            currentFragment.addBackLog(duration);
        }
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Replacing the manager changes which one onActivityResult forwards to; setting null stops
     * that forwarding.
     */
    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }
}
