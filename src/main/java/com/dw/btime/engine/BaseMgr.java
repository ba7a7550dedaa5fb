/*
 * Base for managers that each own a CloudCommand client named by the subclass's constructor
 * argument. init creates and initializes that client, and cancelRequest needs init to have run
 * first, because it calls the client without a null check.
 */
package com.dw.btime.engine;

import android.content.Context;

import com.dw.cloudcommand.CloudCommand;

public class BaseMgr {
    private String clientName;
    protected CloudCommand mRPCClient;

    protected BaseMgr(String clientName) {
        this.clientName = clientName;
    }

    public void init(Context context) {
        mRPCClient = new CloudCommand(clientName);
        mRPCClient.init(context);
    }

    public void initContext(Context context) {
    }

    public void switchNetworkType() {
        if (mRPCClient != null) {
            mRPCClient.switchNetworkType();
        }
    }

    public void uninit() {
        // Before init these calls do nothing; uninit keeps the reference, so later calls still
        // reach the uninitialized client.
        if (mRPCClient != null) {
            mRPCClient.uninit();
        }
    }
    
    public void cancelRequest(int requestId) {
        mRPCClient.cancel(requestId);
    }
}
