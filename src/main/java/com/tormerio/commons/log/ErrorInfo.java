/*
 * The two-argument constructor chains to the three-argument one with a null extra map, and
 * toString leaves out the ext part when that map is null.
 */
package com.tormerio.commons.log;

import java.util.Map;

/**
 * An error: a code, a message and an optional extra map.
 */
public class ErrorInfo {
    private final int code;
    private final String message;
    private final Map<String, Object> extInfo;

    public ErrorInfo (int code, String msg) {
        this(code, msg, null);
    }

    public ErrorInfo (int code, String msg, Map<String, Object> extInfo) {
        this.code = code;
        this.message = msg;
        this.extInfo = extInfo;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // With code 404, message "x" and no map, this gives ErrorInfo{code=404, message=x}.
        return "ErrorInfo{code=" + code + ", message=" + message + (extInfo == null ? "" : ", ext=" + extInfo) + "}";
    }
}
