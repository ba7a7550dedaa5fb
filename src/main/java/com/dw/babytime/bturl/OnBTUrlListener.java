/*
 * Declares one callback that receives a url's parameter map when an activity tip is clicked.
 */
package com.dw.babytime.bturl;

import java.util.Map;

public interface OnBTUrlListener {
    void onActivityTipClick(Map<String, String> urlParams);
}
