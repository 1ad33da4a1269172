/*
 * Null and zero-length strings count as empty; whitespace does not.
 */
package com.calnelor.rtmart.utils;

/**
 * 字符串工具
 */
public class Tools {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
