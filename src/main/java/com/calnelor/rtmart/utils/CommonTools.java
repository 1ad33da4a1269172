package com.calnelor.rtmart.utils;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 通用工具
 */
public class CommonTools {

    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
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
        return new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(millisecond)));
    }
}
