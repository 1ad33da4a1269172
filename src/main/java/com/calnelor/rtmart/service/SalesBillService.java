/*
 * Contract for uploading a business bill as JSON, returning JSON.
 */
package com.calnelor.rtmart.service;

import com.alibaba.fastjson.JSONObject;

public interface SalesBillService {
    /**
     * 业务单上传
     */
    JSONObject upload(JSONObject requestParam);

}
