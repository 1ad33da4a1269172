/*
 * Serialises any object to a JSON string through fastjson.
 */
package com.calnelor.rtmart.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具
 */
public class JsonUtils {

    public static String writeObjectToJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
