/*
 * Carries one business status change as ten plain String fields, amounts and dates included, so
 * nothing is parsed or checked here; Lombok @Data adds accessors, equals, hashCode and toString.
 */
package com.calnelor.rtmart.entity;

import lombok.Data;

@Data
public class BusinessStatusChangeEvent {
    private String businessAmount;

    private String businessDate;

    private String businessNo;

    private String businessOperateUserName;

    private String businessRemark;

    private String businessStatus;

    private String businessType;

    private String invoiceCode;

    private String invoiceNo;

    private String salesbillNo;
}
