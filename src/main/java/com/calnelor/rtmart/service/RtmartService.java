/*
 * Contract for forwarding EBS business-status changes and invoice returns, each taking and
 * returning JSON.
 */
package com.calnelor.rtmart.service;

import com.alibaba.fastjson.JSONObject;

public interface RtmartService {

    /**
     * EBS 业务状态变更
     */
    JSONObject businessStatusChange(JSONObject requestParam);

    /**
     * 发票退回上传
     */
    JSONObject backTicket(JSONObject requestParam);

}
