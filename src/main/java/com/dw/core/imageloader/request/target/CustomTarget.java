/*
 * Adapts an ITarget callback into a BaseTarget by holding it with a strong reference, and builds
 * its request key from that callback's hashCode and the inherited index.
 */
package com.dw.core.imageloader.request.target;

import com.dw.core.imageloader.request.RequestManager;

/**
 * 和自定义的ITarget绑定，注意不是和实现类绑定
 */
public class CustomTarget extends BaseTarget<ITarget> {

    private ITarget target;


    /**
     * 创建一个自定义的Target
     */
    public CustomTarget(RequestManager requestManager, ITarget target) {
        super(requestManager);
        this.target = target;
    }

    /**
     * 设置Target
     */
    public void setTarget(ITarget target) {
        this.target = target;
    }

    @Override
    public ITarget getTarget() {
        return target;
    }

    @Override
    public String getKey() {
        // Without a callback the key is the index alone, for example "0".
        if (target == null) {
            return String.valueOf(getIndex());
        }
        String key = String.valueOf(getIndex());
        // With hashCode 12345 and index 2 the key is "12345_2"; if the callback's own hashCode
        // throws, the exception is printed and the index-only key is kept.
        try {
            key = this.target.hashCode() + "_" + getIndex();
        }catch (Exception e){
            e.printStackTrace();
        }

        return key;
    }

    @Override
    public void unInit() {
        super.unInit();
        target = null;
    }
}
