/*
 * Receives the three taps an IdeaItemHolder forwards (the answer area, the add-answer button and
 * the rest of the row), each with its ids and tracking data.
 */
package com.dw.babytime.goodidea;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.quora.QuestionData;

import java.util.List;

public interface OnParentingIdeaListener {
    void onAnswerClick(long qid, String answer, String logTrackInfo, List<AdTrackApi> trackApiList);
    void onAddAnswerClick(QuestionData questionData, long qid, String title, String logTrackInfo);
    void onQuestionTitleClick(long qid, String answer, String logTrackInfo, List<AdTrackApi> trackApiList);
}
