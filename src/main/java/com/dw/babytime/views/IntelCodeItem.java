/*
 * A list item for one international phone code. It copies id, country name and code from an
 * IntlPhoneCode and derives sortLetters. The constructor and update run the same steps: the first
 * character of the country name's pinyin is upper-cased and becomes sortLetters if it matches
 * RegexUtils.CAPITAL_LETTER; otherwise sortLetters becomes "#".
 */
package com.dw.babytime.views;

import android.content.Context;
import android.text.TextUtils;

import com.dw.babytime.base.BaseItem;
import com.dw.babytime.util.RegexUtils;
import com.dw.babytime.util.Utils;
import com.dw.btime.dto.commons.IntlPhoneCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntelCodeItem extends BaseItem {

    public IntelCodeItem(Context context, int type, IntlPhoneCode code) {
        super(type);
        this.context = context;
        if (code != null) {
            // A null id keeps the previous id, which is 0 on a new item.
            if (code.getId() != null) {
                id = code.getId();
            }

            countryName = code.getCountry();
            this.code = code.getCode();

            // An empty or null pinyin leaves sortLetters unchanged, so it stays null on a new
            // item.
            String pinyin = Utils.getPinyin(context, countryName);
            if (!TextUtils.isEmpty(pinyin)) {
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (!TextUtils.isEmpty(sortString)) {
                    Pattern p = RegexUtils.CAPITAL_LETTER;
                    Matcher m = p.matcher(sortString);
                    if (m.find()) {
                        sortLetters = sortString;
                    } else {
                        sortLetters = "#";
                    }
                }
            }
        }
    }

    /**
     * Reuses the context from the constructor. A null code changes nothing.
     */
    public void update(IntlPhoneCode code) {
        if (code != null) {
            if (code.getId() != null) {
                id = code.getId();
            }

            countryName = code.getCountry();
            this.code = code.getCode();

            String pinyin = Utils.getPinyin(context, countryName);
            if (!TextUtils.isEmpty(pinyin)) {
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (!TextUtils.isEmpty(sortString)) {
                    Pattern p = RegexUtils.CAPITAL_LETTER;
                    Matcher m = p.matcher(sortString);
                    if (m.find()) {
                        sortLetters = sortString;
                    } else {
                        sortLetters = "#";
                    }
                }
            }
        }
    }

    public long id;
    public String countryName;
    public String code;
    public String sortLetters;

    private Context context;
    /**
     * Callers set first and last. IntelCodeItemView uses them to hide the top divider and to show
     * the end line.
     */
    public boolean canAdd = false;
    public boolean first;
    public boolean last;
}
