/*
 * Holds one invoice as a header object plus a list of line items, with every value kept as a
 * String; Lombok's @Data generates the getters, setters, equals, hashCode and toString for the
 * outer class and both nested classes.
 */
package com.calnelor.rtmart.entity;

import lombok.Data;

import java.util.List;

/**
 * @Description : 中台实体类
 */
@Data
public class Zhongtai {
    private InvoiceMain invoiceMain;
    /**
     * No initializer, so this list is null until set; equals and hashCode compare it element by
     * element.
     */
    private List<InvoiceDetails> invoiceDetails;

    @Data
    public static class InvoiceMain {
        private String salesBillNo;
        private String invoiceCode;
        private String invoiceNo;
        private String sellerNo;
        private String sellerCode;
        private String sellerName;
        private String sellerTaxNo;
        private String sellerTel;
        private String sellerAddress;
        private String sellerBankName;
        private String sellerBankAccount;
        private String purchaserName;
        private String purchaserNo;
        private String purchaserTaxNo;
        private String purchaserTel;
        private String purchaserAddress;
        private String purchaserBankName;
        private String purchaserBankAccount;
        private String invoiceColor;
        private String invoiceType;
        private String machineCode;
        private String paperDrewDate;
        private String cashierName;
        private String checkerName;
        private String invoicerName;
        private String remark;
        /**
         * Amounts are plain strings, so no numeric format, rounding or sum check against the
         * details is enforced here.
         */
        private String amountWithTax;
        private String amountWithoutTax;
        private String taxAmount;
        private String taxRate;
        private String originInvoiceNo;
        private String originInvoiceCode;
        private String status;
        private String pdfPath;
    }

    @Data
    public static class InvoiceDetails {
        private String cargoCode;
        private String cargoName;
        private String itemSpec;
        private String quantityUnit;
        private String quantity;
        /**
         * Per-line rate, kept separately from the header's taxRate with nothing linking the two.
         */
        private String taxRate;
        private String unitPrice;
        private String amountWithoutTax;
        private String taxAmount;
        private String amountWithTax;
        private String goodsTaxNo;
        private String zeroTax;
    }

}
