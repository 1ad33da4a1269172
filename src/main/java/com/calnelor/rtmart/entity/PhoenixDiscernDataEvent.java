/*
 * Holds one invoice event as plain data: a header in InvoiceMain, line items in a list of
 * InvoiceDetails, and two lists of strings. Lombok @Data generates the getters, setters, equals,
 * hashCode and toString for the outer class and for both nested classes. Every value, including
 * amounts, rates and dates, is kept as a String, so nothing is parsed or validated here.
 */
package com.calnelor.rtmart.entity;

import java.util.List;
import lombok.Data;

/**
 * The generated equals and hashCode use all four fields, comparing the lists and the header
 * through their own equals, so two events are equal only when every field matches, with two nulls
 * counting as a match.
 */
@Data
public class PhoenixDiscernDataEvent {

  private List<String> ticketSalesList;
  private List<InvoiceDetails> invoiceDetails;
  private InvoiceMain invoiceMain;
  private List<String> ticketAttachment;

  /**
   * A non-static inner class, so creating one needs an enclosing event, as in event.new
   * InvoiceMain(), and each instance keeps a reference to that event.
   */
  @Data
  public class InvoiceMain {
    private String purchaserBankAccount;
    private String scanTime;
    private String isReplace;
    private String certificationNo;
    private String sellerAddress;
    private String purchaserNo;
    private String purchaserBankInfo;
    private String sellerBankInfo;
    private String commodityInspectionNo;
    private String specialInvoiceFlag;
    private String chargeTaxAuthorityName;
    private String purchaserCode;
    private String cipherText;
    private String sellerAddrTel;
    private String taxPaidProof;
    private String replaceCompanyName;
    private String reserved3;
    private String invoiceType;
    private String reserved2;
    private String invoiceSheet;
    private String reserved1;
    private String ext5;
    private String invoiceNo;
    private String ticketCode;
    private String vehicleType;
    private String billEntityCode;
    private String replaceTaxNo;
    private String engineNo;
    private String settlementNo;
    private String imageId;
    private String machineCode;
    private String orgName;
    private String serialNumber;
    private String warningInfo;
    private String maxCapacity;
    private String backType;
    private String invoiceCode;
    private String purchaserName;
    private String purchaserBankName;
    private String checkCode;
    private String taxRate;
    private String vehicleNo;
    private String sellerTaxNo;
    private String sourceImageUrl;
    private String productionArea;
    private String purchaserTaxNo;
    private String ticketStatus;
    private String dqName;
    private String paperDrewDate;
    private String checkerName;
    private String taxAmount;
    private String sellerBankName;
    private String invoicerName;
    private String cpyStatus;
    private String sellerName;
    private String sellerNo;
    private String remark;
    private String imageFileUrl;
    private String tenantCode;
    private String purchaserAddress;
    private String orgId;
    private String sellerCode;
    private String vehicleBrand;
    private String checkStatus;
    private String orgCode;
    private String imageUrl;
    private String sellerTel;
    private String tonnage;
    private String ctStatus;
    private String cashierName;
    private String originInvoiceCode;
    private String systemOrig;
    private String amountWithoutTax;
    private String scanUserId;
    private String dqCode;
    private String createUserCode;
    private String billCode;
    private String purchaserTel;
    private String importCertificateNo;
    private String isAdd;
    private String checkRemark;
    private String originInvoiceNo;
    private String sellerBankAccount;
    private String purchaserAddrTel;
    private String tenantId;
    private String chargeTaxAuthorityCode;
    private String invoiceId;
    /**
     * Amounts are text, so a caller must convert them before adding or comparing; compared as
     * strings, "10" sorts before "9".
     */
    private String amountWithTax;
    private String scanUserName;
    private String invoiceStatus;
    private String isChange;
    private String ext20;
    private String startDate;
    private String total;
    private String dateOfIssue;
    private String ext1;
    private String areaName;
    private String ext2;
  }

  /**
   * Also an inner class, so it needs an enclosing event too; nothing here checks its line amounts
   * against the header totals.
   */
  @Data
  public class InvoiceDetails {
    private String unitPrice;
    private String amountWithoutTax;
    private String itemSpec;
    private String quantity;
    private String zeroTax;
    private String quantityUnit;
    private String type;
    private String taxRate;
    private String licensePlateNum;
    private String cargoName;
    private String currentDateEnd;
    private String currentDateStart;
    private String taxAmount;
    private String amountWithTax;
  }
}
