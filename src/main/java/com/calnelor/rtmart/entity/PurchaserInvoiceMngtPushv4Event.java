/*
 * A mutable data holder for one invoice record, grouped as header identity and amounts, buyer and
 * seller party data, per-stage processing fields, generic extension slots, and a list of line
 * items. It has no logic of its own. Lombok generates its accessors, equals, hashCode and
 * toString, and callers fill and read it field by field. Line items are modelled by the nested
 * Details type and held in the details list.
 */
package com.calnelor.rtmart.entity;

import java.util.List;

import lombok.Data;

@Data
public class PurchaserInvoiceMngtPushv4Event {

    /**
     * Primitive long and int fields default to 0 and cannot be null, so a value that was never set
     * reads the same as an explicit 0.
     */
    private long id;
    private String invoiceType;
    private String invoiceNo;
    private String invoiceCode;
    private String originInvoiceNo;
    private String originInvoiceCode;
    /**
     * Status and flag fields are plain ints with no range check. Any integer a setter receives is
     * stored as is.
     */
    private int status;

    /**
     * Monetary amounts and the rate are kept as Strings, so this class does no rounding or
     * arithmetic. Any numeric parsing, and handling of a malformed value, is up to the code that
     * reads them.
     */
    private String amountWithoutTax;
    private String taxAmount;
    private String amountWithTax;
    private String taxRate;
    /**
     * Dates and times throughout are plain Strings. Nothing here parses or validates their format.
     */
    private String paperDrewDate;

    private String purchaserName;
    private String purchaserTaxNo;
    private long purchaserGroupId;
    private String sellerName;
    private String sellerTaxNo;
    private long sellerGroupId;
    private String groupFlag;
    private int specialInvoiceFlag;
    private int saleListFlag;
    private String purchaserAddress;
    private String purchaserTel;
    /**
     * The separate address and phone fields and this combined field are set independently.
     * Changing one through its setter does not update the others, so callers must keep them in
     * step.
     */
    private String purchaserAddrTel;
    private String purchaserBankName;
    private String purchaserBankAccount;
    /**
     * As with the address and phone fields, the separate bank name and account and this combined
     * field are set independently of each other.
     */
    private String purchaserBankNameAccount;
    private String sellerAddress;
    private String sellerTel;
    private String sellerAddrTel;
    private String sellerBankName;
    private String sellerBankAccount;
    private String sellerBankNameAccount;
    private String cashierName;
    private String checkerName;
    private String invoicerName;
    private String pdfUrl;
    private String customerNo;
    private String remark;
    private String updateTime;
    private long bussinessId;
    private String bussinessNo;
    private long purchaserCompanyId;
    private long purchaserOrgId;
    private String purchaserExternalCode;
    private String purchaserNo;
    private long sellerCompanyId;
    private long sellerOrgId;
    private int sellerSupplierOrgId;
    private String sellerExternalCode;
    private String sellerNo;
    private long sellerInvoiceId;
    private String sellerUserName;
    private int sellerViewImageFlag;
    private int sellerSyncStatus;
    private String sellerSyncTime;
    private String machineCode;
    private String checkCode;
    private String cipherText;
    private int invoiceOrig;
    private int titleOkFlag;
    private int dataOkFlag;
    private int recogStatus;
    private int recogInvoiceId;
    private String recogResponseTime;
    private String recogUserName;
    private String recogUserAccount;

    private String recogUserPhone;
    private String recogUserEmail;
    private String batchId;
    private int complianceStatus;
    private String purCompanyExceptionContent;
    private String complianceContent;
    private int taxInvoiceId;

    private int authSyncStatus;
    private String authSyncTime;

    private int veriInvoiceId;
    private int veriStatus;
    private String veriRequestTime;
    private String veriResponseTime;
    private String veriUserName;

    private int authStatus;
    private int authStyle;
    private String authBussiDate;
    private String authTaxPeriod;
    private String authRequestTime;
    private String authResponseTime;
    private String authRequestUserName;
    private int authSatisfyStatus;

    private int redStatus;
    private String redTime;

    private String redNotificationNo;
    private int retreatStatus;
    private int matchStatus;
    private String matchAmount;
    private String matchTime;
    private int chargeUpStatus;
    private String chargeUpNo;
    private String chargeUpTime;
    private String chargeUpPeriod;
    private String chargeUpPerson;
    private int saleConfirmStatus;
    private String saleConfirmNo;

    private String saleConfirmPeriod;
    private String paymentAmount;
    private int paymentStatus;
    private String paymentNo;
    private String paymentDate;
    private String paymentTime;
    private String paymentUserName;
    private String paymentBatchNo;
    private int freezeStatus;
    private int loseStatus;
    private int blackStatus;
    private String blackRemark;
    private String checkTime;
    private String bizTag1;
    private String bizTag2;
    private String bizTag3;
    /**
     * ext1 to ext25 are untyped String slots. The class gives them no meaning, and they take part
     * in equals and hashCode like every other field.
     */
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;

    private String ext6;
    private String ext7;
    private String ext8;
    private String ext9;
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
    private String ext20;
    private String ext21;
    private String ext22;
    private String ext23;
    private String ext24;
    private String ext25;

    private String recogDeductionImageUrl;
    private String recogInvoiceImageUrl;
    private String recogChargeImageUrl;

    private String authRemark;
    private String veriRemark;
    private String retreatRemark;
    private String effectiveTaxAmount;
    private int authUse;
    private int taxReformFlag;

    private String senseWord;
    private int senseWordLevel;
    private String customRemark;
    private int warnHandleStatus;

    private int turnOutStatus;
    private int turnOutType;
    private String turnOutPeriod;
    private String turnOutAmount;

    private String reportNo;
    private int reportStatus;
    private int signForStatus;
    private String signForPeriod;
    private String signForTime;
    private String businessTag;

    private int auditStatus;
    private String auditName;
    private String auditTime;

    private String sectionName;

    private int originFile;
    private int validate;

    private int issueFlag;
    private String issueName;
    private String issueTaxNo;

    /**
     * All four lists are null until set. equals compares them with List.equals, so element order
     * matters, and a null list is not equal to an empty one.
     */
    private List<Details> details;
    private List<String> attachImages;
    private List<String> compliances;
    private List<String> originalBussinessNos;

    private String vehicleInfo;

    @Data
    public class Details {
        /**
         * Each line carries its own invoice code and number. Nothing here links them to the
         * enclosing event's fields, so setting one does not change the other.
         */
        private String invoiceCode;
        private String invoiceNo;

        private String cargoCode;
        private String cargoName;
        private String itemSpec;

        private String quantityUnit;

        /**
         * Quantity, unit price and the line amounts are Strings, so a line's totals are not
         * computed or checked against quantity times unit price.
         */
        private String quantity;
        private String taxRate;

        private String unitPrice;
        private String amountWithoutTax;

        private String taxAmount;
        private String amountWithTax;

        private String discountWithoutTax;
        private String discountTax;
        private String discountWithTax;
        private String discountRate;

        private String taxItem;
        private String goodsNoVer;
        private String goodsTaxNo;
        private String goodsErpNo;
        private String plateNumber;
        private String vehicleType;
        private String tollStartDate;
        private String tollEndDate;
        private String taxPreFlag;
        private String taxPreContent;
        /**
         * This is the only int field in a line item and defaults to 0 when unset. The rate itself
         * is still stored as the String field taxRate.
         */
        private int taxRateType;
        private String taxDedunction;
        private String discountFlag;
        private String priceMethod;
    }
}
