package com.dw.cloudcommand;

public class IMRequest extends Request {
    IMRequest(int urlType, CloudCommand workerDelegate) {
        super(urlType, workerDelegate);
    }

    /**
     * Always builds the URL with TYPE_IM and ignores the urlType field.
     */
    @Override
    public String getApiUrl() {
        return CommandHelper.getInstance().getApiUrl(this, api,needHttps,requestParam, UrlType.TYPE_IM);
    }
}
