/*
 * Forwards an invoice-receipt payload to the shared service over HTTP and answers the sender with
 * a receipt message. The payload text is read as one QianShouBean.Data entry and wrapped with a
 * fixed message head. The result is posted to GlobalConstant.gx_qs_send on
 * invoiceReceiptUploadHandleExecutor. A success or failure receipt is then sent through MCFactory,
 * using the client id, host and port from ApolloSetting.
 */
package com.calnelor.rtmart.listener;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.rtmart.constant.GlobalConstant;
import com.calnelor.rtmart.constant.QueueNames;
import com.calnelor.rtmart.entity.QianShouBean;
import com.calnelor.rtmart.paramSetting.ApolloSetting;
import com.calnelor.rtmart.utils.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description 签收下发共享
 */
@Component("invoiceReceiptUploadHandle")
public class InvoiceReceiptUploadHandle {
    private static final Logger log = LoggerFactory.getLogger(InvoiceReceiptUploadHandle.class);

    @Autowired
    private ApolloSetting apolloSetting;

    /**
     * 签收下发共享调用队列
     *
     * @param sealedRecMessage 队列信息
     */
    public void invoiceReceiptUploadHandle(final SealedMessage sealedRecMessage) {

        // The Thread is never started; it only serves as the Runnable handed to the executor,
        // which runs it on its own worker thread.
        Thread thread = new Thread(() -> {
            // Fetched before the try so the catch can use the same factory to send the failure
            // receipt.
            final MCFactory mcFactory = MCFactory.getInstance(apolloSetting.getClientUserId(), apolloSetting.getHost(), apolloSetting.getPort());
            try {
                // If the payload or its object is null, this throws and the catch sends a failure
                // receipt; the listener filters these out, but direct callers are not checked.
                String object = sealedRecMessage.getPayload().getObj().toString();
                log.info("集成平台签收下发：{}", object);
                log.info("开始签收下发共享");
                //拼装请求参数
                QianShouBean qianShouBean = new QianShouBean();
                QianShouBean.MsgHead msgHead = new QianShouBean.MsgHead();
                msgHead.setAppId("PYT");
                msgHead.setAppName("票易通");
                List<QianShouBean.Data> dataList = new ArrayList<>();
                // The outgoing list always holds exactly this one entry, built from the payload's
                // JSON fields.
                QianShouBean.Data data = JSONUtil.toBean(object, QianShouBean.Data.class);
                dataList.add(data);
                qianShouBean.setMsgHead(msgHead);
                qianShouBean.setData(dataList);
                log.info("签收下发共享参数：" + JSONObject.toJSONString(qianShouBean));

                // Any response text counts as success; only an exception here or later in the
                // block leads to the failure receipt.
                String result = HttpClient.sendPost(GlobalConstant.gx_qs_send, JSONObject.toJSONString(qianShouBean));
                log.info("签收下发共享返回：" + result);
                log.info("结束签收下发共享");
                SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, true, "DMZ签收下发共享成功:" + result);
                mcFactory.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, false, "DMZ签收下发共享异常：" + e.getMessage());
                // The nested try keeps a failed send of the failure receipt from escaping the
                // task; the error is then logged and the task ends.
                try {
                    mcFactory.sendMessage(msg);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                log.error("DMZ签收下发共享异常:{}", e.getMessage());
            }

        });
        // The returned Future is not kept, so nothing waits for or inspects the task's outcome.
        QueueNames.invoiceReceiptUploadHandleExecutor.submit(thread);
    }
}
