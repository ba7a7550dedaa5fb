/*
 * A Request that builds its URL with UrlType.TYPE_IM instead of TYPE_NOR.
 */
package com.dw.cloudcommand;

public class IMRequest extends Request {
    IMRequest(int requestId, CloudCommand workerDelegate) {
        super(requestId, workerDelegate);
    }

    @Override
    public String getApiUrl() {
        return CommandHelper.getInstance().getApiUrl(this, api,needHttps,requestParam, UrlType.TYPE_IM);
    }
}
