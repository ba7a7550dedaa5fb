/*
 * Declares an empty activity that inherits all behaviour from BaseActivity.
 */
package com.dw.babytime.login;

import com.dw.babytime.base.BaseActivity;

public class PerAccountInfo extends BaseActivity {
}
