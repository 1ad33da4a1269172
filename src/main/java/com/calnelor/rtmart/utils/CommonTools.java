/*
 * Small helpers for reading streams, converting between maps and JSON with fastjson, and turning
 * epoch milliseconds into date text.
 */
package com.calnelor.rtmart.utils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.springframework.util.StreamUtils;

/**
 * 通用工具
 */
public class CommonTools {

    public static String convertStreamToString(InputStream is) throws IOException {
        return StreamUtils.copyToString(is, StandardCharsets.UTF_8);
    }

    public static Map writeJsonToMap(String json) {
        return JSON.parseObject(json, Map.class);
    }

    public static String writeMapToJson(Map map) {
        return JSON.toJSONString(map);
    }

    /**
     * 毫秒数转为开票日期格式 yyyyMMdd
     */
    public static String millisecondToDate(String millisecond) {
        // Formatted in the JVM's default time zone, so the same instant can give a neighbouring
        // day elsewhere; a fresh formatter is made each call because SimpleDateFormat is not
        // thread-safe, and non-numeric input throws NumberFormatException.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(millisecond)));
    }
}
