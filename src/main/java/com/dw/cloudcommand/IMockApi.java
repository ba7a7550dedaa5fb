/*
 * A single hook that takes a Request and returns a String for it.
 */
package com.dw.cloudcommand;

public interface IMockApi {
    String mockRequest(Request request);
}
