/*
 * Builds and shows the app's modal dialogs through static helpers: plain and typed list pickers, a
 * single-choice picker, confirm/cancel prompts, a share-result prompt, a relative-copy prompt, an
 * app-info panel and an authority request shown by a caller's view. The static flag sIsShowing
 * lets only one of them be open at a time. Each show method returns early while it is set and sets
 * it after showing, and click, cancel, dismiss or back-key listeners clear it again. Most list
 * dialogs follow one path: inflate the layout, let isScaled decide whether the list must scroll,
 * set padding, fill in the title with setupListDlg or setupListDlgWithResId, build the window with
 * create, then attach an adapter that picks a row layout by position.
 */
package com.dw.babytime.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dw.babytime.R;
import com.dw.babytime.babylist.view.RelaListItem;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.timeline.view.NewBabyCopyRelativeDialogView;
import com.dw.babytime.views.AuthorityRequestDialogView;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.dto.commons.AppVersionSecretInfo;
import com.dw.btime.module.uiframe.ActivityStack;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 自定义列表，带确认，取消按钮等弹框
 */
public class BTDialogV2 {
	/**
	 * Shared one-at-a-time guard. If a dialog closes without any of these listeners clearing it,
	 * every later call that checks the flag returns without showing anything.
	 */
	protected static boolean sIsShowing = false;
	/**
	 * Most show paths set this to the dialog just shown. The AlertDialog version of
	 * showCommonDialog and showTimeAuthParnetAdminDialog do not update it. Being weak, it does not
	 * keep a dismissed dialog or its Activity reachable.
	 */
	public static WeakReference<Dialog> mDialogWeakReference = null;

	public static boolean getIsShowing(){
		return sIsShowing;
	}

	/**
	 * Lets outside code force the guard, which the show methods otherwise set and clear
	 * themselves.
	 */
	public static void setIsShowing(boolean isShowing){
		sIsShowing = isShowing;
	}

	/**
	 * Goes through the fragment's activity. If the fragment is detached and has no activity,
	 * nothing is shown.
	 */
	public static void showListDialogV2(Fragment fragment, ListDialogConfig conf, OnDlgListItemClickListenerV2 dlgListItemClickListener){
		if(fragment == null || fragment.getActivity() == null){
			return;
		}
		showListDialogV2(fragment.getActivity(), conf, dlgListItemClickListener);
	}

	/**
	 * Returns silently when conf is null, its list is null or empty, or another dialog is flagged
	 * as showing. A click reports the tapped item's getType() rather than its position.
	 */
	public static void showListDialogV2(Context context, final ListDialogConfig conf,
										final OnDlgListItemClickListenerV2 dlgListItemClickListener){
		if(conf == null){
			return;
		}
		String title = conf.getTitle();
		// The config's cancel setting becomes the dialog's cancelable and cancel-on-outside-touch
		// setting inside create.
		boolean useTopCorner = conf.isCanCancel();

		final List<ListDialogConfig.DialogItem> items = conf.getList();

		if(sIsShowing || items == null || items.size() == 0){
			return;
		}

		// A Dialog built on an Application context has no window token to show in, so the top
		// Activity from ActivityStack is used instead. If there is none, nothing is shown.
		if(context instanceof Application){
			context = ActivityStack.getTopActivity();
			if(context == null){
				return;
			}
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		// True when the rows cannot fit the screen height. The window then gets a fixed height and
		// the list scrolls.
		boolean needToScroll = isScaled(context, items.size());
		View dialogView = inflater.inflate(R.layout.bt_custom_list_dialog, null);
		int listTopMargin = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
		// A scrolling list gets padding at both top and bottom. A list that fits gets top padding
		// only when a title is shown above it.
		if (needToScroll) {
			dialogView.setPadding(0, listTopMargin, 0, listTopMargin);
		} else {
			if (TextUtils.isEmpty(title)) {
				dialogView.setPadding(0, 0, 0, 0);
			} else {
				dialogView.setPadding(0, listTopMargin, 0, 0);
			}
		}
		// With normalTitle false, the divider line shows under a black title. setupListDlg still
		// hides both when the title is empty.
		final ListView listView = setupListDlg(dialogView, title, false,
				context);
		final Dialog dialog = create(context, useTopCorner, dialogView, needToScroll);
		// create returns null only for a null view, and setupListDlg returns null only for a null
		// view, so this mainly covers a failed inflate.
		if (dialog == null || listView == null) {
			return;
		}
		listView.setDividerHeight(1);
		// The dialog is dismissed and the flag cleared before the callback runs, so the callback
		// may open another dialog through these helpers. The adapter is detached last.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
									long arg3) {
				dialog.dismiss();
				sIsShowing = false;
				// index maps straight into items because the list has no header rows.
				ListDialogConfig.DialogItem item = items.get(index);
				if (null != dlgListItemClickListener) {
					dlgListItemClickListener.onListItemClickWithType(item.getType());
				}
				listView.setAdapter(null);
			}
		});
		// Clears the guard for closings that bypass the item click, such as back or an outside tap
		// when the dialog is cancelable.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				sIsShowing = false;
			}
		});
		listView.setAdapter(new StringSimpleAdapter(items, inflater, !TextUtils.isEmpty(title)));

		// An Activity is found either as the context itself or one getBaseContext() level down. If
		// neither is an Activity, or the Activity is finishing, the dialog is not shown and the
		// flag stays false.
		if(!dialog.isShowing()){
			Activity ac = null;
			if(context instanceof Activity){
				ac = (Activity) context;
			} else if(context instanceof ContextWrapper){
				Context baseContext = ((ContextWrapper)context).getBaseContext();
				if(baseContext instanceof Activity){
					ac = (Activity)baseContext;
				}
			}
			if(ac != null && !ac.isFinishing()){
				dialog.show();
				mDialogWeakReference = new WeakReference<Dialog>(dialog);
				sIsShowing = true;
			}
		}
	}

	/**
	 * Index-reporting list dialog titled from a resource id; titleResId <= 0 means no title.
	 * Unlike showListDialogV2, it does not swap an Application context and does not check the
	 * Activity's state before showing.
	 */
	@Deprecated
	public static void showListDialog(Context context,
									  int titleResId,
									  final String[] items, boolean useTopCorner,
									  final OnDlgListItemClickListener dlgListItemClickListener){
		if (sIsShowing || items == null || items.length == 0) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		boolean needToScroll = isScaled(context, items.length);
		View dialogView = inflater.inflate(R.layout.bt_custom_list_dialog,
				null);

		int listTopMargin = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
		if (needToScroll) {
			dialogView.setPadding(0, listTopMargin, 0, listTopMargin);
		} else {
			// Top padding is added only when a title resource is given, which matches the title
			// visibility rule in setupListDlgWithResId.
			if (titleResId > 0) {
				dialogView.setPadding(0, listTopMargin, 0, 0);
			} else {
				dialogView.setPadding(0, 0, 0, 0);
			}
		}
		final ListView listView = setupListDlgWithResId(dialogView, titleResId, false, context);
		final Dialog dialog = create(context, useTopCorner, dialogView,
				needToScroll);
		if (dialog == null || listView == null) {
			return;
		}
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
									long arg3) {
				dialog.dismiss();
				sIsShowing = false;
				if (null != dlgListItemClickListener) {
					dlgListItemClickListener.onListItemClick(index);
				}
				listView.setAdapter(null);
			}
		});
		// hasTitle is true when titleResId > 0. ListAdapter uses it to decide whether the first
		// row takes the top-edge layout.
		listView.setAdapter(new ListAdapter(items, inflater, titleResId > 0));

		// Shown unconditionally once built. There is no finishing-Activity check on this path.
		dialog.show();
		mDialogWeakReference = new WeakReference<Dialog>(dialog);
		sIsShowing = true;
	}

	/**
	 * String-titled form of the index-reporting list dialog. A null or empty title hides the title
	 * and its divider line.
	 */
	@Deprecated
	public static void showListDialog(Context context, String title,
									  final String[] items, boolean useTopCorner,
									  final OnDlgListItemClickListener dlgListItemClickListener) {
		if (sIsShowing || items == null  || items.length == 0) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		boolean needToScroll = isScaled(context, items.length);
		View dialogView = inflater.inflate(R.layout.bt_custom_list_dialog,
				null);
		int listTopMargin = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
		if (needToScroll) {
			dialogView.setPadding(0, listTopMargin, 0, listTopMargin);
		} else {
			if (TextUtils.isEmpty(title)) {
				dialogView.setPadding(0, 0, 0, 0);
			} else {
				dialogView.setPadding(0, listTopMargin, 0, 0);
			}
		}
		final ListView listView = setupListDlg(dialogView, title, false,
				context);
		final Dialog dialog = create(context, useTopCorner, dialogView,
				needToScroll);
		if (dialog == null || listView == null) {
			return;
		}
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
									long arg3) {
				dialog.dismiss();
				sIsShowing = false;
				if (null != dlgListItemClickListener) {
					dlgListItemClickListener.onListItemClick(index);
				}
				listView.setAdapter(null);
			}
		});
		listView.setAdapter(new ListAdapter(items, inflater, !TextUtils
				.isEmpty(title)));

		dialog.show();
		mDialogWeakReference = new WeakReference<Dialog>(dialog);
		sIsShowing = true;
	}

	/**
	 * AlertDialog-based prompt with an optional custom view. useTopCorner only sets whether the
	 * dialog is cancelable. Resource ids <= 0 leave out the title, the message or a button.
	 */
	public static void showCommonDialog(Context context, int titleResId,
								 int msgResId, View view, boolean useTopCorner,
								 int posBtnResId, int negBtnResId,
								 final OnDlgClickListener dlgClickListener) {
		if (sIsShowing) {
			return;
		}
		AlertDialog.Builder builder ;
		// From ICE_CREAM_SANDWICH on, the builder is given the custom holo alert theme. Older
		// versions use the default theme.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			builder = new AlertDialog.Builder(context, R.style.custom_holo_dialog_alert) ;
		}else{
			builder = new AlertDialog.Builder(context) ;
		}
		if (titleResId > 0) {
			builder.setTitle(titleResId) ;
		}
		if (msgResId > 0) {
			builder.setMessage(msgResId) ;
		}
		if (view != null) {
			builder.setView(view) ;
		}
		// Cancelling through back clears the guard. A button click clears it itself before
		// dismissing.
		builder.setCancelable(useTopCorner) ;
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				sIsShowing = false;
			}
		}) ;
		if (posBtnResId > 0) {
			builder.setPositiveButton(posBtnResId,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							sIsShowing = false;
							dialog.dismiss();
							if (null != dlgClickListener) {
								dlgClickListener.onPositiveClick();
							}
						}
					}) ;
		} else {
			// When posBtnResId <= 0, the positive button is given no text and no listener.
			builder.setPositiveButton(null, null) ;
		}
		if (negBtnResId > 0) {
			builder.setNegativeButton(negBtnResId,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							sIsShowing = false;
							dialog.dismiss();
							if (null != dlgClickListener) {
								dlgClickListener.onNegativeClick();
							}
						}
					}) ;
		} else {
			builder.setNegativeButton(null, null) ;
		}
		// On ICE_CREAM_SANDWICH and later, the dialog is built explicitly so an OnShowListener can
		// recolor it. The title divider and buttons are only looked up once the dialog is showing.
		// If creation or show throws, the exception is printed and the flag stays false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			try{
				AlertDialog	dialog = builder.create() ;
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {

					public void onShow(DialogInterface dialog) {
						changeTitleDividerColor((AlertDialog) dialog) ;
					}
				}) ;
				dialog.show();
				sIsShowing = true;
			}catch(Exception e){
				e.printStackTrace() ;
			}
		}else{
			// Older versions show straight from the builder, without recoloring.
			builder.show() ;
			sIsShowing = true;
		}
	}

	//修改分隔线颜色，only for 4.0 and above
	public static void changeTitleDividerColor(AlertDialog dialog) {
		if(dialog != null){
			try{
				int first_divider_id = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null) ;
				View first_divider = dialog.findViewById(first_divider_id) ;
				if(first_divider != null){
					first_divider.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.custom_holo_light_orange));
				}
				Button pos_btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE) ;
				if(pos_btn != null){
					pos_btn.setBackgroundResource(R.drawable.btn_custom_holo_alert) ;
				}
				Button neg_btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) ;
				if(neg_btn != null){
					neg_btn.setBackgroundResource(R.drawable.btn_custom_holo_alert) ;
				}
				ListView list = dialog.getListView() ;
				if(list != null){
					list.setSelector(R.drawable.btn_custom_holo_alert);
				}

			}catch(Exception e){
				e.printStackTrace() ;
			}
		}
	}

	/**
	 * 根据给定的layout id 填充弹窗，空状态不显示（普通背景）
	 * @param context
	 * @param titleResId
	 * @param msgResId
	 * @param layoutId
	 * @param useTopCorner
	 * @param posBtnResId
	 * @param negBtnResId
	 * @param dlgClickListener
	 */
	public static void showCommonDialog(Context context, int titleResId,
								 int msgResId, int layoutId, boolean useTopCorner,
								 int posBtnResId, int negBtnResId,
								 final OnDlgClickListener dlgClickListener){
		// Fills a caller-supplied layout. The layout is expected to contain title_tv, msg_tv,
		// confirm_tv and cancel_tv. A title or message id <= 0 keeps the layout's own text, and a
		// button id <= 0 hides that button.
		if(sIsShowing){
			return ;
		}
		// These views are declared outside the try so listeners can be attached after it. If the
		// try throws part way, what was found is kept and the rest stays null.
		View view = null ;
		TextView posBtnTV = null ;
		TextView negBtnTV = null ;
		try{
			LayoutInflater inflater =  LayoutInflater.from(context) ;
			view = inflater.inflate(layoutId, null) ;
			TextView titleTV = (TextView) view.findViewById(R.id.title_tv) ;
			TextView msgTV = (TextView) view.findViewById(R.id.msg_tv) ;
			posBtnTV = (TextView) view.findViewById(R.id.confirm_tv) ;
			negBtnTV = (TextView) view.findViewById(R.id.cancel_tv) ;
			if (titleResId > 0) {
				titleTV.setText(titleResId) ;
			}
			if (msgResId > 0) {
				msgTV.setText(msgResId) ;
			}
			if(posBtnResId > 0){
				posBtnTV.setText(posBtnResId) ;
				posBtnTV.setVisibility(View.VISIBLE) ;
			}else{
				posBtnTV.setVisibility(View.GONE) ;
			}

			if(negBtnResId > 0){
				negBtnTV.setText(negBtnResId) ;
				negBtnTV.setVisibility(View.VISIBLE) ;
			}else{
				negBtnTV.setVisibility(View.GONE) ;
			}

		}catch(Exception e){
			e.printStackTrace() ;
		}

		// If inflation failed, view is null and create returns null, so the method ends here with
		// the flag untouched.
		final Dialog dialog = create(context, useTopCorner, view, false);
		if (dialog == null) {
			return;
		}

		// The buttons are null-checked because the try block above may have failed before finding
		// them.
		if (posBtnTV != null) {
			posBtnTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss() ;
					sIsShowing = false;
					if(null != dlgClickListener){
						dlgClickListener.onPositiveClick() ;
					}
				}
			});
		}
		if(negBtnTV != null){
			negBtnTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss() ;
					sIsShowing = false;
					if(null != dlgClickListener){
						dlgClickListener.onNegativeClick() ;
					}
				}
			});
		}

		// Uses the same Activity check as showListDialogV2. The dialog is shown only when an
		// Activity is found that is not finishing.
		if(context != null){
			if(!dialog.isShowing()){
				Activity ac = null;
				if(context instanceof Activity){
					ac = (Activity) context;
				} else if(context instanceof ContextWrapper){
					Context baseContext = ((ContextWrapper)context).getBaseContext();
					if(baseContext instanceof Activity){
						ac = (Activity)baseContext;
					}
				}
				if(ac != null && !ac.isFinishing()){
					dialog.show();
					mDialogWeakReference = new WeakReference<Dialog>(dialog);
					sIsShowing = true;
				}
			}
		}
	}

	/**
	 *
	 * 根据传入的字符串构造成提示框，空状态不显示（普通背景）
	 */
	public static void showCommonDialog(Context context, String title, String message, int layoutId,
											   boolean useTopCorner, String okStr, String cancelStr,
											   final OnDlgClickListener dlgClickListener) {
		// String-driven form with no try block, so the layout must contain all four ids. An empty
		// title or message keeps the layout's text, and an empty button label hides that button.
		if (sIsShowing) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(layoutId, null);

		TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
		TextView msgTV = (TextView) view.findViewById(R.id.msg_tv);
		TextView confirmTV = (TextView) view.findViewById(R.id.confirm_tv);
		TextView cancelTV = (TextView) view.findViewById(R.id.cancel_tv);

		if (!TextUtils.isEmpty(title)) {
			titleTV.setText(title);
		}

		if (!TextUtils.isEmpty(message)) {
			msgTV.setText(message);
		}

		if (!TextUtils.isEmpty(okStr)) {
			confirmTV.setText(okStr);
			confirmTV.setVisibility(View.VISIBLE);
		} else {
			confirmTV.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(cancelStr)){
			cancelTV.setText(cancelStr);
			cancelTV.setVisibility(View.VISIBLE);
		}else{
			cancelTV.setVisibility(View.GONE);
		}

		// A button that is hidden still gets a listener below. It simply cannot be tapped.
		final Dialog dialog = create(context, useTopCorner, view, false);
		if (dialog == null) {
			return;
		}
		confirmTV.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			sIsShowing = false;
			if(null != dlgClickListener){
			dlgClickListener.onPositiveClick() ;
			}
		}
		});

		cancelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sIsShowing = false;
				if (null != dlgClickListener) {
					dlgClickListener.onNegativeClick();
				}
			}
		});
		// Shown without any Activity-state check.
		dialog.show();
		mDialogWeakReference = new WeakReference<Dialog>(dialog);
		sIsShowing = true;
	}

	/**
	 * Compares (count + 1) rows of bt_dialog_list_item_height against the screen height. Example:
	 * 48px rows, 20 items on a 960px screen gives 48 * 21 = 1008 > 960, so the list scrolls. With
	 * 18 items, 912 fits.
	 */
	protected static boolean isScaled(Context context, int count) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int itemHeight = context.getResources().getDimensionPixelSize(
				R.dimen.bt_dialog_list_item_height);
		int height = itemHeight * (count + 1);
		if (height > displayMetrics.heightPixels) {
			return true;
		}
		return false;
	}

	/**
	 * Wraps dialogView in a bt_custom_dialog-styled Dialog whose cancelable and
	 * cancel-on-outside-touch settings follow useTopCorner. The window is 75% of the screen width
	 * and wraps its content, or is 75% of the screen height when scrolling. Example: 1080x1920
	 * gives 810 x wrap, or 810 x 1440. Returns null only for a null view.
	 */
	protected static Dialog create(Context context, boolean useTopCorner,
								   View dialogView, boolean needToScroll) {
		if (null == dialogView) {
			return null;
		}
		Dialog dialog = new Dialog(context, R.style.bt_custom_dialog);
		dialog.setCancelable(useTopCorner);
		dialog.setCanceledOnTouchOutside(useTopCorner);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				sIsShowing = false;
			}
		});
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		Window window = dialog.getWindow();
		if (null != window) {
			int width = (int) (displayMetrics.widthPixels * 0.75f);
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (needToScroll) {
				height = (int) (displayMetrics.heightPixels * 0.75f);
			}
			ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(width,
					height);
			// The no-title feature must be requested before content is set, because Android
			// rejects requestFeature after that.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			// A fully transparent window background lets the inflated layout's own background and
			// shape show at the edges.
			window.setBackgroundDrawable(new ColorDrawable(
					0x00FFFFFF));
			window.setContentView(dialogView, lParams);

		}
		return dialog;
	}

	/**
	 * Styles the list dialog header from a resource id and returns the layout's list. normalTitle
	 * true hides the divider line and uses bt_dialog_text_color. false shows the line with black
	 * text. With titleResId <= 0, the title and line are both hidden.
	 */
	private static ListView setupListDlgWithResId(View dlgView, int titleResId,
										   boolean normalTitle, Context context) {
		if (dlgView == null) {
			return null;
		}
		TextView title = (TextView) dlgView.findViewById(R.id.title_tv);
		ImageView line = (ImageView) dlgView.findViewById(R.id.line);
		if (normalTitle) {
			line.setVisibility(View.GONE);
			title.setTextColor(context.getResources().getColor(R.color.bt_dialog_text_color));
		} else {
			line.setVisibility(View.VISIBLE);
			title.setTextColor(context.getResources().getColor(R.color.bt_dialog_text_black));
		}
		ListView listView = (ListView) dlgView.findViewById(R.id.list);
		if (titleResId > 0) {
			title.setText(titleResId);
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		return listView;

	}

	/**
	 * Same as setupListDlgWithResId, but the title comes from a string. A null or empty string
	 * hides the title and line.
	 */
	protected static ListView setupListDlg(View dlgView, String titleText,
								    boolean normalTitle, Context context) {
		if (dlgView == null) {
			return null;
		}
		TextView title = (TextView) dlgView.findViewById(R.id.title_tv);
		ImageView line = (ImageView) dlgView.findViewById(R.id.line);
		if (normalTitle) {
			line.setVisibility(View.GONE);
			title.setTextColor(context.getResources()
					.getColor(R.color.bt_dialog_text_color));
		} else {
			line.setVisibility(View.VISIBLE);
			title.setTextColor(context.getResources().getColor(R.color.bt_dialog_text_black));
		}
		ListView listView = (ListView) dlgView.findViewById(R.id.list);
		if (!TextUtils.isEmpty(titleText)) {
			title.setText(titleText);
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		return listView;
	}

	/**
	 * Prompt-titled shortcut onto the resource-id showCommonDialog, using the bt_custom_hdialog
	 * layout.
	 */
	public static void showCommonHDialog(Context context, int msgResId, boolean useTopCorner, int posBtnResId, int negBtnResId, final OnDlgClickListener dlgClickListener) {
		showCommonDialog(context, R.string.str_prompt, msgResId, R.layout.bt_custom_hdialog, useTopCorner,
				posBtnResId, negBtnResId, dlgClickListener);
	}

	/**
	 * Radio-button list that reports the tapped index. It always pads the top, even without a
	 * title. defaultSelectIndex marks the row that starts checked; a value outside 0..length-1,
	 * such as -1, leaves every row unchecked.
	 */
	public static void showSingleChoiceDialog(Context context, int titleResId, final String[] items,
											  int defaultSelectIndex, boolean useTopCorner, final OnDlgListItemClickListener dlgListItemClickListener) {
		if (sIsShowing || items == null || items.length == 0) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		boolean needToScroll = isScaled(context, items.length);
		View dialogView = inflater.inflate(R.layout.bt_custom_list_dialog,
				null);
		int listTopMargin = context.getResources().getDimensionPixelSize(R.dimen.bt_dialog_list_padding);
		if (needToScroll) {
			dialogView.setPadding(0, listTopMargin, 0, listTopMargin);
		} else {
			dialogView.setPadding(0, listTopMargin, 0, 0);
		}
		final ListView listView = setupListDlgWithResId(dialogView, titleResId, true, context);
		final Dialog dialog = create(context, useTopCorner, dialogView,
				needToScroll);
		if (dialog == null || listView == null) {
			return;
		}
		// No divider between rows, unlike the plain list dialogs, which use 1px.
		listView.setDividerHeight(0);

		final SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(items,
				inflater, defaultSelectIndex);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
									long arg3) {
				dialog.dismiss();
				sIsShowing = false;
				// The adapter records the new selection before the index is reported. The dialog
				// has already been dismissed at this point.
				singleChoiceAdapter.setSelectedIndex(index);
				singleChoiceAdapter.notifyDataSetChanged();
				if (null != dlgListItemClickListener) {
					dlgListItemClickListener.onListItemClick(index);
				}
			}
		});

		listView.setAdapter(singleChoiceAdapter);

		dialog.show();
		mDialogWeakReference = new WeakReference<Dialog>(dialog);
		sIsShowing = true;
	}

	/**
	 * Share result prompt using a default-themed Dialog 90% of the screen wide. When backToBCamera
	 * is true, tv_back gets the back-to-camera label. A tv_remind tap reports onPositiveClick and
	 * a tv_back tap reports onNegativeClick.
	 */
	@SuppressLint("InflateParams")
	public static void showShareSucceedDialog(Context context,boolean backToBCamera, final OnDlgClickListener dlgClickListener) {
		if(sIsShowing){
			return ;
		}
		LayoutInflater inflater = LayoutInflater.from(context) ;
		View dialogView = inflater.inflate(R.layout.share_dialog, null) ;
		TextView positive_btn = (TextView)dialogView.findViewById(R.id.tv_back) ;
		TextView negative_btn = (TextView)dialogView.findViewById(R.id.tv_remind) ;
		if(backToBCamera){
			positive_btn.setText(R.string.str_back_to_bcamera);
		}
		final Dialog dialog = new Dialog(context) ;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		Window window = dialog.getWindow() ;
		if (null != window) {
			int width = (int) (displayMetrics.widthPixels * 0.90f);
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
					width, height);
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawable(new ColorDrawable(
					0x00FFFFFF));
			window.setContentView(dialogView, lParams);
		}
		// Cancel, dismiss and the back key each clear the guard. The key listener returns false,
		// so the normal back handling still runs after it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				sIsShowing = false;
				dialog.dismiss() ;
			}
		}) ;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				sIsShowing = false;
				dialog.dismiss() ;
			}

		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					sIsShowing = false;
					dialog.dismiss() ;
				}
				return false;
			}

		}) ;
		dialog.show();
		mDialogWeakReference = new WeakReference<Dialog>(dialog);
		sIsShowing = true;

		// Button listeners are attached after show(). Each one forwards to the callback before
		// clearing the flag and dismissing.
		negative_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(dlgClickListener != null){
					dlgClickListener.onPositiveClick() ;
				}
				sIsShowing = false;
				dialog.dismiss() ;
			}

		}) ;
		positive_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(dlgClickListener != null){
					dlgClickListener.onNegativeClick() ;
				}
				sIsShowing = false;
				dialog.dismiss() ;
			}

		}) ;
	}

	public interface OnDlgClickListener {
		public void onNegativeClick() ;
		public void onPositiveClick() ;
	}

	public interface OnDlgListItemClickListener {
		public void onListItemClick(int index) ;
	}

	public interface OnDlgListItemClickListenerV2 {
		public void onListItemClickWithType(int index) ;
	}

	public interface OnDlgDatePickerListener {
		public void onDateSeted(DatePicker view, int year, int monthOfYear, int dayOfMonth) ;
	}

	public interface OnDlgTimePickerListener {
		public void onTimeSeted(TimePicker view, int hourOfDay, int minute) ;
	}

	public interface OnDlgMultiChoiceClickListener{
		public void onClick(int which,boolean isChecked);
	}

	public interface OnTaskClickListener {
		public void onMoreInfoClick(String title);
		public void onResetClick();
		public void onCloseClick();
		public void onPunchClick();
	}


	/**
	 * 复制亲友信息提示框
	 */
	public static void showCopyRelativeInfoListDialog(final Context activity, final List<RelativeInfo> relatives,
													  final OnDlgClickListener clickListener, final OnDialogLogListener dlgLogListener,
													  final View.OnClickListener confirmOnClicked){
		// Not shown while another dialog is flagged or when relatives is null or empty, so
		// relatives.get(0) below is always in range.
		if(sIsShowing){
			return;
		}

		if(relatives == null || relatives.size() == 0){
			return;
		}
		final Dialog dialog = new Dialog(activity);
		// Back does not cancel this dialog. The key listener below dismisses it on back instead.
		dialog.setCancelable(false);
		Window window = dialog.getWindow() ;
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = LayoutInflater.from(activity) ;
		final View dialogView = inflater.inflate(R.layout.dialog_new_baby_copy_relative, null);
		if (null != window) {
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawable(new ColorDrawable(
					0x00FFFFFF));
			window.setContentView(dialogView, lParams);
		}

		TextView tvContent =  (TextView) dialogView.findViewById(R.id.tv_msg);
		TextView tvConfirm =  (TextView) dialogView.findViewById(R.id.tv_confirm);
		ImageView ivCancel =  (ImageView) dialogView.findViewById(R.id.iv_close);

		tvConfirm.setText(activity.getResources().getString(R.string.str_babyinfo_copy_relative_btn_detail));
		String relativeStr;

		// More than one relative uses the plural wording. For one relative, the gender is compared
		// with a code stored as a string resource; a match picks the male wording, and anything
		// else, including a null entry, picks the female wording.
		if(relatives.size() > 1){
			relativeStr = activity.getResources().getString(R.string.str_babyinfo_copy_relative_dialog_content_they);
		}else{
			if(relatives.get(0) != null && activity.getResources().getString(R.string.str_babyinfo_copy_relative_code_male).equals(relatives.get(0).getGender())){
				relativeStr = activity.getResources().getString(R.string.str_babyinfo_copy_relative_dialog_content_male);
			}else{
				relativeStr = activity.getResources().getString(R.string.str_babyinfo_copy_relative_dialog_content_female);
			}
		}

		// The baby is looked up by the first relative's bid. If that relative or its bid is null,
		// an empty name goes into the message.
		Long bid = relatives.get(0) != null ? relatives.get(0).getBid() : null;
		String bName = bid != null ? BTEngine.singleton().getBabyMgr().getBaby(bid).getNickName():
				"";
		tvContent.setText(activity.getResources().getString(R.string.str_babyinfo_copy_relative_dialog_content, relativeStr, bName));



		// The relatives are given to the view only once it is showing, and only if the inflated
		// root is a NewBabyCopyRelativeDialogView.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				View view = dialogView;
				if(view instanceof NewBabyCopyRelativeDialogView){
					((NewBabyCopyRelativeDialogView)dialogView).setRelativeInfos(relatives);
				}
			}
		});


		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				sIsShowing = false;
				dialog.dismiss();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					sIsShowing = false;
					dialog.dismiss();
				}
				return false;
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				sIsShowing = false;
			}
		});
		dialog.show();
		mDialogWeakReference = new WeakReference<Dialog>(dialog);
		sIsShowing = true;
		// A tap anywhere on the dialog body reports onPositiveClick, then clears the flag and
		// dismisses.
		dialogView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onPositiveClick();
				}
				sIsShowing = false;
				dialog.dismiss();
			}
		});

		// The close icon dismisses first, then calls confirmOnClicked with the tapped view.
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sIsShowing = false;
				dialog.dismiss();
				if(confirmOnClicked != null){
					confirmOnClicked.onClick(view);
				}
			}
		});
	}

	public interface OnDialogLogListener{
		void onLog(String logStr);
	}

	/**
	 * Confirm/cancel prompt with string resources for the text. Only confirm is forwarded; cancel
	 * just closes the dialog.
	 */
	public static void showPhotoQualityChangedDlg(Context context, String message,
												  final OnQualityPhotoChangedListener qualityChangedListener) {
		showCommonDialog(context, context.getResources().getString(R.string.str_prompt), message, R.layout.bt_custom_hdialog,
				true, context.getResources().getString(R.string.str_confirm),
				context.getResources().getString(R.string.str_cancel), new OnDlgClickListener() {

					@Override
					public void onPositiveClick() {
						if (null != qualityChangedListener) {
							qualityChangedListener.onChangedConfirm();
						}
					}

					@Override
					public void onNegativeClick() {
					}
				});
	}

	/**
	 * 显示应用信息弹框
	 * @param context
	 * @param appInfo
	 * @param dismiss
	 */
	public static void showAppInfoDialog(Context context, AppVersionSecretInfo appInfo,
								  final DialogInterface.OnDismissListener dismiss) {
		// Skipped while flagged, for a null context, or for an Activity that is finishing or, on
		// JELLY_BEAN_MR1 and later, destroyed. appInfo is read without a null check.
		if(sIsShowing){
			return ;
		}
		if(null == context){
			return ;
		}
		if(context instanceof Activity){
			Activity activity = (Activity) context;
		    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) || activity.isFinishing()){
				return;
			}
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.dialog_app_info, null, false);
		if(dialogView == null){
		    return;
		}

		TextView appIdView = (TextView) dialogView.findViewById(R.id.tv_appinfo_appid);
		// A missing app id or version code is shown as "unknown". The version name, description
		// and check result are set as given.
		if(appInfo.getAppid() != null){
			appIdView.setText(appInfo.getAppid() + "");
		}else{
			appIdView.setText("unknown");
		}

		TextView versionCodeView = (TextView) dialogView.findViewById(R.id.tv_appinfo_versioncode);
		if(appInfo.getVersionCode() != null){
			versionCodeView.setText(appInfo.getVersionCode() + "");
		}else{
			versionCodeView.setText("unknown");
		}

		TextView versionNameView = (TextView) dialogView.findViewById(R.id.tv_appinfo_versionname);
		versionNameView.setText(appInfo.getVersion());

		TextView updateInfoView = (TextView) dialogView.findViewById(R.id.tv_appinfo_updateinfo);
		updateInfoView.setText(appInfo.getVersionDesc());

		TextView checkResultView = (TextView) dialogView.findViewById(R.id.tv_appinfo_verify);
		checkResultView.setText(appInfo.getCheckResult());


		// The dialog is cancelable and wraps its content. create cannot return null here because
		// dialogView was checked above.
		final Dialog dialog = create(context, true, dialogView, false);
		// Cancelling also ends in a dismiss, so this listener clears the guard on every way of
		// closing and then forwards to the caller.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface di) {
				sIsShowing = false;
				if(null != dismiss){
					dismiss.onDismiss(di);
				}
			}

		});
		dialog.show();
		mDialogWeakReference = new WeakReference<Dialog>(dialog);
		sIsShowing = true;
	}


	/**
	 * The dialog is owned by the passed view. The flag is cleared on any button click.
	 * cancelListener must be non-null, because it is called without a
	 * check.
	 */
	public static void showTimeAuthParnetAdminDialog(AuthorityRequestDialogView view,
													 final OnDlgClickListener clickListener,
													 final DialogInterface.OnCancelListener cancelListener,
													 Relative showRelative){
		if(sIsShowing){
			return;
		}
		// The caller's listener is wrapped so the guard clears after either button's callback.
		view.setDlgOnClickListener(new OnDlgClickListener(){

			@Override
			public void onNegativeClick() {
				if(null != clickListener){
					clickListener.onNegativeClick();
				}
				sIsShowing = false;
			}

			@Override
			public void onPositiveClick() {
				if(null != clickListener){
					clickListener.onPositiveClick();
				}
				sIsShowing = false;
			}

		});

		view.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelListener.onCancel(dialog);
				sIsShowing = false;
			}
		}) ;

		// The relative is wrapped in a RelaListItem.RelaListRelItem before showDialog is called.
		// The flag is set after showDialog, and mDialogWeakReference is not updated.
		view.setInfo(new RelaListItem.RelaListRelItem(0, showRelative));
		view.showDialog();
		sIsShowing = true;

	}

	/**
	 * Caches a single-choice row's radio button and label, so recycled rows skip findViewById.
	 */
	static class ChoiceViewHolder{
		public RadioButton radioButton;
		public TextView titleView;

		private ChoiceViewHolder(){
		}
	}

	/**
	 * Backs showSingleChoiceDialog. selectedIndex decides which row's radio button is checked on
	 * the next getView.
	 */
	static class SingleChoiceAdapter extends BaseAdapter{
		private String[] items;
		private LayoutInflater inflater;
		private int selectedIndex;

		SingleChoiceAdapter(String[] items, LayoutInflater inflater, int selectedIndex){
			this.items = items;
			this.inflater = inflater;
			this.selectedIndex = selectedIndex;
		}

		public void setSelectedIndex(int selectedIndex){
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return null == items ? 0 : items.length;
		}

		@Override
		public Object getItem(int index) {
			if(items == null || index < 0 || index >= items.length){
				return null;
			}
			return items[index];
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * A null or empty item gets no row view. The bottom-row layout is chosen only when a row
		 * is first inflated; a recycled view keeps the layout it was created with.
		 */
		@Override
		public View getView(int index, View view, ViewGroup parent){
			String item = (String) getItem(index);
			if(TextUtils.isEmpty(item)){
				return null;
			}

			if(null == view){
				if(index == getCount() -1){
					view = inflater.inflate(R.layout.bt_custom_single_choice_list_item_bottom,
							parent, false);
				}else{
					view = inflater.inflate(R.layout.bt_custom_single_choice_list_item, parent,
							false);
				}
				ChoiceViewHolder holder = new ChoiceViewHolder();
				holder.radioButton = (RadioButton) view.findViewById(R.id.bt_radio);
				holder.titleView = (TextView) view.findViewById(R.id.title_tv);
				view.setTag(holder);
			}
			ChoiceViewHolder holder = (ChoiceViewHolder) view.getTag();

			if(holder != null){
				holder.titleView.setText(item);
				// Each row is explicitly checked or unchecked, because a recycled view may still
				// carry another row's checked state.
				if(index == selectedIndex){
					holder.radioButton.setChecked(true);
				}else{
					holder.radioButton.setChecked(false);
				}
			}

			return view;
		}

	}

	/**
	 * Backs the index-reporting list dialogs. The last row uses the bottom layout, the first row
	 * uses the top layout only when no title sits above the list, and all other rows use the
	 * middle layout.
	 */
	static class ListAdapter extends BaseAdapter{

		private String[] items;
		private LayoutInflater inflater;
		private boolean hasTitle;

		ListAdapter(String[] items, LayoutInflater inflater,
					boolean hasTitle){
			this.items = items;
			this.inflater = inflater;
			this.hasTitle = hasTitle;
		}

		@Override
		public int getCount() {
			return null == items ? 0 : items.length;
		}

		@Override
		public Object getItem(int index) {
			if(items == null || index < 0 || index >= items.length){
				return null;
			}
			return items[index];
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent){
			String item = (String) getItem(index);
			if(TextUtils.isEmpty(item)){
				return null;
			}

			if(null == view){
				// The bottom case is tested first. In a one-item list without a title, index 0 is
				// also the last row and takes the bottom layout.
				if(index == getCount() -1){
					view = inflater.inflate(R.layout.bt_custom_list_item_bottom,
							parent, false);
				}else if(index == 0 && !hasTitle){
					view = inflater.inflate(R.layout.bt_custom_list_item_top,
							parent, false);
				}else{
					view = inflater.inflate(R.layout.bt_custom_list_item,
							parent, false);
				}
				TextViewHolder holder = new TextViewHolder();
				// The inflated row layout's root is expected to be the TextView itself.
				holder.textView = (TextView) view;
				view.setTag(holder);
			}
			TextViewHolder holder = (TextViewHolder) view.getTag();

			if(holder != null){
				holder.textView.setText(item);
			}

			return view;
		}
	}

	/**
	 * Holds the TextView that is a plain list row's root, stored as that row's tag.
	 */
	static class TextViewHolder{
		public TextView textView;

		private TextViewHolder(){
		}
	}
}
