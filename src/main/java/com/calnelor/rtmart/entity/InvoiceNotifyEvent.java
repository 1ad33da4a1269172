/*
 * Holds one invoice notification as a tree of mutable data holders: an invoice header, its line
 * details, a list pairing sales bill items with invoice items, and the sales bills, each with its
 * own header and items. Lombok's @Data generates getters, setters, equals, hashCode and toString
 * for the outer class and every nested class, so no behaviour or validation lives here. Every
 * scalar value, including amounts, rates, timestamps and flags, is stored as a String, so any
 * numeric or date meaning is left to the code that reads it.
 */
package com.calnelor.rtmart.entity;

import java.util.List;

import lombok.Data;

/**
 * No field is final, so the generated constructor takes no arguments and every field starts null
 * until a setter fills it; equals and hashCode compare all five fields, including each list
 * element by element.
 */
@Data
public class InvoiceNotifyEvent {
    /**
     * Single header object, null until set, so readers must check it before calling getters on it.
     */
    private InvoiceMainBean invoiceMain;
    /**
     * Identifier of the message itself, held apart from the id field inside invoiceMain.
     */
    private String msgId;
    /**
     * No link between a detail and invoiceMain is enforced; each detail only carries its own
     * invoiceId, invoiceCode and invoiceNo strings.
     */
    private List<InvoiceDetailsBean> invoiceDetails;
    /**
     * Entries tie sales bill item ids and numbers to invoice item ids with amounts; nothing here
     * checks that those ids match entries in invoiceDetails or salesBills.
     */
    private List<RelationListBean> relationList;
    private List<SalesBillsBean> salesBills;


    /**
     * Static, so it can be created without an outer event instance; the generated toString prints
     * every field, including purchaser and seller bank and contact values.
     */
    @Data
    public static class InvoiceMainBean {
        private String abandonFlag;
        /**
         * Amounts stay as text, so summing or comparing them needs conversion such as new
         * BigDecimal(amountWithTax); compared as strings, "100.00" and "100.0" count as different.
         */
        private String amountWithTax;
        private String amountWithoutTax;
        private String batchNo;
        private String billType;
        private String businessBillType;
        private String cashierName;
        private String checkCode;
        private String checkerName;
        private String cipherText;
        private String cipherTextTwoCode;
        private String createTime;
        private String createUserId;
        private String createUserName;
        private String customerNo;
        private String deleteTime;
        private String deleteUserId;
        private String deposeTime;
        private String deposeUserId;
        private String deposeUserName;
        private String drawoutStatus;
        private String drawoutTime;
        private String drawoutUserId;
        private String electronicSignature;
        /**
         * The numbered ext fields are untyped spare slots with accessors getExt1 through getExt25;
         * generated toString lists them in this declared order, ext1, ext10, ext11 and so on.
         */
        private String ext1;
        private String ext10;
        private String ext11;
        private String ext12;
        private String ext13;
        private String ext14;
        private String ext15;
        private String ext16;
        private String ext17;
        private String ext18;
        private String ext19;
        private String ext2;
        private String ext20;
        private String ext21;
        private String ext22;
        private String ext23;
        private String ext24;
        private String ext25;
        private String ext3;
        private String ext4;
        private String ext5;
        private String ext6;
        private String ext7;
        private String ext8;
        private String ext9;
        private String handleRemark;
        private String handleStatus;
        private String id;
        private String identifyStatus;
        private String invoiceCode;
        private String invoiceColor;
        private String invoiceNo;
        private String invoiceOrigin;
        private String invoiceType;
        private String invoiceUrl;
        private String invoicerName;
        private String lockStatus;
        private String machineCode;
        private String makeOutUnitCode;
        private String makeOutUnitName;
        private String originInvoiceCode;
        private String originInvoiceNo;
        private String outBatchNo;
        private String outCheckStatus;
        private String outLockConfig;
        private String paperDrewDate;
        private String paymentStatus;
        private String pdfPath;
        private String preInvoiceId;
        private String printContentFlag;
        private String printStatus;
        private String purchaserAddress;
        private String purchaserBankAccount;
        private String purchaserBankName;
        private String purchaserGroupId;
        private String purchaserId;
        private String purchaserName;
        private String purchaserNo;
        private String purchaserTaxNo;
        private String purchaserTel;
        private String purchaserTenantId;
        private String receiveUserEmail;
        private String redFlag;
        private String redNotificationNo;
        private String redTime;
        private String redUserId;
        private String redUserName;
        private String remark;
        private String retreatStatus;
        private String saleListFileFlag;
        private String salesbillId;
        private String salesbillNo;
        private String sellerAddress;
        private String sellerBankAccount;
        private String sellerBankName;
        private String sellerGroupId;
        private String sellerId;
        private String sellerName;
        private String sellerNo;
        private String sellerCode;
        private String sellerTaxNo;
        private String sellerTel;
        private String sellerTenantId;
        private String specialInvoiceFlag;
        private String status;
        private String sysOrgId;
        private String systemOrig;
        private String taxAmount;
        private String taxRate;
        private String updateTime;
        private String updateUserId;
        private String updateUserName;
    }

    /**
     * Same pattern as the header: all strings, null until set, and equals covers every field, so
     * two details differing only in updateTime are unequal.
     */
    @Data
    public static class InvoiceDetailsBean {
        private String amountWithTax;
        private String amountWithoutTax;
        private String cargoCode;
        private String cargoName;
        private String createTime;
        private String createUserId;
        private String deduction;
        private String discountFlag;
        private String discountRate;
        private String discountTax;
        private String discountWithTax;
        private String discountWithoutTax;
        /**
         * Twenty spare ext slots here, against twenty-five in the header.
         */
        private String ext1;
        private String ext10;
        private String ext11;
        private String ext12;
        private String ext13;
        private String ext14;
        private String ext15;
        private String ext16;
        private String ext17;
        private String ext18;
        private String ext19;
        private String ext2;
        private String ext20;
        private String ext3;
        private String ext4;
        private String ext5;
        private String ext6;
        private String ext7;
        private String ext8;
        private String ext9;
        private String goodsNoVer;
        private String goodsTaxNo;
        private String id;
        private String invoiceCode;
        private String invoiceId;
        private String invoiceNo;
        private String itemCode;
        private String itemName;
        private String itemSpec;
        private String preInvoiceId;
        private String preInvoiceItemId;
        private String priceMethod;
        private String printContentFlag;
        private String quantity;
        private String quantityUnit;
        private String taxAmount;
        private String taxItem;
        private String taxPre;
        private String taxPreCon;
        private String taxRate;
        private String unitPrice;
        private String updateTime;
        private String updateUserId;
        private String zeroTax;
    }

    /**
     * Eight optional string fields; because the list is a plain List, duplicate pairings compare
     * equal under the generated equals but are kept, not merged.
     */
    @Data
    public static class RelationListBean {
        private String amountWithoutTax;
        private String salesbillItemNo;
        private String preInvoiceItemId;
        private String salesbillNo;
        private String salesbillItemId;
        private String taxAmount;
        private String amountWithTax;
        private String invoiceItemId;
    }

    /**
     * Groups one sales bill header with its items; both start null.
     */
    @Data
    public static class SalesBillsBean {
        private SalesBillMainBean salesBillMain;
        private List<SalesBillItemsBean> salesBillItems;

        /**
         * alreadyAmountWithTax sits beside amountWithTax as text, so any difference between them
         * must be computed by the caller after parsing both.
         */
        @Data
        public static class SalesBillMainBean {
            private String alreadyAmountWithTax;
            private String amountWithTax;
            private String salesbillId;
            private String salesbillNo;
        }

        @Data
        public static class SalesBillItemsBean {
            /**
             * Lombok derives accessors from the field name as written, so these are
             * getAlreayAmountWithTax and setAlreayAmountWithTax, unlike getAlreadyAmountWithTax on
             * SalesBillMainBean.
             */
            private String alreayAmountWithTax;
            private String amountWithTax;
            private String salesbillItemId;
            private String salesbillItemNo;
        }
    }
}
