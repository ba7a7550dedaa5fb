// Stand-in for the Facebook Android SDK (com.facebook.share.model.ShareContent): base of the share contents.
package com.facebook.share.model;

public abstract class ShareContent {
}
