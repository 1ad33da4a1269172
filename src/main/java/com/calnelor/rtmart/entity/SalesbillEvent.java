/*
 * Holds one sales bill event as plain data: top-level fields, then a list of messages, each
 * pairing one bill header (SalesBillMain) with its line items (SalesBillDetails). Lombok's @Data
 * generates getters, setters, equals, hashCode and toString for the outer class and each nested
 * class. Every value, amounts and quantities included, is a String, so any parsing or validation
 * happens wherever these objects are read.
 */
package com.calnelor.rtmart.entity;

import java.util.List;

import lombok.Data;

/**
 * No field is final, so the generated constructor takes no arguments and every field starts as
 * null until set.
 */
@Data
public class SalesbillEvent {
	private String businessBillType;
	private String customNo;
	/**
	 * Stays null, not empty, until set, so callers must check before iterating. The generated
	 * equals compares it element by element through the nested classes' own generated equals.
	 */
	private List<Message> message;
	private String status;
	private String systemOrig;
	private String terminalCode;
	private String versionNo;
	/**
	 * Declared without static, so each instance needs an enclosing SalesbillEvent and is created
	 * as event.new Message(); the same holds for the two classes below.
	 */
	@Data
	public class Message {
		private List<SalesBillDetails> salesBillDetails;
		private SalesBillMain salesBillMain;
	}
	/**
	 * One line item of a bill; a Message may hold several of these under a single header.
	 */
	@Data
	public class SalesBillDetails {
		/**
		 * Amounts are text, so "10.0" and "10.00" are unequal under the generated equals, and no
		 * arithmetic or rounding happens here.
		 */
		private String amountWithTax;
		private String amountWithoutTax;
		private String deductions;
		/**
		 * The ext fields run ext1 to ext20 in string order; the order only changes how the
		 * generated toString lists them.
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
		private String goodsTaxNo;
		private String innerDiscountTax;
		private String innerDiscountWithTax;
		private String innerDiscountWithoutTax;
		private String innerPrepayAmountTax;
		private String innerPrepayAmountWithTax;
		private String innerPrepayAmountWithoutTax;
		private String invoiceType;
		private String itemCode;
		private String itemName;
		private String itemSpec;
		private String largeCategoryName;
		private String medianCategoryName;
		private String outterDiscountTax;
		private String outterDiscountWithTax;
		private String outterDiscountWithoutTax;
		private String outterPrepayAmountTax;
		private String outterPrepayAmountWithTax;
		private String outterPrepayAmountWithoutTax;
		private String quantity;
		private String quantityUnit;
		private String remark;
		private String salesbillItemNo;
		private String smallCategoryName;
		private String taxAmount;
		private String taxConvertCode;
		private String taxPre;
		private String taxPreCon;
		private String taxRate;
		private String unitPrice;
		private String unitPriceWithTax;
		private String zeroTax;
	}
	/**
	 * Header of one bill within a Message.
	 */
	@Data
	 public class SalesBillMain{
		private String usingStatus;
		private String addressee;
		private String addresseeCity;
		private String addresseeCounty;
		private String addresseeProvince;
		private String addresseeTel;
		private String amountWithTax;
		private String amountWithoutTax;
		private String cashierName;
		private String checkerName;
		private String direction;
		/**
		 * Here the ext fields run ext1 to ext25, five more than on a line item.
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
		private String innerDiscountWithTax;
		private String innerDiscountWithoutTax;
		private String innerPrepayAmountWithTax;
		private String innerPrepayAmountWithoutTax;
		private String invoiceType;
		private String invoicerName;
		private String logisticRemark;
		private String originInvoiceCode;
		private String originInvoiceNo;
		private String outterDiscountWithTax;
		private String outterDiscountWithoutTax;
		private String outterPrepayAmountWithTax;
		private String outterPrepayAmountWithoutTax;
		private String priceMethod;
		private String purchaserAddress;
		private String purchaserBankAccount;
		private String purchaserBankName;
		private String purchaserName;
		private String purchaserNo;
		private String purchaserTaxNo;
		private String purchaserTel;
		private String receiveUserEmail;
		private String receiveUserTel;
		private String redNotification;
		private String remark;
		private String salesbillNo;
		private String salesbillType;
		private String sellerAddress;
		private String sellerBankAccount;
		private String sellerBankName;
		private String sellerName;
		private String sellerNo;
		private String sellerTaxNo;
		private String sellerTel;
		private String sysOrgCode;
		private String taxAmount;
	}
}
