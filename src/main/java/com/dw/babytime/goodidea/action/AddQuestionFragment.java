/*
 * A screen for writing a question and publishing it, made of a required title and an optional
 * description, with an emoji panel that feeds either field. Text watchers cap both fields and
 * steer focus from the title to the description when the title gains a newline or a question mark.
 * markCount records whether that move has already happened. publishQuestion validates and
 * normalizes the title, sends it through the quora manager and keeps its request id. The
 * "/quora/question/add" receiver matches that id, then opens a result screen on success or shows
 * an error.
 */
package com.dw.babytime.goodidea.action;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.common.CommonUI;
import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.emoji.SmileyParser;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.goodidea.IdeaContainerActivity;
import com.dw.babytime.util.BTNetWorkUtils;
import com.dw.babytime.util.BTViewUtils;
import com.dw.babytime.util.SoftKeyInputHelper;
import com.dw.babytime.util.Utils;
import com.dw.babytime.views.ExpressionAdapter;
import com.dw.babytime.views.Indicator;
import com.dw.babytime.views.ScrollLayout;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.quora.ContentData;
import com.dw.btime.dto.quora.IQuora;
import com.dw.btime.dto.quora.Question;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AddQuestionFragment extends BaseFragment {

  private TitleBar titleBar;
  private TextView publishButton;

  private EditText titleEdit;
  private EditText desEdit;
  private View titleFrame;
  private ImageView titleCleanButton;

  private LinearLayout addDesLayout;

  private ImageView expressionButton;
  private ImageView keyboardButton;
  private View bottomBar;
  private ScrollLayout expressionScroll;
  private View expressionBar;
  private SoftKeyInputHelper softKeyInputHelper;
  private SmileyParser smileyParser;

  /**
   * True while the emoji panel is the selected input mode; updateExpressionIcons mirrors it in the
   * two toolbar icons.
   */
  private boolean expressionShown;
  /**
   * elapsedRealtime of the last accepted publish tap; a tap within 500 ms of it is ignored.
   */
  private long lastPublishClickTime;
  private long userId;

  private int requestId = 0;
  /**
   * Zero means no publish is in flight. It holds the id from requestAddQuestion until the matching
   * response resets it, and publishQuestion refuses to send while it is non-zero.
   */
  private int publishRequestId = 0;
  private int desMaxLength = 2000;
  /**
   * The title watcher trims input beyond titleMaxLength; publishQuestion needs at least
   * titleMinLength characters after trimming.
   */
  private int titleMaxLength = 100;
  private int titleMinLength = 4;

  /**
   * Counts focus moves into the description. While it is 0, the title watcher may jump focus on a
   * question mark or show the add-description prompt; once it is non-zero, only the newline rule
   * runs.
   */
  private int markCount;

  /**
   * The title is stored under "extra_question_title" and read back in onActivityCreated to prefill
   * the title field.
   */
  public static AddQuestionFragment newInstance(String questionTitle) {
    Bundle bundle = new Bundle();
    bundle.putString("extra_question_title", questionTitle);
    AddQuestionFragment fragment = new AddQuestionFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_idea_ask, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onViewCreated, so titleEdit exists. setText fires the title watcher, which may
    // already move focus. initData runs afterwards and resets markCount to 0 even if the prefill
    // raised it.
    if (getArguments() != null) {
      String questionTitle = getArguments().getString("extra_question_title");
      if (titleEdit != null && !TextUtils.isEmpty(questionTitle)) {
        titleEdit.setText(questionTitle);
        titleEdit.setSelection(titleEdit.getText().length());
      }
    }
    initData();
  }

  private void initViews() {
    titleBar = (TitleBar) findViewById(R.id.title_bar);
    titleBar.setTitle(R.string.add_question_title);
    View cancelBtn = titleBar.setLeftTool(5);
    if (cancelBtn instanceof TextView) {
      TextView tvCancel = (TextView) cancelBtn;
      tvCancel.setTextColor(getResources().getColor(R.color.color_333));
      BTViewUtils.setTitleBarLeftBg(tvCancel);
    }
    titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
      @Override
      public void onCancel(View view) {
        confirmExit();
      }
    });
    publishButton = (TextView) titleBar.setRightTool(2);
    BTViewUtils.setTitleBarRightBg(publishButton);
    publishButton.setText(R.string.publish_question);
    titleBar.setOnNextListener(new TitleBar.OnNextListener() {
      @Override
      public void onNext(View v) {
        // Debounce: a second tap within 500 ms of the last accepted one does nothing.
        if (SystemClock.elapsedRealtime() - lastPublishClickTime <= 500) {
          return;
        }
        lastPublishClickTime = SystemClock.elapsedRealtime();
        // publishQuestion returns true only when a request was actually sent, so the waiting
        // dialog shows only then; the message receiver hides it.
        boolean success = publishQuestion();
        if (success) {
          showBTWaittingDialog(false);
        }
      }
    });
    titleEdit = (EditText) findViewById(R.id.edt_idea_ask_question_title);
    titleEdit.setHintTextColor(getResources().getColor(R.color.color_aaaaaa));
    titleFrame = findViewById(R.id.fl_title);
    desEdit = (EditText) findViewById(R.id.edt_idea_ask_question_des);
    desEdit.setHintTextColor(getResources().getColor(R.color.color_d6d6d6));
    titleCleanButton = (ImageView) findViewById(R.id.img_ask_question_title_clean);
    titleCleanButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing the title makes its watcher see empty text, which hides the clear button; the
        // prompt is hidden here as well.
        if (titleEdit != null) {
          titleEdit.setText("");
          titleEdit.requestFocus();
          if (addDesLayout != null && addDesLayout.getVisibility() == View.VISIBLE) {
            BTViewUtils.setViewGone(addDesLayout);
          }
        }
      }
    });
    addDesLayout = (LinearLayout) findViewById(R.id.btn_add_des);
    addDesLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // hideAddDesLayout re-enables touch focus on the description before it is focused.
        // Focusing it fires the description focus listener, which bumps markCount and appends a
        // question mark to the title.
        hideAddDesLayout();
        if (desEdit != null) {
          desEdit.requestFocus();
          showKeyboardFor(desEdit);
        }
      }

    });

    bottomBar = findViewById(R.id.layout_bottom_bar);
    softKeyInputHelper = new SoftKeyInputHelper(getActivity());
    softKeyInputHelper.attach(false, null);
    expressionButton = (ImageView) findViewById(R.id.expression);
    expressionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The keyboard is hidden first. A what-0 message, whose arg1 defaults to 0, then shows the
        // panel 250 ms later through hideExpressionHandler, so the two do not overlap.
        if (!expressionShown) {
          // 软键盘
          KeyBoardUtils.hideSoftKeyBoard(titleEdit);
          if (hideExpressionHandler != null) {
            Message msg = hideExpressionHandler.obtainMessage(0);
            hideExpressionHandler.sendMessageDelayed(msg, 250);
          }
          expressionShown = true;
          updateExpressionIcons();
        }
      }
    });
    keyboardButton = (ImageView) findViewById(R.id.key_board);
    keyboardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The keyboard opens for the title if it has focus, otherwise for the description. In
        // emoji mode the panel is also hidden and the mode flag and icons flip back.
        if (expressionShown) {
          if (titleEdit.isFocused()) {
            KeyBoardUtils.showSoftKeyBoard(titleEdit);
          } else {
            KeyBoardUtils.showSoftKeyBoard(desEdit);
          }
          setExpressionBarVisible(false);
          expressionShown = false;
          updateExpressionIcons();
        } else {
          if (titleEdit.isFocused()) {
            KeyBoardUtils.showSoftKeyBoard(titleEdit);
          } else {
            KeyBoardUtils.showSoftKeyBoard(desEdit);
          }
        }
      }
    });

    View.OnTouchListener editOnTouchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // On ACTION_DOWN, showKeyboardFor closes the emoji panel. Returning false lets the
        // EditText still handle the touch, for example to place the caret.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          showKeyboardFor(v);
        }
        return false;
      }
    };
    titleEdit.setOnTouchListener(editOnTouchListener);
    desEdit.setOnTouchListener(editOnTouchListener);
    titleEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Smiley spans are reapplied to the live Editable on every change, so typed tokens render
        // as images.
        if (titleEdit != null) {
          SmileyParser.getInstance().addSmileySpans(getContext(),
              titleEdit.getText());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Over the cap, the text from Utils.afterBeyondMaxText replaces the content with spans
        // re-rendered, the caret moves to its end and a tip is shown. setText re-enters this
        // watcher with the shorter text.
        if (s.length() > titleMaxLength) {
          String afterMax = Utils.afterBeyondMaxText(titleEdit.getSelectionStart(), titleMaxLength,
              s.toString());
          titleEdit.setText(SmileyParser.getInstance().addSmileySpans(getContext(), afterMax, false));
          titleEdit.setSelection(afterMax.length());
          CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
        }
        // The clear button shows only for a non-empty title, and an emptied title also hides the
        // add-description prompt.
        if (s.toString().length() > 0) {
          BTViewUtils.setViewVisible(titleCleanButton);
        } else {
          BTViewUtils.setViewInVisible(titleCleanButton);
          hideAddDesLayout();
        }
        // Enter never leaves a line break in the title. Every newline is stripped, for example
        // "How old\n" becomes "How old" with the caret at 7, and focus moves to the description.
        // That focus move then appends the question mark through the description focus listener.
        if (endsWithNewline(s.toString())) {
          markCount ++;
          String removed = removeNewlines(s.toString());
          titleEdit.setText(removed);
          titleEdit.setSelection(removed.length());
          hideAddDesLayout();
          desEdit.requestFocus();
        } else if (markCount == 0) {
          // Only before any focus move: a title ending in a question mark moves focus once to the
          // description. Otherwise the prompt appears while the description is empty and the title
          // is not.
          if (endsWithQuestionMark(s.toString())) {
            if (desEdit != null) {
              if (addDesLayout.getVisibility() == View.VISIBLE) {
                hideAddDesLayout();
              }
              desEdit.requestFocus();
              markCount ++;
            }
          } else if (desEdit != null && TextUtils.isEmpty(desEdit.getText().toString())
              && !TextUtils.isEmpty(s.toString())) {
            // Places the prompt above the emoji bar or at the bottom before showing it.
            adjustAddDesLayout();
          }
        }
      }
    });
    titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The prompt only belongs to the title, so it goes away whenever the title loses focus.
        if (!hasFocus) {
          hideAddDesLayout();
        }
      }
    });
    desEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Each time the description gains focus, markCount rises and the title is made to end in a
        // question mark. For an empty title appendQuestionMark returns null, which the EditText
        // shows as empty text.
        if (hasFocus) {
          markCount ++;
          String editText = titleEdit.getText().toString();
          if (!endsWithQuestionMark(editText)) {
            titleEdit.setText(appendQuestionMark(editText));
          }
        }
      }
    });
    desEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (desEdit != null) {
          SmileyParser.getInstance().addSmileySpans(getContext(), desEdit.getText());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Same over-length handling as the title, with the 2000 cap; it uses the smileyParser
        // field, which initSmiley sets.
        if (s.length() > desMaxLength) {
          String afterMax = Utils.afterBeyondMaxText(desEdit.getSelectionStart(), desMaxLength,
              s.toString());
          desEdit.setText(smileyParser.addSmileySpans(getContext(), afterMax, false));
          desEdit.setSelection(afterMax.length());
          CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
        }
      }
    });
  }

  /**
   * When the emoji bar is visible, the bottom margin is its height plus 1 so the prompt sits above
   * it; otherwise the margin is 0. The cast requires a RelativeLayout parent.
   */
  private void adjustAddDesLayout() {
    if (addDesLayout != null) {
      RelativeLayout.LayoutParams addDesLayoutParam =
          (RelativeLayout.LayoutParams) addDesLayout.getLayoutParams();
      if (expressionBar != null && expressionBar.getVisibility() == View.VISIBLE) {
        int bottomMargin = expressionBar.getHeight();
        if (addDesLayoutParam != null) {
          addDesLayoutParam.bottomMargin = bottomMargin + 1;
          addDesLayout.setLayoutParams(addDesLayoutParam);
        }
      } else {
        if (addDesLayoutParam != null) {
          addDesLayoutParam.bottomMargin = 0;
          addDesLayout.setLayoutParams(addDesLayoutParam);
        }
      }
      BTViewUtils.setViewVisible(addDesLayout);
    }
  }

  private void hideAddDesLayout() {
    // Acts only when the prompt is visible, and restores touch focus on the description when
    // hiding it.
    if (addDesLayout != null && addDesLayout.getVisibility() == View.VISIBLE) {
      BTViewUtils.setViewGone(addDesLayout);
      if (desEdit != null) {
        desEdit.setFocusableInTouchMode(true);
      }
    }
  }

  /**
   * Only the last character is checked; null or empty input gives false.
   */
  private boolean endsWithNewline(String string) {
    if (TextUtils.isEmpty(string)) {
      return false;
    }
    String newlineMark = string.substring(string.length() - 1);
    return TextUtils.equals(newlineMark, "\n");
  }

  /**
   * Removes every '\n' in the string, not just a trailing one; null or empty input gives "".
   */
  private String removeNewlines(String string) {
    if (TextUtils.isEmpty(string)) {
      return "";
    }
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      if (c != '\n') {
        stringBuilder.append(c);
      }
    }
    return stringBuilder.toString();
  }

  /**
   * True when the last character equals either of the two question-mark string resources; null or
   * empty input gives false.
   */
  private boolean endsWithQuestionMark(String string) {
    if (TextUtils.isEmpty(string)) {
      return false;
    }
    String questionMark = string.substring(string.length() - 1);
    if (TextUtils
        .equals(questionMark, getResources().getString(R.string.idea_english_question_mark)) ||
        TextUtils.equals(questionMark, getResources()
            .getString(R.string.idea_chinese_question_mark))) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns null for null or empty input; otherwise it appends the idea_chinese_question_mark
   * resource.
   */
  private String appendQuestionMark(String str) {
    String strWithMark = null;
    if (!TextUtils.isEmpty(str)) {
      strWithMark = str + getContext().getResources().getString(R.string.idea_chinese_question_mark);
    }
    return strWithMark;
  }

  /**
   * initSmiley sets expressionBar and smileyParser, so the margin logic and the description
   * watcher depend on it having run.
   */
  private void initData() {
    expressionShown = false;
    markCount = 0;
    updateExpressionIcons();
    initSmiley();
    userId = BTEngine.singleton().getUserMgr().getUID();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // A request is cancelled only when requestId is non-zero.
    if (requestId != 0) {
      BTEngine.singleton().getIdeaMgr().cancelRequest(requestId);
    }
  }

  @Override
  public boolean onBackPressed() {
    // Back follows the same path as the cancel button, including the discard confirmation.
    confirmExit();
    return true;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // On ACTION_DOWN outside both fields, the bottom bar, the emoji bar and the title bar, the
    // description takes focus and the keyboard opens, unless the add-description prompt is
    // showing. The event always continues to super.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      if (!BTViewUtils.isTouchInView(ev, desEdit)
          && !BTViewUtils.isTouchInView(ev, bottomBar)
          && !BTViewUtils.isTouchInView(ev, expressionBar)
          && !BTViewUtils.isTouchInView(ev, titleEdit)
          && !BTViewUtils.isTouchInView(ev, titleBar)) {
        if (addDesLayout != null) {
          if (addDesLayout.getVisibility() != View.VISIBLE) {
            desEdit.requestFocus();
            showKeyboardFor(desEdit);
          }
        }
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onRegisterMessageReceiver() {
    super.onRegisterMessageReceiver();
    registerMessageReceiver("/quora/question/add", new BTMessageLooper.OnMessageListener() {
      @Override
      public void onMessage(Message msg) {
        // The waiting dialog is hidden for any message on this path, before the id check.
        hideBTWaittingDialog();
        Bundle bundle = msg.getData();
        int reqId = bundle.getInt("requestId", 0);
        if (reqId == 0) {
          return;
        }
        // A message with id 0 or an id other than the pending publish is ignored. The id is
        // cleared before handling, so a failed publish can be retried.
        if (reqId == publishRequestId) {
          publishRequestId = 0;
          if (isMessageOK(msg)) {
            Intent intent =
                IdeaContainerActivity.buildIntentToAddQuestionResult(getContext());
            startActivity(intent);
            finish();
          } else {
            // Network failures are shown from the code in arg1; other failures are shown from the
            // text getErrorInfo extracts.
            if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
              CommonUI.showError(getContext(), msg.arg1);
            } else {
              CommonUI.showError(getContext(), getErrorInfo(msg));
            }
          }
        }
      }
    });
  }


  private void showTitleTooShortDialog() {
    // Checks the untrimmed title length. When it is below titleMinLength, an OK-only dialog
    // appears and the keyboard is hidden for both fields.
    if (titleEdit != null && titleEdit.getEditableText() != null
        && titleEdit.getEditableText().toString().length() < titleMinLength) {
      BTDialogV2.showCommonDialog(getContext(), getString(R.string.str_prompt),
          getString(R.string.str_title_too_short), R.layout.bt_custom_hdialog, false,
          getResources().getString(R.string.str_ok), null,
          new BTDialogV2.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }
          });
      KeyBoardUtils.hideSoftKeyBoard(getContext(), titleEdit);
      KeyBoardUtils.hideSoftKeyBoard(getContext(), desEdit);
    }
  }

  private void confirmExit() {
    // If either field has any text, exit waits for confirmation and only the positive button
    // finishes. With both fields empty it finishes at once. The keyboard is hidden on both paths.
    if ((titleEdit != null && titleEdit.getEditableText() != null
            && titleEdit.getEditableText().toString().length() > 0)
            || (desEdit != null && desEdit.getEditableText() != null
            && desEdit.getEditableText().toString().length() > 0)) {
      KeyBoardUtils.hideSoftKeyBoard(getContext(), titleEdit);
      KeyBoardUtils.hideSoftKeyBoard(getContext(), desEdit);
      BTDialogV2.showCommonDialog(getContext(), getString(R.string.str_prompt),
              getString(R.string.idea_have_content_cancel),
              R.layout.bt_custom_hdialog, true,
              getResources().getString(R.string.str_ok),
              getResources().getString(R.string.str_cancel),
              new BTDialogV2.OnDlgClickListener() {
                @Override
                public void onPositiveClick() {
                  finish();
                }

                @Override
                public void onNegativeClick() {

                }
              });
    } else {
      KeyBoardUtils.hideSoftKeyBoard(getContext(), titleEdit);
      KeyBoardUtils.hideSoftKeyBoard(getContext(), desEdit);
      finish();
    }
  }

  private boolean publishQuestion() {
    // A second publish while one is pending shows a tip instead of sending.
    if (publishRequestId != 0) {
      CommonUI.showTipInfo(getContext(), R.string.question_is_publishing);
      return false;
    }
    String title = null;
    if (titleEdit != null && titleEdit.getEditableText() != null) {
      title = titleEdit.getEditableText().toString().trim();
    }
    // Example: "  why sleep " trims to "why sleep" (9 ≥ 4), gets the question mark resource
    // appended and becomes "Why sleep" plus that mark. A trimmed title under 4 characters leads to
    // showTitleTooShortDialog instead.
    if ((!TextUtils.isEmpty(title)) && title.length() >= titleMinLength) {
      if (!endsWithQuestionMark(title)) {
        title = appendQuestionMark(title);
      }
      // Upper-cases only the first character; a title starting with a non-letter stays as it was.
      title = title.substring(0, 1).toUpperCase() + title.substring(1);
      String des = null;
      if (desEdit != null && desEdit.getEditableText() != null) {
        des = desEdit.getEditableText().toString();
      }
      Question question = new Question();
      question.setTitle(title);
      // The uid is read from the user manager at publish time rather than from the userId field.
      question.setUid(BTEngine.singleton().getUserMgr().getUID());
      // The description becomes a single TEXT ContentData entry, and only when it is non-empty.
      if (!TextUtils.isEmpty(des)) {
        List<ContentData> questionData = new ArrayList<>();
        ContentData contentData = new ContentData();
        contentData.setType(IQuora.ContentDataType.TEXT);
        contentData.setData(des);
        questionData.add(contentData);
        question.setQuestionDataList(questionData);
      }
      publishRequestId = BTEngine.singleton().getQuoraMgr().requestAddQuestion(question);
      return true;
    } else {
      showTitleTooShortDialog();
      return false;
    }
  }

  private void updateExpressionIcons() {
    // The emoji icon shows as selected in emoji mode; otherwise the keyboard icon does.
    if (expressionButton != null && keyboardButton != null) {
      if (expressionShown) {
        expressionButton.setImageResource(R.drawable.ic_community_emoji_sel);
        keyboardButton.setImageResource(R.drawable.ic_community_key_board);
      } else {
        expressionButton.setImageResource(R.drawable.ic_community_emoji);
        keyboardButton.setImageResource(R.drawable.ic_community_key_board_sel);
      }
    }
  }

  protected void initSmiley() {
    smileyParser = SmileyParser.getInstance();

    expressionBar = findViewById(R.id.expression_bar);
    final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);

    ImageView divider = (ImageView) expressionBar.findViewById(R.id.divider);
    divider.setVisibility(View.INVISIBLE);

    expressionScroll = (ScrollLayout) findViewById(R.id.sv_expression);

    // 31 smileys per page
    int page = (int) Math.ceil((double) SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length
        / 31.0);
    // One grid per page of 31 smileys, page = ceil(length / 31). For example, 100 ids give 4
    // pages, the last holding 7. Each adapter receives the full array plus its page index.
    for (int pageIndex = 0; pageIndex < page; pageIndex++) {
      GridView expView = (GridView) LayoutInflater.from(getContext())
          .inflate(R.layout.expression_grid, null);
      ExpressionAdapter adapter =
          new ExpressionAdapter(getContext(), SmileyParser.DEFAULT_SMILEY_RES_IDS_V2, pageIndex);
      expView.setAdapter(adapter);
      expView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
          // The smiley goes into whichever field has focus, or nowhere if neither does. Both calls
          // pass desMaxLength as the cap.
          if (titleEdit != null && titleEdit.isFocused()) {
            insertSmiley(titleEdit, parent, view, position, id, desMaxLength);
          } else if (desEdit != null && desEdit.isFocused()) {
            insertSmiley(desEdit, parent, view, position, id, desMaxLength);
         }
        }
      });

      expressionScroll.addView(expView);
    }
    // The scroll layout and the indicator get the same page count, and page changes keep the
    // indicator's focused dot in step.
    expressionScroll.setPageCount(page);
    indicator
        .setPageCount(page, R.drawable.page_exp_indicator_focused,
            R.drawable.page_exp_indicator_unfocused,
            getResources().getDimensionPixelSize(R.dimen.indicator_left_margin));
    expressionScroll.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
      @Override
      public void onPageSelected(int index) {
        indicator.setCurrentPage(index, R.drawable.page_exp_indicator_focused,
              R.drawable.page_exp_indicator_unfocused);
      }
    });
  }

  private void setExpressionBarVisible(boolean visible) {
    if (expressionBar != null) {
      if (visible) {
        // Showing the panel hides the keyboard first. Visibility changes only when it differs, so
        // repeated calls do nothing.
        if (expressionBar.getVisibility() == View.INVISIBLE || expressionBar.getVisibility() == View.GONE) {
          // 先隐藏软键盘
          KeyBoardUtils.hideSoftKeyBoard(titleEdit);
          expressionBar.setVisibility(View.VISIBLE);
        }
      } else {
        if (expressionBar.getVisibility() == View.VISIBLE) {
          expressionBar.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Created with the looper of the thread that constructs the fragment. A message with arg1 0
   * shows the emoji bar.
   */
  private Handler hideExpressionHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg.arg1 == 0) {
          setExpressionBarVisible(true);
        }
      }
    };

  protected String getImgString(int drawableId) {
    // Pads the index to three digits inside "[img…]": 5 gives "[img005]", 42 gives "[img042]" and
    // 123 gives "[img123]". Negative values or values of 1000 or more give "". getImgString(0)
    // therefore has length 8.
    if (drawableId >= 0 && drawableId < 10) {
      return "[img00" + drawableId + "]";
    } else if (drawableId >= 10 && drawableId < 100) {
      return "[img0" + drawableId + "]";
    } else if (drawableId >= 100 && drawableId < 1000) {
      return "[img" + drawableId + "]";
    }
    return "";
  }

  private void insertSmiley(EditText editText, AdapterView<?> parent, View view, int position, long id, int maxLength) {
    if (editText == null) {
      return;
    }
    int curIdx = expressionScroll.getCurScreen();
    
    String text;
    int outSelStart;
    
    // The delete cell removes text before the caret. The edits go straight to the Editable, and
    // the field is then re-rendered below.
    if (SmileyParser.isDelete(position, curIdx, expressionScroll.getPageCount())) {
      text = editText.getText().toString();
      if (TextUtils.isEmpty(text)) {
        return;
      } else {
          outSelStart =  editText.getSelectionStart();
          int imgStrLength = getImgString(0).length();
          // Nothing can be deleted before the first character.
          if (outSelStart == 0) {
              return;
          } else if (outSelStart == 1) {
               // With the caret at 1, the new text drops the first character and the caret moves
               // to 0.
               int index = outSelStart;
               text = text.substring(index, text.length());
               outSelStart--;
          } else if (outSelStart > 1 && outSelStart < imgStrLength) {
              // Between 2 and 7 characters there is no room for a full token.
              // Utils.checkExpression gives how many characters to remove, and a result of 0 or
              // less removes just one.
              int index = outSelStart;
              int checkCount = Utils.checkExpression(index, text);
              if (checkCount <= 0) {
                  index = outSelStart - 1;
                  text = editText.getEditableText().delete(index, outSelStart).toString();
                  outSelStart = index;
              } else {
                  index = outSelStart - checkCount;
                  text = editText.getEditableText().delete(index, outSelStart).toString();
                  outSelStart = index;
              }
          } else if (outSelStart >= imgStrLength) {
              // Looks at the 8 characters before the caret. For "hi[img012]" with the caret at 10,
              // the slice is "[img012]", so the whole token goes and the caret moves to 2. Any
              // other slice falls back to checkExpression.
              int index = outSelStart - imgStrLength;
              String result = text.substring(index, outSelStart);
              if (TextUtils.isEmpty(result) || !result.startsWith("[img") || !result.endsWith("]")) {
                  // 开始判断是否有表情
                  int checkCount = Utils.checkExpression(outSelStart, text);
                  if (checkCount <= 0) {
                      index = outSelStart - 1;
                      text = editText.getEditableText().delete(index, outSelStart).toString();
                      outSelStart = index;
                  } else {
                      index = outSelStart - checkCount;
                      text = editText.getEditableText().delete(index, outSelStart).toString();
                      outSelStart = index;
                  }
              } else {
                  text = editText.getEditableText().delete(index, outSelStart).toString();
                  outSelStart = index;
              }
          }
      }
    } else {
      // add smiley
      outSelStart = editText.getSelectionStart();
      // Insertion path. The index is page × 31 + position, and a caret plus key length that would
      // reach maxLength shows a tip instead. For example, caret 1995 with an 8-character key gives
      // 2003 ≥ 2000.
      int drawableId = getSmileyIndex(curIdx, position);
      String key = smileyParser.getText(drawableId).toString();
      int keyLength = TextUtils.isEmpty(key) ? 0 : key.length();
      if (outSelStart + keyLength >= maxLength) {
        CommonUI.showTipInfo(getContext(), R.string.str_comment_text_count_limit);
        return;
      }
      text = editText.getText().toString();
      // A caret of -1 or at the end appends the key; otherwise the key is spliced in at the caret.
      if (outSelStart < 0 || outSelStart == text.length()) {
        text = text + key;
      } else {
        text = text.substring(0, outSelStart) + key + text.substring(outSelStart, text.length());
      }
      if (TextUtils.isEmpty(text))
        return;
      outSelStart += key.length();
    }
    
    // Reads mMax from the first LengthFilter by reflection and abandons the edit if the new caret
    // would pass it. If the reflection fails, this check is skipped.
    InputFilter[] filters = editText.getFilters();
    if (filters != null) {
      for (InputFilter filter : filters) {
        if (filter instanceof InputFilter.LengthFilter) {
          InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) filter;
          Class<? extends InputFilter.LengthFilter> cls = lengthFilter.getClass();
          try {
            Field field = cls.getDeclaredField("mMax");
            field.setAccessible(true);
            int max = field.getInt(lengthFilter);
            if (outSelStart > max) {
              return;
            }
          } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
          }
          break;
        }
      }
    }

    // The whole text is re-rendered with spans. An empty result clears the field; otherwise the
    // caret is restored, with 0 used for a negative value.
    CharSequence renderedText = smileyParser.addSmileySpans(getContext(), text, false);
    if (renderedText == null || TextUtils.isEmpty(renderedText.toString())) {
      editText.setText("");
    } else {
      try {
        editText.setText(renderedText);
        editText.requestFocus();
        if (outSelStart >= 0) {
          editText.setSelection(outSelStart);
        } else {
          editText.setSelection(0);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Opening the keyboard always closes the emoji panel and puts the mode flag and icons back to
   * keyboard.
   */
  private void showKeyboardFor(View view) {
      setExpressionBarVisible(false);
      KeyBoardUtils.showSoftKeyBoard(view);
      expressionShown = false;
      updateExpressionIcons();
  }
  
  /**
   * Converts a page and cell to an index into the smiley array: page 2, cell 5 gives 67.
   */
  private int getSmileyIndex(int idx, int position) {
    return idx * 31 + position;
  }

}
