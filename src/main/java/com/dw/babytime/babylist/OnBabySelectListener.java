/*
 * Callback invoked with a baby id, an int and a boolean flag.
 */
package com.dw.babytime.babylist;

public interface OnBabySelectListener {
    void onBabySelected(long bid, int nType, boolean bFromUser);
}
