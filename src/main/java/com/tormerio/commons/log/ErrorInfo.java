package com.tormerio.commons.log;

import java.util.Map;

/**
 * Only passes code, message and the optional extra map through to the superclass.
 */
public class ErrorInfo extends com.tormerio.commons.log.ErrorInfo {
    public ErrorInfo (int code, String msg) {
        super(code, msg);
    }

    public ErrorInfo (int code, String msg, Map<String, Object> extInfo) {
        super(code, msg, extInfo);
    }
}
