/*
 * Handles a business-bill feedback message from the integration platform without blocking the
 * caller. A task queued on billPushv4HandleExecutor reads status, code and message from the header
 * extras and the bill number from the JSON payload, posts these four fields as JSON to
 * GlobalConstant.billPush_url, then sends a receipt back through the MCFactory client. The receipt
 * is positive with the HTTP response appended, or negative with the exception text when any step
 * throws.
 */
package com.calnelor.rtmart.listener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.rtmart.constant.GlobalConstant;
import com.calnelor.rtmart.constant.QueueNames;
import com.calnelor.rtmart.paramSetting.ApolloSetting;
import com.calnelor.rtmart.utils.HttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("billPushv4Handle")
public class BillPushv4Handle {
    private static final Logger log = LoggerFactory.getLogger(BillPushv4Handle.class);

    /**
     * Supplies the client user id, host and port, which are used both to get the MCFactory client
     * and to address each receipt.
     */
    @Autowired
    private ApolloSetting apolloSetting;

    /**
     * 接收业务单反馈
     */
    public void billPushv4Handle(SealedMessage sealedRecMessage) {
        // The lambda is handed to the executor as a Runnable, so billPushv4Handle returns at once
        // and all parsing, posting and replying run on an executor worker.
        Thread thread = new Thread(() -> {
            //获取mcFactory对象，作为客户端
            MCFactory mcFactory = MCFactory.getInstance(apolloSetting.getClientUserId(), apolloSetting.getHost(), apolloSetting.getPort());
            try {
                String object = sealedRecMessage.getPayload().getObj().toString();
                log.info("集成平台业务单反馈下发：{}", object);
                // Header values are cast to String, so a non-String value throws
                // ClassCastException and ends in the negative receipt, while a missing key only
                // puts null into the output.
                String status = (String) sealedRecMessage.getHeader().getOthers().get("status");
                String code = (String) sealedRecMessage.getHeader().getOthers().get("code");
                String message = (String) sealedRecMessage.getHeader().getOthers().get("message");
                JSONObject jsonObject = JSON.parseObject(object);
                //提取业务单号
                JSONArray main = jsonObject.getJSONArray("main");
                // Only the first element of main is read; a missing main array gives a
                // NullPointerException and an empty one an index exception, and both route to the
                // catch block.
                JSONObject mainJSONObject = main.getJSONObject(0);
                String salesBillNo = mainJSONObject.getString("salesbillNo");
                JSONObject result = new JSONObject();
                result.put("code", code);
                result.put("msg", message);
                result.put("status", status);
                result.put("salesBillNo", salesBillNo);
                log.info("【***************业务单反馈处理后下发***************】" + result);
                String resultParams = HttpClient.sendPost(GlobalConstant.billPush_url, result.toString());
                log.info("中台收到业务单反馈返回：" + resultParams);
                //返回给联络站应答报文
                SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, true, "DMZ业务单反馈下发示例零售中台成功" + resultParams);
                // If sending this positive receipt throws, the outer catch runs and tries to send
                // a negative receipt for the same message.
                mcFactory.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("DMZ业务单反馈异常:{}", e.getMessage());
                //返回给联络站应答报文
                SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, false, "DMZ业务单反馈下发示例零售中台异常：" + e.getMessage());
                // A failure while sending the negative receipt is only printed, so the incoming
                // message may get no receipt at all.
                try {
                    mcFactory.sendMessage(msg);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        //异步方式调用
        QueueNames.billPushv4HandleExecutor.submit(thread);
    }
}
