/*
 * Displays a fixed result layout with no state and no arguments; its back button and its
 * acknowledgment button both call finish to close the screen.
 */
package com.dw.babytime.goodidea.action;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;

public class AddQuestionResultFragment extends BaseFragment {
    public static AddQuestionResultFragment newInstance() {
        Bundle args = new Bundle();
        AddQuestionResultFragment fragment = new AddQuestionResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_question_result, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Both views are used without null checks, so the layout must contain btn_back and
        // btn_idea_ask_question_i_know or a NullPointerException follows.
        View backBtn = v.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View iknow = v.findViewById(R.id.btn_idea_ask_question_i_know);
        iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
