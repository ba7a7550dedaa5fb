/*
 * Holds the integer codes shared by the share views: layout flex modes, share target types, style
 * values and action types. It also holds preset arrays of share codes and one array of all action
 * codes.
 */
package com.dw.babytime.views.share;

public class IShareConst {
    public static final String TAG = "SHARE_UI";

    public final static String SHARE_PACKAGE_NAME_WHATS_APP = "com.whatsapp";

    /**
     * Values for BtBaseShareRowView.setLayoutFlex; the row defaults to start.
     */
    public final static int S_SHARE_LAYOUT_FLEX_CENTER = 0;
    public final static int S_SHARE_LAYOUT_FLEX_START = 1;

    /**
     * Share codes that BtShareViewHolder maps to icons and titles; they are not consecutive.
     */
    public final static int S_SHARE_TYPE_FACEBOOK = 0;
    public final static int S_SHARE_TYPE_WHATS_APP = 1;
    public final static int S_SHARE_TYPE_MESSENGER = 2;
    public final static int S_SHARE_TYPE_SMS = 6;
    public final static int S_SHARE_TYPE_TIMELINE = 11;

    /**
     * Preset primary row contents, with element order giving the left-to-right order of items; the
     * recommend, timeline and video groups hold the same three codes.
     */
    public final static int[] S_SHARE_TYPE_GROUP_ALL = new int[] { S_SHARE_TYPE_FACEBOOK, S_SHARE_TYPE_TIMELINE, S_SHARE_TYPE_SMS};
    public final static int[] S_SHARE_TYPE_GROUP_NORMAL= new int[] { S_SHARE_TYPE_FACEBOOK };
    public final static int[] S_SHARE_TYPE_GROUP_RECOMMEND = new int[] { S_SHARE_TYPE_WHATS_APP, S_SHARE_TYPE_MESSENGER, S_SHARE_TYPE_FACEBOOK };
    public final static int[] S_SHARE_TYPE_GROUP_TIMELINE = new int[] {S_SHARE_TYPE_WHATS_APP, S_SHARE_TYPE_MESSENGER, S_SHARE_TYPE_FACEBOOK};
    public final static int[] S_SHARE_TYPE_GROUP_COMMUNITY = new int[] { S_SHARE_TYPE_FACEBOOK };
    public final static int[] S_SHARE_TYPE_GROUP_LARGE = new int[] { S_SHARE_TYPE_WHATS_APP, S_SHARE_TYPE_FACEBOOK };
    public final static int[] S_SHARE_TYPE_GROUP_VIDEO = new int[] { S_SHARE_TYPE_WHATS_APP, S_SHARE_TYPE_MESSENGER, S_SHARE_TYPE_FACEBOOK };

    /**
     * Any other style value leaves colours unchanged in the views and holders.
     */
    public final static int S_STYLE_LIGHT = 0;
    public final static int S_STYLE_DARK = 1;

    /**
     * Action codes 100 to 105 stay apart from the share codes 0 to 11; BtShareActionViewHolder
     * maps each one to an icon and a title.
     */
    public final static int S_SHARE_ACTION_TYPE_COLLECT = 100;
    public final static int S_SHARE_ACTION_TYPE_DOWNLOAD = 101;
    public final static int S_SHARE_ACTION_TYPE_DELETE = 102;
    public final static int S_SHARE_ACTION_TYPE_EDIT = 103;
    public final static int S_SHARE_ACTION_TYPE_ORIGIN_PICTURE = 104;
    public final static int S_SHARE_ACTION_TYPE_ORIGIN_VIDEO = 105;
    public final static int[] S_SHARE_ACTION_TYPE_GROUP_ALL = new int[] { S_SHARE_ACTION_TYPE_COLLECT, S_SHARE_ACTION_TYPE_DOWNLOAD, S_SHARE_ACTION_TYPE_DELETE,
            S_SHARE_ACTION_TYPE_EDIT, S_SHARE_ACTION_TYPE_ORIGIN_PICTURE, S_SHARE_ACTION_TYPE_ORIGIN_VIDEO};
}
