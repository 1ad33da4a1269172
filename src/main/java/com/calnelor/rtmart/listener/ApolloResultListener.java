/*
 * Receives sealed messages from the netty message client and passes each one on by the header's
 * request name. It is used as a lazily built singleton, and its handler fields are fetched from
 * the Spring context when that instance is created. The boolean result reports only whether the
 * message had a header and a payload. It says nothing about whether the routed work later
 * succeeds.
 */
package com.calnelor.rtmart.listener;

import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.rtmart.configuration.SpringContextUtil;
import com.calnelor.rtmart.constant.QueueNames;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes each message by its header request name to one of six handler beans. The handlers queue
 * their work on executors, so this returns before processing ends.
 */
public class ApolloResultListener implements IMessageListener {

    private static final Logger log = LoggerFactory.getLogger(ApolloResultListener.class);

    private PhoenixDiscernDataHandle phoenixDiscernDataHandle = (PhoenixDiscernDataHandle) SpringContextUtil.getBean("phoenixDiscernDataHandle");
    private PurchaserInvoiceMngtPushv4Handle purchaserInvoiceMngtPushv4Handle = (PurchaserInvoiceMngtPushv4Handle) SpringContextUtil.getBean("purchaserInvoiceMngtPushv4Handle");
    private InvoiceReceiptUploadHandle invoiceReceiptUploadHandle = (InvoiceReceiptUploadHandle) SpringContextUtil.getBean("invoiceReceiptUploadHandle");
    private InvoiceRefundUploadHandle invoiceRefundUploadHandle = (InvoiceRefundUploadHandle) SpringContextUtil.getBean("invoiceRefundUploadHandle");
    private BillPushv4Handle billPushv4Handle = (BillPushv4Handle) SpringContextUtil.getBean("billPushv4Handle");
    private InvoiceNotifyEventv4PushHandle invoiceNotifyEventv4PushHandle = (InvoiceNotifyEventv4PushHandle) SpringContextUtil.getBean("invoiceNotifyEventv4PushHandle");

    /**
     * volatile is needed for the double-checked locking below, so a thread that sees a non-null
     * value also sees the fully built handler fields.
     */
    private static volatile ApolloResultListener apolloResultListener;

    public static ApolloResultListener getInstance() {
        if (null == apolloResultListener) {
            synchronized (ApolloResultListener.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each building an instance.
                if (null == apolloResultListener) {
                    apolloResultListener = new ApolloResultListener();
                }
            }
        }
        return apolloResultListener;
    }

    @Override
    public boolean onMessage(final SealedMessage sealedMessage) {

        // Only a missing message, header or payload makes this return false; every other path
        // returns true.
        if (sealedMessage == null || sealedMessage.getHeader() == null || sealedMessage.getPayload() == null) {
            log.warn("receive netty data, but the parameter is empty.  {}", JacksonUtil.getInstance().toJson(sealedMessage));
            return false;
        }

        //队列名与消息体
        final String queuename = sealedMessage.getHeader().getRequestName();
        final Object object = sealedMessage.getPayload().getObj();
        // The negated nonNull is a null check on the payload object; an empty request name or a
        // null payload object is only logged and still returns true.
        if (StringUtils.isEmpty(queuename) || !Objects.nonNull(object)) {
            log.error("不符合条件的数据:{}", sealedMessage);
        } else {
            // Each handler call only queues a task and returns, so exceptions in the work itself
            // never reach this method; outcomes go back as receipt messages from the handler.
            switch (queuename) {
                case QueueNames.phoenix_discern_data:
                    phoenixDiscernDataHandle.phoenixDiscernDataHandle(sealedMessage);
                    break;
                case QueueNames.purchaserInvoiceMngtPushv4:
                    purchaserInvoiceMngtPushv4Handle.purchaserInvoiceMngtPushv4Handle(sealedMessage);
                    break;
                case QueueNames.invoiceReceiptUpload:
                    invoiceReceiptUploadHandle.invoiceReceiptUploadHandle(sealedMessage);
                    break;
                case QueueNames.invoiceRefundUpload:
                    invoiceRefundUploadHandle.invoiceRefundUploadHandle(sealedMessage);
                    break;
                case QueueNames.billPushv4:
                    billPushv4Handle.billPushv4Handle(sealedMessage);
                    break;
                case QueueNames.invoice_notify_eventv4:
                    invoiceNotifyEventv4PushHandle.invoiceNotifyEventv4PushHandle(sealedMessage);
                    break;
                // An unknown request name is logged with its value and is still answered with true
                // below.
                default:
                    log.error(String.format("无法找到【%s】处理规则，无法进行处理！！！", queuename));
            }
        }
        return true;
    }
}
