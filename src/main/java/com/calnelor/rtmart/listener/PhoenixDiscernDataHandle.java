/*
 * Sends invoice image-recognition data to EBS and reports the outcome to the message client. The
 * payload's JSON is read into a PhoenixDiscernDataEvent, and RtmartUtil.getPhoenixDiscernDataInfo
 * turns it into the outgoing message text. That text is posted to GlobalConstant.esb_send with
 * RtmartUtil.sendPost. All of this runs as a task on imagePackageTicketHandleExecutor, so the
 * method returns before the post is made. The receipt's success flag depends on the response text
 * or on an exception.
 */
package com.calnelor.rtmart.listener;

import cn.hutool.json.JSONUtil;

import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.rtmart.constant.GlobalConstant;
import com.calnelor.rtmart.constant.QueueNames;
import com.calnelor.rtmart.controller.RtmartUtil;
import com.calnelor.rtmart.entity.PhoenixDiscernDataEvent;
import com.calnelor.rtmart.paramSetting.ApolloSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description 集成平台发票图片解析数据下发
 */
@Component("phoenixDiscernDataHandle")
public class PhoenixDiscernDataHandle {
    private static final Logger log = LoggerFactory.getLogger(PhoenixDiscernDataHandle.class);

    @Autowired
    private ApolloSetting apolloSetting;

    /**
     * 影像采集发票下发EBS调用队列
     *
     * @param sealedRecMessage 队列信息
     */
    public void phoenixDiscernDataHandle(final SealedMessage sealedRecMessage) {

        // The Thread serves only as the Runnable given to the executor; it is never started
        // directly.
        Thread thread = new Thread(() -> {
            // Obtained outside the try so the catch can still send a failure receipt with it.
            final MCFactory mcFactory = MCFactory.getInstance(apolloSetting.getClientUserId(), apolloSetting.getHost(), apolloSetting.getPort());
            try {
                String object = sealedRecMessage.getPayload().getObj().toString();
                // Parsing comes before any log line, so a malformed payload goes straight to the
                // catch without the start message.
                PhoenixDiscernDataEvent phoenixDiscernDataEvent = JSONUtil.toBean(object, PhoenixDiscernDataEvent.class);
                log.info("集成平台影像采集发票下发:" + object);
                log.info("开始影像采集发票下发EBS");
                String ebsInfo = RtmartUtil.getPhoenixDiscernDataInfo(phoenixDiscernDataEvent);
                log.info("【***************影像采集发票下发EBS报文***************】" + ebsInfo);
                // If this returns null, the contains check below throws NullPointerException and
                // the catch reports failure.
                String result = RtmartUtil.sendPost(GlobalConstant.esb_send, ebsInfo);
                log.info("采集发票下发EBS:" + result);
                log.info("结束影像采集发票下发EBS");
                // A failed call throws and is handled by the catch. Of the bodies, only one containing
                // "Connection timed out" counts as failure; any other text is reported as success.
                if (result.contains("Connection timed out")) {
                    SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, false, "DMZ进项协同下发EBS异常：" + result);
                    // If this send throws, the catch sends a second receipt for the same message,
                    // marked as failed.
                    mcFactory.sendMessage(msg);
                } else {
                    SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, true, "DMZ影像采集发票下发EBS成功：" + result);
                    // The success receipt carries the full response text, as the timeout branch
                    // does.
                    mcFactory.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, false, "DMZ影像采集发票下发EBS异常：" + e.getMessage());
                try {
                    // The nested try keeps an exception from the failure-receipt send from
                    // escaping the task.
                    mcFactory.sendMessage(msg);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                log.error("DMZ影像采集发票下发异常:{}", e.getMessage());
            }

        });
        // Submitted on the executor for image tasks; the returned Future is dropped, so callers
        // never see the result.
        QueueNames.imagePackageTicketHandleExecutor.submit(thread);
    }
}
