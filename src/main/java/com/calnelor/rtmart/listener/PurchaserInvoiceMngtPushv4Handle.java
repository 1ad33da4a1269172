/*
 * Runs each incoming sealed message from the integration platform on a pooled worker and parses
 * its payload into a purchaser invoice event. It can then do two things in order: report a
 * business status change for the invoice, and forward the invoice to EBS when it carries any
 * recognition image URL. The status change response is only logged. Each outcome is answered with
 * a receipt through the MCFactory client: success when forwarding succeeded or was skipped, and
 * failure on a timeout text or any exception.
 */
package com.calnelor.rtmart.listener;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.rtmart.constant.GlobalConstant;
import com.calnelor.rtmart.constant.QueueNames;
import com.calnelor.rtmart.controller.RtmartUtil;
import com.calnelor.rtmart.entity.PurchaserInvoiceMngtPushv4Event;
import com.calnelor.rtmart.paramSetting.ApolloApiSetting;
import com.calnelor.rtmart.paramSetting.ApolloSetting;
import com.calnelor.rtmart.service.getResponseByApolloService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 接收集成平台的进项协同消息，按条件通知业务状态变更并下发到EBS
 */
@Component("purchaserInvoiceMngtPushv4Handle")
public class PurchaserInvoiceMngtPushv4Handle{
    private static final Logger log = LoggerFactory.getLogger(PurchaserInvoiceMngtPushv4Handle.class);
    @Autowired
    private ApolloApiSetting apolloApiSetting;
    @Autowired
    private getResponseByApolloService responseByApolloService;
    @Autowired
    private ApolloSetting apolloSetting;

    /**
     * Returns at once and does the work later on the shared executor, so the caller never sees the
     * outcome. A failure shows up only as a failure receipt and a log line.
     */
    public void purchaserInvoiceMngtPushv4Handle(SealedMessage sealedRecMessage) {

        // The Thread object is only handed to the executor as a Runnable, so its body runs on a
        // pool thread rather than on a thread of its own.
        Thread thread = new Thread(() -> {
            // Obtained outside the try so that the catch block can still use it to send the
            // failure receipt.
            MCFactory mcFactory = MCFactory.getInstance(apolloSetting.getClientUserId(), apolloSetting.getHost(), apolloSetting.getPort());
            try {
                String object = sealedRecMessage.getPayload().getObj().toString();
                log.info("集成平台进项协同下发："+object);
                // An unreadable or malformed payload fails here, falls to the catch and produces a
                // failure receipt.
                PurchaserInvoiceMngtPushv4Event purchaserInvoiceMngtPush = JSONUtil.toBean(object, PurchaserInvoiceMngtPushv4Event.class);

                String invoiceNo = purchaserInvoiceMngtPush.getInvoiceNo();//发票号码
                String invoiceCode = purchaserInvoiceMngtPush.getInvoiceCode();//发票代码

                //ext1为1 & 认证状态为2 & 清账状态为1时，通知业务状态变更
                if (("1").equals(purchaserInvoiceMngtPush.getExt1())
                        && (2 == purchaserInvoiceMngtPush.getAuthStatus())
                        && (1 == purchaserInvoiceMngtPush.getChargeUpStatus())) {
                    // Sent before the EBS step. If this call throws, the EBS step is skipped and a
                    // failure receipt is sent instead.
                    JSONObject requestParam = new JSONObject();
                    // The operator name and date go out as empty strings, so only the invoice
                    // number and code change from one message to the next.
                    requestParam.put("businessOperateUserName", "");
                    requestParam.put("businessDate", "");
                    requestParam.put("businessStatus", "0");
                    requestParam.put("invoiceNo", invoiceNo);// 发票号码
                    requestParam.put("businessType", "4");
                    requestParam.put("invoiceCode", invoiceCode); //发票代码
                    log.info("抛送集成平台： 业务状态变更通用请求， 消息内容：" + JSON.toJSONString(requestParam));
                    String response = responseByApolloService.getByApollo(apolloApiSetting.getBusinessStatusChangeAction(), JSON.toJSONString(requestParam), invoiceNo);
                    log.info("接收集成平台： 业务状态变更通用请求，反馈内容:" + response);
                }

                //是否有附件
                String recogDeductionImageUrl = purchaserInvoiceMngtPush.getRecogDeductionImageUrl();
                String recogInvoiceImageUrl = purchaserInvoiceMngtPush.getRecogInvoiceImageUrl();
                String recogChargeImageUrl = purchaserInvoiceMngtPush.getRecogChargeImageUrl();
                // One non-blank URL among the three is enough, and whitespace-only values count as
                // blank. For example, if only the charge image URL is "x", the invoice is
                // forwarded.
                if (StringUtils.isNotBlank(recogDeductionImageUrl)
                        || StringUtils.isNotBlank(recogInvoiceImageUrl)
                        || StringUtils.isNotBlank(recogChargeImageUrl)) {
                    log.info("开始进项协同下发EBS");
                    String ebsInfo = RtmartUtil.getPurchaserInvoiceMngtPushv4Info(purchaserInvoiceMngtPush);
                    log.info("【***************进项发票协同下发EBS报文***************】" + ebsInfo);
                    String result = RtmartUtil.sendPost(GlobalConstant.esb_send, ebsInfo);// 发送至EBS 返回
                    log.info("结束进项协同下发EBS");
                    log.info("进项协同下发EBS:" + result);
                    // A failed call throws and ends in the catch as a failure. Of the bodies, only a
                    // timeout text counts as failure; any other text is acknowledged as success.
                    if(result.contains("Connection timed out")){
                        SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage,false,
                                "DMZ进项协同下发EBS异常："+result);
                        mcFactory.sendMessage(msg);
                        // Returning here stops the success receipt below from also being sent for
                        // the same message.
                        return;
                    }
                    SealedMessage msg = SealedMessageBuilder
                            .buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage,true,"DMZ进项协同下发EBS成功："+result);
                    mcFactory.sendMessage(msg);
                }else {
                    // With no image URLs, the message is acknowledged as success without
                    // contacting EBS.
                    SealedMessage msg = SealedMessageBuilder
                            .buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage,true,"DMZ进项协同不下发EBS");
                    mcFactory.sendMessage(msg);
                }

            }  catch (Exception e) {
                e.printStackTrace();
                SealedMessage msg = SealedMessageBuilder
                        .buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage,false,"DMZ进项协同下发EBS异常："+e.getMessage());
                // Sending the failure receipt is wrapped on its own so that a second failure is
                // only printed and the original error is still logged below.
                try {
                    mcFactory.sendMessage(msg);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                log.error("DMZ进项协同下发异常:{}", e.getMessage());
            }
        });
        QueueNames.purchaserInvoiceMngtPushv4HandleExecutor.submit(thread);
    }

}
