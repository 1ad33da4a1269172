/*
 * Message body for refund results sent to the shared service; same shape as the sign-off message,
 * with a return remark and time per row.
 */
package com.calnelor.rtmart.entity;

import java.util.List;

import lombok.Data;

/**
 * 退票下发共享报文
 */
@Data
public class TuiPiaoBean {
    private MsgHead msgHead;
    private List<Data> data;

    @lombok.Data
    public static class MsgHead {
        private String appId;
        private String appName;
    }

    /**
     * Qualified because the nested Data hides the imported annotation here.
     */
    @lombok.Data
    public static class Data {
        private String billCode;
        private String imageId;
        private String invoiceNo;
        private String invoiceCode;
        private String returnRemark;
        private String returnTime;
    }
}
