/*
 * Collects a four-character code through one EditText and copies each character into its own digit
 * TextView. Each digit view has a cursor ImageView whose AnimationDrawable background plays while
 * it marks the next slot to fill. Every text change goes from the TextWatcher into
 * setText(Editable), which blanks the trailing digit views, writes each character into its slot
 * and calls setStep with the length plus one to move the highlight and the running cursor. The
 * animDrawable field holds whichever cursor animation is running, so the next step can stop it
 * before starting another. When exactly four characters are present, the keyboard is hidden and
 * the listener receives the code.
 */
package com.dw.babytime.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.babytime.R;
import com.dw.core.utils.KeyBoardUtils;

public class CodeInputView extends RelativeLayout{

    /**
     * Receives the actual keystrokes; the four digit views only display what it holds.
     */
    private EditText     codeEdit;
    private TextView     firstDigitView;
    private TextView     secondDigitView;
    private TextView     thirdDigitView;
    private TextView     fourthDigitView;
    private ImageView    firstCursorView;
    private ImageView    secondCursorView;
    private ImageView    thirdCursorView;
    private ImageView    fourthCursorView;
    /**
     * Cursor animation last started by setStep; steps 2 to 5 stop it before switching, and
     * clearAnimDrawable drops it.
     */
    private AnimationDrawable animDrawable;
    private OnCodeInputListener codeInputListener;

    public CodeInputView(Context context) {
        super(context);
    }

    public CodeInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child lookups need the inflated children, so all wiring happens here and not in the
     * constructors; the layout must provide ids edit, tv1 to tv4 and iv1 to iv4.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        codeEdit = (EditText) findViewById(R.id.edit);
        firstDigitView = (TextView) findViewById(R.id.tv1);
        secondDigitView = (TextView) findViewById(R.id.tv2);
        thirdDigitView = (TextView) findViewById(R.id.tv3);
        fourthDigitView = (TextView) findViewById(R.id.tv4);
        firstCursorView = (ImageView) findViewById(R.id.iv1);
        secondCursorView = (ImageView) findViewById(R.id.iv2);
        thirdCursorView = (ImageView) findViewById(R.id.iv3);
        fourthCursorView = (ImageView) findViewById(R.id.iv4);
        // onCreateActionMode returns false, so no selection action mode starts; together with
        // long-click and text selection being turned off below, the text changes only through
        // typing and deleting.
        codeEdit.setCustomSelectionActionModeCallback(
                new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode actionMode) {
                    }
                });
        codeEdit.setLongClickable(false);
        codeEdit.setTextIsSelectable(false);
        // Only afterTextChanged does work: it redraws every slot from the whole text on each
        // change, so deleting is handled the same way as typing.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setText(editable);
            }
        });
        // setStep(1) runs before any other step so that animDrawable is assigned before steps 2 to
        // 5 stop it.
        setStep(1);
        codeEdit.requestFocus();
        // Setting empty text fires the watcher, which draws the empty state again through
        // setText(Editable).
        codeEdit.setText("");
        codeEdit.setFocusable(true);
        KeyBoardUtils.showSoftKeyBoard(codeEdit);
    }

    /**
     * Example: typing "27" gives inputLen 2; setText(2) blanks slots three and four, setDigit
     * writes '2' and '7' into slots one and two, and setStep(3) enables three slot backgrounds
     * with the cursor animating in slot three.
     */
    private void setText(Editable text) {
        // Null or empty text returns to the first-slot state with all four digit views blank.
        if (text == null || text.length() <= 0) {
            setStep(1);
            setText(0);
            return;
        }
        String input = text.toString();
        int inputLen = input.length();
        // Trailing slots are blanked first so a deleted character disappears; for four or more
        // characters setText(int) falls to its default and blanks all four, which the loop then
        // refills.
        setText(inputLen);
        // setDigit ignores indexes above 3, so at most the first four characters are shown.
        for (int i = 0; i < input.length(); i++) {
            setDigit(i, input.charAt(i));
        }
        // Length 4 gives step 5, which enables all slots and hides every cursor; a longer text
        // gives a step above 5, which draws the first-slot state.
        setStep(inputLen + 1);
        // The listener fires only at exactly four characters, after the keyboard is hidden, and
        // gets the text read again from the EditText.
        if (inputLen == 4) {
            KeyBoardUtils.hideSoftKeyBoard(codeEdit);
            if (codeInputListener != null && codeEdit != null && codeEdit.getText() != null){
                codeInputListener.onCodeInputEnd(codeEdit.getText().toString());
            }
        }
    }

    /**
     * Maps a zero-based position to its digit view; any other index changes nothing.
     */
    private void setDigit(int index, char c) {
        switch (index) {
            case 0:
                firstDigitView.setText(String.valueOf(c));
                break;
            case 1:
                secondDigitView.setText(String.valueOf(c));
                break;
            case 2:
                thirdDigitView.setText(String.valueOf(c));
                break;
            case 3:
                fourthDigitView.setText(String.valueOf(c));
                break;
        }
    }

    /**
     * The argument is the number of characters kept: 0 blanks all four views and 3 blanks only the
     * fourth. Any value outside 0 to 3, including 4, blanks all four.
     */
    private void setText(int step) {
        switch (step) {
            case 0:
                firstDigitView.setText("");
                secondDigitView.setText("");
                thirdDigitView.setText("");
                fourthDigitView.setText("");
                break;
            case 1:
                secondDigitView.setText("");
                thirdDigitView.setText("");
                fourthDigitView.setText("");
                break;
            case 2:
                thirdDigitView.setText("");
                fourthDigitView.setText("");
                break;
            case 3:
                fourthDigitView.setText("");
                break;
            default:
                firstDigitView.setText("");
                secondDigitView.setText("");
                thirdDigitView.setText("");
                fourthDigitView.setText("");
                break;
        }
    }


    /**
     * Step n means n-1 characters are entered: slots 1 to n (at most four) get the enabled
     * background and the rest the disabled one, and only slot n's cursor is visible with its
     * animation running. Step 5 hides every cursor and stops the animation; any value outside 1 to
     * 5 draws the step 1 state.
     */
    private void setStep(int step) {
        switch (step) {
            case 1:
                firstDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                secondDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_disable);
                thirdDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_disable);
                fourthDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_disable);
                firstCursorView.setVisibility(VISIBLE);
                secondCursorView.setVisibility(GONE);
                thirdCursorView.setVisibility(GONE);
                fourthCursorView.setVisibility(GONE);

                // The cast needs each cursor ImageView's background to be an AnimationDrawable;
                // step 1 starts the first cursor without stopping the previous drawable.
                animDrawable = (AnimationDrawable) firstCursorView.getBackground();
                animDrawable.start();
                break;
            case 2:
                firstDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                secondDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                thirdDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_disable);
                fourthDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_disable);
                firstCursorView.setVisibility(GONE);
                secondCursorView.setVisibility(VISIBLE);
                thirdCursorView.setVisibility(GONE);
                fourthCursorView.setVisibility(GONE);
                // Stopping the previous slot's animation before reassigning animDrawable keeps
                // only one cursor animating at a time.
                animDrawable.stop();

                animDrawable = (AnimationDrawable) secondCursorView.getBackground();
                animDrawable.start();
                break;
            case 3:
                firstDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                secondDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                thirdDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                fourthDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_disable);
                firstCursorView.setVisibility(GONE);
                secondCursorView.setVisibility(GONE);
                thirdCursorView.setVisibility(VISIBLE);
                fourthCursorView.setVisibility(GONE);
                animDrawable.stop();

                animDrawable = (AnimationDrawable) thirdCursorView.getBackground();
                animDrawable.start();
                break;
            case 4:
                firstDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                secondDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                thirdDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                fourthDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                firstCursorView.setVisibility(GONE);
                secondCursorView.setVisibility(GONE);
                thirdCursorView.setVisibility(GONE);
                fourthCursorView.setVisibility(VISIBLE);
                animDrawable.stop();

                animDrawable = (AnimationDrawable) fourthCursorView.getBackground();
                animDrawable.start();
                break;
            case 5:
                firstDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                secondDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                thirdDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                fourthDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                firstCursorView.setVisibility(GONE);
                secondCursorView.setVisibility(GONE);
                thirdCursorView.setVisibility(GONE);
                fourthCursorView.setVisibility(GONE);
                // animDrawable keeps the stopped drawable, so a following step can still call stop
                // on it.
                animDrawable.stop();
                break;
            default:
                firstDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_enable);
                secondDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_disable);
                thirdDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_disable);
                fourthDigitView
                        .setBackgroundResource(R.drawable.bg_vertify_code_edt_disable);
                firstCursorView.setVisibility(VISIBLE);
                secondCursorView.setVisibility(GONE);
                thirdCursorView.setVisibility(GONE);
                fourthCursorView.setVisibility(GONE);
                animDrawable = (AnimationDrawable) firstCursorView.getBackground();
                animDrawable.start();
                break;
        }
    }

    /**
     * Restores the empty state directly; clearing the EditText then fires the watcher, which
     * applies the same reset again.
     */
    public void resetInputStatus() {
        setStep(1);
        setText(0);
        if (codeEdit != null) {
            codeEdit.setText("");
        }
    }

    /**
     * Detaches the running cursor animation's callback and forgets it; afterwards setStep(1) must
     * run before steps 2 to 5, because those stop animDrawable directly.
     */
    public void clearAnimDrawable(){
        if(animDrawable != null){
            animDrawable.setCallback(null);
            animDrawable = null;
        }
    }

    public void setCodeInputListener(OnCodeInputListener listener){
        this.codeInputListener = listener;
    }

    public void hideSoftKeyBoard(){
        KeyBoardUtils.hideSoftKeyBoard(codeEdit);
    }

    public void showSoftKeyBoard(){
        KeyBoardUtils.showSoftKeyBoard(codeEdit);
    }

    /**
     * Called with the full text once the code reaches exactly four characters.
     */
    public interface  OnCodeInputListener {
        void onCodeInputEnd(String inputCode);
    }
}
