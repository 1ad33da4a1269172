/*
 * Result object answered by endpoints: code is OK (1) or Fail (0), message explains it, and the
 * two-argument from leaves data null.
 */
package com.calnelor.rtmart.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 接口返回结果
 */
@Data
@AllArgsConstructor
public class Response {
    public static final int OK = 1;
    public static final int Fail = 0;

    private int code;
    private String message;
    private Object data;

    public static Response from(int code, String message) {
        return new Response(code, message, null);
    }

    public static Response from(int code, String message, Object data) {
        return new Response(code, message, data);
    }
}
