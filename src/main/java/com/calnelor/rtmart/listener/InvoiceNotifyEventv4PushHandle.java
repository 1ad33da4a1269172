/*
 * Handles an invoice collaboration message without blocking the caller. A task queued on
 * invoice_notify_eventv4HandleExecutor turns the payload JSON into an InvoiceNotifyEvent with
 * Hutool. Only when the business bill type of its main part is AP does the task map the event with
 * buildZhongtai, post the result as JSON to GlobalConstant.invoiceNotifyEventv4PushHandle and send
 * a positive receipt carrying the HTTP response through MCFactory. Any exception along the way
 * produces a negative receipt with the exception text instead.
 */
package com.calnelor.rtmart.listener;

import cn.hutool.json.JSONUtil;

import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.rtmart.constant.GlobalConstant;
import com.calnelor.rtmart.constant.QueueNames;
import com.calnelor.rtmart.entity.InvoiceNotifyEvent;
import com.calnelor.rtmart.entity.Zhongtai;
import com.calnelor.rtmart.paramSetting.ApolloSetting;
import com.calnelor.rtmart.utils.HttpClient;
import com.calnelor.rtmart.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("invoiceNotifyEventv4PushHandle")
public class InvoiceNotifyEventv4PushHandle {
    private static final Logger log = LoggerFactory.getLogger(InvoiceNotifyEventv4PushHandle.class);

    /**
     * Source of the client user id, host and port for the MCFactory client and for the receipts
     * built below.
     */
    @Autowired
    private ApolloSetting apolloSetting;

    /**
     * 协同下发
     */
    public void invoiceNotifyEventv4PushHandle(SealedMessage sealedRecMessage) {
        // Wrapped as a Runnable for the executor, so the caller returns before the payload is even
        // parsed.
        Thread thread = new Thread(() -> {
            //获取mcFactory对象，作为客户端
            MCFactory mcFactory = MCFactory.getInstance(apolloSetting.getClientUserId(), apolloSetting.getHost(), apolloSetting.getPort());
            try {
                String object = sealedRecMessage.getPayload().getObj().toString();
                log.info("集成平台 协同下发：{}", object);
                // A payload without invoiceMain fails with a NullPointerException when its bill
                // type is read, which ends in the negative receipt. For any type other than AP,
                // including null, nothing is posted and no receipt is sent.
                InvoiceNotifyEvent invoiceNotifyEvent = JSONUtil.toBean(object,InvoiceNotifyEvent.class);

                //只处理业务单类型为 AP 的协同
                if ("AP".equals(invoiceNotifyEvent.getInvoiceMain().getBusinessBillType())) {
                    //封装中台报文实体
                    Zhongtai zhongtai = buildZhongtai(invoiceNotifyEvent);
                    log.info("【***************组装后invoiceMain***************】" + JsonUtils.writeObjectToJson(zhongtai));
                    // The Zhongtai object is serialized twice with JsonUtils, once for the log
                    // line above and again for the POST body.
                    String resultParams = HttpClient.sendPost(GlobalConstant.invoiceNotifyEventv4PushHandle,JsonUtils.writeObjectToJson(zhongtai));
                    SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, true,"DMZ协同下发示例零售中台成功:"+ resultParams);
                    // A throw from this send falls into the catch below, which then tries to send
                    // a negative receipt for the same message.
                    mcFactory.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                //返回给联络站应答报文
                SealedMessage msg = SealedMessageBuilder.buildReceiptMessage(apolloSetting.getClientUserId(), sealedRecMessage, false, "DMZ协同下发中台异常："+e.getMessage());
                try {
                    mcFactory.sendMessage(msg);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                log.error("DMZ协同下发异常:{}", e.getMessage());

            }
        });
        //异步方式调用
        QueueNames.invoice_notify_eventv4HandleExecutor.submit(thread);
    }

    /**
     * 封装中台报文
     */
    public Zhongtai buildZhongtai(InvoiceNotifyEvent invoiceNotifyEvent) {
        // Copies fields one by one with no conversion or validation. Amounts, tax rate and dates
        // pass through unchanged, so the three totals are not checked against each other.
        Zhongtai zhongtai = new Zhongtai();
        //主表
        Zhongtai.InvoiceMain invoiceMain = new Zhongtai.InvoiceMain();
        // Each getInvoiceMain() call reads the same source object; a null invoiceMain throws
        // NullPointerException here, before any field is mapped.
        invoiceMain.setInvoiceNo(invoiceNotifyEvent.getInvoiceMain().getInvoiceNo());
        invoiceMain.setInvoiceCode(invoiceNotifyEvent.getInvoiceMain().getInvoiceCode());
        // The two entities spell the bill number property with different case, so the property
        // name differs between the input and output JSON.
        invoiceMain.setSalesBillNo(invoiceNotifyEvent.getInvoiceMain().getSalesbillNo());
        invoiceMain.setSellerNo(invoiceNotifyEvent.getInvoiceMain().getSellerNo());
        invoiceMain.setSellerCode(invoiceNotifyEvent.getInvoiceMain().getSellerCode());
        invoiceMain.setSellerName(invoiceNotifyEvent.getInvoiceMain().getSellerName());
        invoiceMain.setSellerTaxNo(invoiceNotifyEvent.getInvoiceMain().getSellerTaxNo());
        invoiceMain.setSellerTel(invoiceNotifyEvent.getInvoiceMain().getSellerTel());
        invoiceMain.setSellerAddress(invoiceNotifyEvent.getInvoiceMain().getSellerAddress());
        invoiceMain.setSellerBankName(invoiceNotifyEvent.getInvoiceMain().getSellerBankName());
        invoiceMain.setSellerBankAccount(invoiceNotifyEvent.getInvoiceMain().getSellerBankAccount());

        invoiceMain.setPurchaserName(invoiceNotifyEvent.getInvoiceMain().getPurchaserName());
        invoiceMain.setPurchaserNo(invoiceNotifyEvent.getInvoiceMain().getPurchaserNo());
        invoiceMain.setPurchaserTaxNo(invoiceNotifyEvent.getInvoiceMain().getPurchaserTaxNo());
        invoiceMain.setPurchaserTel(invoiceNotifyEvent.getInvoiceMain().getPurchaserTel());
        invoiceMain.setPurchaserAddress(invoiceNotifyEvent.getInvoiceMain().getPurchaserAddress());
        invoiceMain.setPurchaserBankName(invoiceNotifyEvent.getInvoiceMain().getPurchaserBankName());
        invoiceMain.setPurchaserBankAccount(invoiceNotifyEvent.getInvoiceMain().getPurchaserBankAccount());

        invoiceMain.setInvoiceColor(invoiceNotifyEvent.getInvoiceMain().getInvoiceColor());
        invoiceMain.setInvoiceType(invoiceNotifyEvent.getInvoiceMain().getInvoiceType());
        invoiceMain.setMachineCode(invoiceNotifyEvent.getInvoiceMain().getMachineCode());
        invoiceMain.setPaperDrewDate(invoiceNotifyEvent.getInvoiceMain().getPaperDrewDate());
        invoiceMain.setCashierName(invoiceNotifyEvent.getInvoiceMain().getCashierName());
        invoiceMain.setCheckerName(invoiceNotifyEvent.getInvoiceMain().getCheckerName());
        invoiceMain.setInvoicerName(invoiceNotifyEvent.getInvoiceMain().getInvoicerName());
        invoiceMain.setRemark(invoiceNotifyEvent.getInvoiceMain().getRemark());
        invoiceMain.setAmountWithTax(invoiceNotifyEvent.getInvoiceMain().getAmountWithTax());
        invoiceMain.setAmountWithoutTax(invoiceNotifyEvent.getInvoiceMain().getAmountWithoutTax());
        invoiceMain.setTaxAmount(invoiceNotifyEvent.getInvoiceMain().getTaxAmount());
        invoiceMain.setTaxRate(invoiceNotifyEvent.getInvoiceMain().getTaxRate());
        invoiceMain.setOriginInvoiceNo(invoiceNotifyEvent.getInvoiceMain().getOriginInvoiceNo());
        invoiceMain.setOriginInvoiceCode(invoiceNotifyEvent.getInvoiceMain().getOriginInvoiceCode());
        invoiceMain.setStatus(invoiceNotifyEvent.getInvoiceMain().getStatus());
        invoiceMain.setPdfPath(invoiceNotifyEvent.getInvoiceMain().getPdfPath());

        zhongtai.setInvoiceMain(invoiceMain);

        //子表
        List<Zhongtai.InvoiceDetails> invoiceDetails = new ArrayList<>();
        // The source list is iterated directly: a null invoiceDetails list throws
        // NullPointerException, while an empty list gives an empty detail list in the output.
        List<InvoiceNotifyEvent.InvoiceDetailsBean> listdetails = invoiceNotifyEvent.getInvoiceDetails();
        // Each input line becomes one output detail in the same order; for example, three input
        // lines give three Zhongtai.InvoiceDetails in the same sequence.
        for (InvoiceNotifyEvent.InvoiceDetailsBean detail : listdetails) {
            Zhongtai.InvoiceDetails zhongtaiDetail = new Zhongtai.InvoiceDetails();

            zhongtaiDetail.setCargoCode(detail.getCargoCode());
            zhongtaiDetail.setCargoName(detail.getCargoName());
            zhongtaiDetail.setItemSpec(detail.getItemSpec());
            zhongtaiDetail.setQuantityUnit(detail.getQuantityUnit());
            zhongtaiDetail.setQuantity(detail.getQuantity());
            zhongtaiDetail.setTaxRate(detail.getTaxRate());
            zhongtaiDetail.setUnitPrice(detail.getUnitPrice());
            zhongtaiDetail.setAmountWithoutTax(detail.getAmountWithoutTax());
            zhongtaiDetail.setTaxAmount(detail.getTaxAmount());
            zhongtaiDetail.setAmountWithTax(detail.getAmountWithTax());
            zhongtaiDetail.setGoodsTaxNo(detail.getGoodsTaxNo());
            zhongtaiDetail.setZeroTax(detail.getZeroTax());

            invoiceDetails.add(zhongtaiDetail);
        }
        // A new ArrayList of newly built details is set, so the returned object does not share its
        // detail list with the input event.
        zhongtai.setInvoiceDetails(invoiceDetails);

        return zhongtai;
    }
}
