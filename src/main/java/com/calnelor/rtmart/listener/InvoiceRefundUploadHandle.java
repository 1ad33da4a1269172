/*
 * Forwards an invoice-refund payload to the shared service and sends a receipt back to the message
 * client. The payload's JSON fills a single TuiPiaoBean.Data entry under a fixed message head. The
 * request is posted to GlobalConstant.gx_tp_send as a task on invoiceRefundUploadHandleExecutor,
 * so the caller returns at once. The task sends the outcome, with the response text or the
 * exception message, through MCFactory.
 */
package com.calnelor.rtmart.listener;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.rtmart.constant.GlobalConstant;
import com.calnelor.rtmart.constant.QueueNames;
import com.calnelor.rtmart.entity.TuiPiaoBean;
import com.calnelor.rtmart.paramSetting.ApolloSetting;
import com.calnelor.rtmart.utils.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description 退票下发共享
 */
@Component("invoiceRefundUploadHandle")
public class InvoiceRefundUploadHandle {
    private static final Logger log = LoggerFactory.getLogger(InvoiceRefundUploadHandle.class);

    @Autowired
    private ApolloSetting apolloSetting;

    /**
     * 退票下发共享调用队列
     *
     * @param sealedRecMessage 队列信息
     */
    public void invoiceRefundUploadHandle(final SealedMessage sealedRecMessage) {

        // Only used as a Runnable: the executor calls its run method and never starts this Thread
        // itself.
        Thread thread = new Thread(() -> {
            // Created ahead of the try because both the success path and the catch send receipts
            // through it.
            final MCFactory mcFactory = MCFactory.getInstance(apolloSetting.getClientUserId(), apolloSetting.getHost(), apolloSetting.getPort());
            try {
                // A null payload or payload object throws here, and the catch sends a failure
                // receipt.
                String object = sealedRecMessage.getPayload().getObj().toString();
                log.info("集成平台退票下发：{}", object);
                log.info("开始退票下发共享");
                //拼装请求参数
                TuiPiaoBean tuiPiaoBean = new TuiPiaoBean();
                TuiPiaoBean.MsgHead msgHead = new TuiPiaoBean.MsgHead();
                msgHead.setAppId("PYT");
                msgHead.setAppName("票易通");
                List<TuiPiaoBean.Data> dataList = new ArrayList<>();
                // The payload becomes the only element of the data list below.
                TuiPiaoBean.Data data = JSONUtil.toBean(object, TuiPiaoBean.Data.class);
                dataList.add(data);
                tuiPiaoBean.setMsgHead(msgHead);
                tuiPiaoBean.setData(dataList);
                log.info("退票下发共享参数：" + JSONObject.toJSONString(tuiPiaoBean));

                // The response body is not inspected; reaching the next lines means success,
                // whatever the text says.
                String result = HttpClient.sendPost(GlobalConstant.gx_tp_send, JSONObject.toJSONString(tuiPiaoBean));
                log.info("退票下发共享返回：" + result);
                log.info("结束退票下发共享");
                // If sending this success receipt throws, the catch sends a failure receipt for
                // the same message instead.
                SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, true, "DMZ退票下发共享成功:" + result);
                mcFactory.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, false, "DMZ退票下发共享异常：" + e.getMessage());
                // Guards the failure-receipt send so its own exception is printed rather than
                // thrown out of the task.
                try {
                    mcFactory.sendMessage(msg);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                log.error("DMZ退票下发共享异常:{}", e.getMessage());
            }

        });
        // Runs on the refund executor, so refund tasks queue separately from the receipt and image
        // tasks.
        QueueNames.invoiceRefundUploadHandleExecutor.submit(thread);
    }
}
