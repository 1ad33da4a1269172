/*
 * Forwards EBS notifications to the integration gateway through getResponseByApolloService and
 * returns the gateway's JSON reply. businessStatusChange maps the request onto
 * BusinessStatusChangeEvent. For businessType 4 with businessStatus 2 it updates an invoice custom
 * field; otherwise it passes the request through unchanged. backTicket maps the request onto
 * BackTicketEvent and sends a fixed invoice-return payload built with tenant and user settings
 * from ApolloApiSetting. Both methods catch every exception and turn it into a Fail Response
 * converted to JSON.
 */
package com.calnelor.rtmart.service.impl;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.rtmart.entity.BackTicketEvent;
import com.calnelor.rtmart.entity.BusinessStatusChangeEvent;
import com.calnelor.rtmart.entity.Response;
import com.calnelor.rtmart.paramSetting.ApolloApiSetting;
import com.calnelor.rtmart.service.RtmartService;
import com.calnelor.rtmart.service.getResponseByApolloService;
import com.calnelor.rtmart.utils.Tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RtmartServiceImpl implements RtmartService {

    private static final Logger log = LoggerFactory.getLogger(RtmartServiceImpl.class);

    @Autowired
    private ApolloApiSetting apolloApiSetting;
    @Autowired
    private getResponseByApolloService responseByApolloService;

    @Override
    public JSONObject businessStatusChange(JSONObject requestParam) {
        log.info("接收EBS： 业务状态变更通用请求， 消息内容：{}", requestParam);
        String response = "";
        try {
            BusinessStatusChangeEvent businessStatusChangeEvent = JSONUtil.toBean(requestParam.toJSONString(), BusinessStatusChangeEvent.class);
            String invoiceNo = businessStatusChangeEvent.getInvoiceNo(); //发票号码
            String invoiceCode = businessStatusChangeEvent.getInvoiceCode(); //发票代码
            String businessType = businessStatusChangeEvent.getBusinessType(); //操作类型
            String businessStatus = businessStatusChangeEvent.getBusinessStatus();
            // Only this combination of type and status takes the custom-field path. All other
            // combinations, including a null type or status, go to the general call below.
            if ("4".equals(businessType) && "2".equals(businessStatus)){
                String str = "";
                // Both the invoice number and the invoice code are required here, and a missing
                // one fails before any gateway call.
                if (Tools.isEmpty(invoiceNo) || Tools.isEmpty(invoiceCode)) {
                    return (JSONObject) JSON.toJSON(Response.from(Response.Fail, "发票号码或发票代码不能为空"));
                }else {
                    // JSON.toJSONString quotes and escapes each value, so the hand-built text
                    // stays valid JSON. The payload always sets the single field ext1 to 1.
                    str = "{ \n" +
                            "  \"invoiceNo\":"+ JSON.toJSONString(invoiceNo)+",\n" +
                            "   \"invoiceCode\":"+ JSON.toJSONString(invoiceCode)+",\n" +
                            "    \"fields\": [\n" +
                            "          {\"fieldKey\":\"ext1\",\"fieldValue\":\"1\"}\n" +
                            "       ]\n" +
                            "}";
                }
                //根据发票号码,代码更新多个自定义字段
                JSONObject jsonObject = JSON.parseObject(str);
                log.info("抛送集成平台： 根据发票号码,代码更新多个自定义字段请求， 消息内容：{}", jsonObject);
                response = responseByApolloService.getByApollo(
                        apolloApiSetting.getBatchUpdateCustomFieldAction(), jsonObject.toJSONString(), invoiceNo);
                log.info("接收集成平台：根据发票号码,代码更新多个自定义字段请求，反馈内容:{}" + response);
                // When the gateway returns null, the method falls through and also sends the
                // general status-change request.
                if (response != null) {
                    // A reply code of "1" is replaced by a local success message. Any other reply
                    // is returned to the caller as the gateway sent it.
                    if ("1".equals(JSON.parseObject(response).getString("code"))) {
                        JSONObject result = new JSONObject();
                        result.put("code", Response.OK);
                        result.put("message", "记账状态更新成功");
                        log.info("修改拓展字段成功，已勾选或已确认抵扣的发票再次发起记账失败，组装结果下发：反馈内容:{}", result);
                        return result;
                    } else {
                        log.info("修改拓展字段失败，已勾选或已确认抵扣的发票再次发起记账失败，组装结果下发：反馈内容:{}" + response);
                        return JSONObject.parseObject(response);
                    }
                }
            }
            //业务状态变更通用请求
            log.info("抛送集成平台： 业务状态变更通用请求， 消息内容：{}", JSON.toJSONString(requestParam));
            // The original request is serialized and sent as received, not rebuilt from the parsed
            // event.
            response = responseByApolloService.getByApollo(
                    apolloApiSetting.getBusinessStatusChangeAction(), JSON.toJSONString(requestParam), invoiceNo);
            log.info("接收集成平台： 业务状态变更通用请求，反馈内容:{}" + response);
        }catch (Exception e) {
            e.printStackTrace();
            log.error("DMZ业务状态变更通用接口异常" + e.getMessage());
            return (JSONObject) JSON.toJSON(Response.from(Response.Fail, "DMZ业务状态变更通用接口异常" + e));
        }
        return JSONObject.parseObject(response);
    }

    @Override
    public JSONObject backTicket(JSONObject requestParam) {
        log.info("抛送集成平台： 发票退回请求， 消息内容：{}", requestParam);
        String response = "";
        try {
            // Only the image id and the return remark come from the request. Every other field of
            // the outgoing payload is fixed or read from configuration.
            BackTicketEvent backTicketEvent = JSONUtil.toBean(requestParam.toJSONString(), BackTicketEvent.class);
            String imageId = backTicketEvent.getImageId();    //影像id
            String returnRemark = backTicketEvent.getReturnRemark();      //发票退回备注
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imageId", imageId);
            jsonObject.put("remark", returnRemark);
            // Status 99 and commitStatus 0 are always sent as fixed values, and userId and
            // userName are always empty strings.
            jsonObject.put("status", "99");
            jsonObject.put("commitStatus", "0");
            jsonObject.put("tenantCode", apolloApiSetting.getTenantCode());     //租户code
            jsonObject.put("tenantId", apolloApiSetting.getTenantId());      //租户id
            jsonObject.put("userCode", apolloApiSetting.getUserCode());    //人员工号
            jsonObject.put("userId", "");
            jsonObject.put("userName", "");
            response = responseByApolloService.getByApollo(
                    apolloApiSetting.getBackTicketAction(), jsonObject.toJSONString(), imageId);
            log.info("接收集成平台： 发票退回上传请求，反馈内容:{}" + response);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("DMZ发票退回接口异常" + e.getMessage());
            return (JSONObject) JSON.toJSON(Response.from(Response.Fail, "DMZ发票退回接口异常" + e));
        }
        return JSONObject.parseObject(response);
    }
}
