/*
 * Row contract: setInfo fills the row, and the two hooks create and then bind a holder for each
 * type code.
 */
package com.dw.babytime.views.share;

import android.view.ViewGroup;

public interface IShareRowView {
    void setInfo(int style, int... types);
    BtBaseShareViewHolder onCreateViewHolder(ViewGroup parent, int shareType);
    void onBindViewHolder(final BtBaseShareViewHolder holder, final int shareType);
}
