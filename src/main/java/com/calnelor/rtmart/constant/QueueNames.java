/*
 * Holds the queue names used for incoming events and one fixed-size thread pool per asynchronous
 * handling path. The name constants are strings, and each pool is created when the class is first
 * initialised, then shared by every caller in the process. Per the comments, the pools for ticket
 * (增票) data and purchaser invoices have 50 threads each; the red-invoice, settlement,
 * business-bill and final-status pools have 16 each.
 */
package com.calnelor.rtmart.constant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds only static members, and the class is final so it cannot be subclassed.
 */
public final class QueueNames {

    /**
     * 数电业务状态变更事件
     */
    public static final String billPushv4 = "billPushv4";

    /**
     * Unlike the other names, this value uses dots rather than the constant's underscores.
     */
    public static final String phoenix_discern_data = "phoenix.discern.data"; //增票信息
    /**
     *  进项
     */
    public static final String purchaserInvoiceMngtPushv4 = "purchaserInvoiceMngtPushv4";
    /**
     * 发票终态处理
     */
    public static final String invoice_notify_eventv4 = "invoice_notify_eventv4";

    /**
     *  红票
     */
    public static final String invoiceRefundUpload = "invoiceRefundUpload";

    /**
     *  结算推送
     */
    public static final String invoiceReceiptUpload = "invoiceReceiptUpload";

    /**
     *  异步增票信息
     */
    public static final ExecutorService imagePackageTicketHandleExecutor = Executors.newFixedThreadPool(50);

    /**
     *  异步进项
     */
    public static final ExecutorService purchaserInvoiceMngtPushv4HandleExecutor = Executors.newFixedThreadPool(50);

    /**
     *  异步红票
     */
    public static final ExecutorService invoiceRefundUploadHandleExecutor = Executors.newFixedThreadPool(16);

    /**
     *  异步结算状态
     */
    public static final ExecutorService invoiceReceiptUploadHandleExecutor = Executors.newFixedThreadPool(16);

    /**
     *  异步业务单反馈
     */
    public static final ExecutorService billPushv4HandleExecutor = Executors.newFixedThreadPool(16);

    /**
     *  异步发票终态处理
     */
    public static final ExecutorService invoice_notify_eventv4HandleExecutor = Executors.newFixedThreadPool(16);

}
