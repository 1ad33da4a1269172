/*
 * Normalises a business-bill upload and forwards it to the integration gateway. upload maps the
 * request onto SalesbillEvent and takes only the first message. It recomputes each detail line's
 * amounts with computeDetailAmounts. It then wraps the message with the top-level fields and the
 * customer number from ApolloApiSetting. The gateway's reply is parsed and returned; any
 * exception, including an empty message list or an unparsable amount, becomes a Fail Response.
 */
package com.calnelor.rtmart.service.impl;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.rtmart.entity.Response;
import com.calnelor.rtmart.entity.SalesbillEvent;
import com.calnelor.rtmart.paramSetting.ApolloApiSetting;
import com.calnelor.rtmart.service.SalesBillService;
import com.calnelor.rtmart.service.getResponseByApolloService;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SalesBillServiceImpl implements SalesBillService {

    private static final Logger log = LoggerFactory.getLogger(SalesBillServiceImpl.class);

    @Autowired
    private ApolloApiSetting apolloApiSetting;
    @Autowired
    private getResponseByApolloService responseByApolloService;

    @Override
    public JSONObject upload(JSONObject requestParam) {
        System.out.println("【***************业务单报文:***************】" + requestParam);
        JSONObject resultParam = new JSONObject();
        JSONObject sendRequestParam = new JSONObject();
        try {
            SalesbillEvent salesbillEvent = JSONUtil.toBean(requestParam.toJSONString(), SalesbillEvent.class);
            // Only the first message is sent. A missing or empty message list throws and ends in
            // the catch below.
            SalesbillEvent.Message message = salesbillEvent.getMessage().get(0);
            String status = salesbillEvent.getStatus();
            SalesbillEvent.SalesBillMain salesBillMain = message.getSalesBillMain();
            String systemOrig = requestParam.getString("systemOrig");
            String salesBillNo = salesBillMain.getSalesbillNo();
            // The details are modified in place and the same list is returned, so message already
            // holds the recomputed values.
            List<SalesbillEvent.SalesBillDetails> salesBillDetailsList = computeDetailAmounts(message);
            message.setSalesBillMain(salesBillMain);
            message.setSalesBillDetails(salesBillDetailsList);
            sendRequestParam.put("businessBillType", requestParam.getString("businessBillType"));
            // customNo comes from configuration, not from the request. businessBillType, versionNo
            // and systemOrig are copied straight from the raw request.
            sendRequestParam.put("customNo", apolloApiSetting.getCustomerNo());
            sendRequestParam.put("message", message);
            sendRequestParam.put("status", status);
            sendRequestParam.put("systemOrig", systemOrig);
            sendRequestParam.put("versionNo", requestParam.getString("versionNo"));
            System.out.println("【***************处理后业务单报文:***************】" + sendRequestParam);
            // The sales bill number is passed to the gateway call alongside the payload.
            String response = responseByApolloService.getByApollo(
                    apolloApiSetting.getSalesBillUploadAction(), JSON.toJSONString(sendRequestParam), salesBillNo);
            log.info("接收集成平台： 业务单上传请求，反馈内容:{}" + response);
            resultParam = JSONObject.parseObject(response);
        }catch (Exception e) {
            e.printStackTrace();
            log.error("【***************业务单接口异常***************】" + e.getMessage());
            return (JSONObject) JSON.toJSON(Response.from(Response.Fail, "业务单接口异常" + e));
        }
        return resultParam;
    }

    /**
     * Rewrites every detail's amountWithTax, taxAmount and amountWithoutTax as two-decimal
     * strings, rounding half up. A null or empty list is returned untouched, and a null or
     * non-numeric amount or rate throws.
     */
    public List<SalesbillEvent.SalesBillDetails> computeDetailAmounts(SalesbillEvent.Message message) {
        //业务单明细
        List<SalesbillEvent.SalesBillDetails> salesBillDetailsList = message.getSalesBillDetails();
        if (salesBillDetailsList != null && salesBillDetailsList.size() > 0) {
            for (int j = 0; j < salesBillDetailsList.size(); j++) {
                //含税金额
                BigDecimal amountWithTax = new BigDecimal(salesBillDetailsList.get(j).getAmountWithTax()).setScale(2, BigDecimal.ROUND_HALF_UP);
                salesBillDetailsList.get(j).setAmountWithTax(amountWithTax.toString());
                //税率
                BigDecimal detail_taxRate = new BigDecimal(salesBillDetailsList.get(j).getTaxRate());
                //税额 =(含税金额 *税率) /（税率+1）
                BigDecimal detail_taxAmount = (amountWithTax.multiply(detail_taxRate)).divide((detail_taxRate.add(BigDecimal.ONE)), 2, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP);
                salesBillDetailsList.get(j).setTaxAmount(detail_taxAmount.toString());
                //不含税金额
                salesBillDetailsList.get(j).setAmountWithoutTax(amountWithTax.subtract(detail_taxAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            }
        }
        return salesBillDetailsList;
    }
}
