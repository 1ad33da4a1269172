/*
 * Exposes POST endpoints under /api. Most of them pass the request body straight to LoginService,
 * SalesBillService or RtmartService and return that service's result. The /test endpoint instead
 * maps the body to PhoenixDiscernDataEvent and normalises its tax amount, tax rates and remark. It
 * then builds an interface-code-27 JSON request by string concatenation and prints it to standard
 * output. The static helpers do UTF-8 byte truncation, order-preserving de-duplication and parsing
 * of amounts to BigDecimal.
 */
package com.calnelor.rtmart.controller;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.rtmart.entity.PhoenixDiscernDataEvent;
import com.calnelor.rtmart.entity.Response;
import com.calnelor.rtmart.service.LoginService;
import com.calnelor.rtmart.service.RtmartService;
import com.calnelor.rtmart.service.SalesBillService;
import com.calnelor.rtmart.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 发票系统接口类
 */
@RestController
@RequestMapping("/api")
public class RtmartController {

    private static final Logger log = LoggerFactory.getLogger(RtmartController.class);

    @Autowired
    public RtmartService rtmartService;
    @Autowired
    public SalesBillService salesBillService;

    @Autowired
    private LoginService loginService;

    @PostMapping("/getQRCode")
    public Response getQRCode(@RequestBody String param, HttpServletResponse response) throws Exception {
        // The servlet response is passed down so the service can write the QR image directly into
        // it.
        Response res = loginService.getQRCode(param,response);
        // Once the PNG is written the response is committed, and the Response can no longer follow it.
        return response.isCommitted() ? null : res;
    }
    /**
     * 上传销项;上传红票
     *
     * @param requestParam 请求参数
     * @return JSON对象
     */
    @PostMapping("/salesBillUpload")
    public JSONObject salesBillUpload(@RequestBody JSONObject requestParam) {
        // The service's JSONObject is returned unchanged as the response body.
        return salesBillService.upload(requestParam);
    }


    /**
     * 发票状态变更后，同步数电推送状态
     *
     * @param requestParam 请求参数
     * @return JSON对象
     */
    @PostMapping("/businessStatusChange")
    public JSONObject businessStatusChange(@RequestBody JSONObject requestParam) {
        return rtmartService.businessStatusChange(requestParam);

    }


    /**
     * 将增票数据插入到中间表
     *
     * @param requestParam 请求参数
     * @return JSON对象
     */
    @PostMapping("/backTicket")
    public JSONObject backTicket(@RequestBody JSONObject requestParam) {
        return rtmartService.backTicket(requestParam);
    }


    /**
     * 根据增票数据拼装报文并打印
     *
     * @param requestParam 请求参数
     */
    @PostMapping("/test")
    public void test(@RequestBody JSONObject requestParam) {
        // The fastjson object is serialised back to a string so hutool can bind it to
        // PhoenixDiscernDataEvent.
        PhoenixDiscernDataEvent phoenixDiscernDataEvent = JSONUtil.toBean(requestParam.toJSONString(), PhoenixDiscernDataEvent.class);
        log.info("集成平台影像采集发票下发：{}", requestParam.toJSONString());

        PhoenixDiscernDataEvent.InvoiceMain invoiceMain = phoenixDiscernDataEvent.getInvoiceMain();
        //税额为*时置空
        String taxAmount = invoiceMain.getTaxAmount();
        // Only the literal "*" is cleared; VALUE9 below then gets zh(""), which yields 0.00.
        if (!Tools.isEmpty(taxAmount) && "*".equals(taxAmount)) {
            invoiceMain.setTaxAmount("");
        }
        List<String> stringList = new ArrayList<>();
        List<PhoenixDiscernDataEvent.InvoiceDetails> listdetails = phoenixDiscernDataEvent.getInvoiceDetails();
        for (PhoenixDiscernDataEvent.InvoiceDetails detail : listdetails) {
            // Each rate is shifted two decimal places, e.g. "13" becomes 0.13 and "9" becomes
            // 0.09; a non-numeric rate throws NumberFormatException.
            String taxRate = detail.getTaxRate();
            //税率转换为小数格式
            stringList.add(new BigDecimal(taxRate).movePointLeft(2).toString());
        }
        //去除重复的
        List<String> newStringList = removeDuplicateWithOrder(stringList);
        // First-seen order is kept, e.g. rates 13, 13, 9 give "0.13,0.09"; "13" and "13.0" stay
        // distinct ("0.13" vs "0.130").
        String newTaxRate = String.join(",", newStringList);


        //remark有特殊字符，和长度较长的需要处理一下
        String remark = invoiceMain.getRemark();
        // Stays "" when the remark is empty or when the byte-length check below throws.
        String newRemark = "";
        if (!Tools.isEmpty(remark)) {
            //处理特殊字符"和\
            if (remark.contains("\"")) {
                // Double quotes and backslashes are stripped because the remark is pasted raw into
                // a JSON string literal below.
                remark = remark.replaceAll("\"", "");
            }
            if (remark.contains("\\")) {
                remark = remark.replace("\\", "");
            }
            //超出限定长度，先进行字符截取
            try {
                // Remarks of 240 bytes or more are cut to at most 237 bytes, e.g. 100 three-byte
                // Chinese characters (300 bytes) become 79 characters (237 bytes); a remark of 239
                // bytes is kept whole.
                if (remark.getBytes("utf-8").length >= 240) {
                    newRemark = cutStringByByteUtf8(remark, 237);
                } else {
                    newRemark = remark;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // Values are concatenated without JSON escaping, and a null getter result appears as the
        // text null; each call gets a fresh UUID as P_BATCH_NUMBER.
        String make = "{\n" +
                "    \"INVOKEFMSWS_Input\": {\n" +
                "        \"RESTHeader\": {\n" +
                "            \"Responsibility\": \"FND_REP_APP\",\n" +
                "            \"RespApplication\": \"FND\",\n" +
                "            \"SecurityGroup\": \"STANDARD\",\n" +
                "            \"NLSLanguage\": \"SIMPLIFIED CHINESE\",\n" +
                "            \"Org_Id\": \"0\"\n" +
                "        },\n" +
                "        \"InputParameters\": {\n" +
                "            \"P_IFACE_CODE\": \"27\",\n" +
                "            \"P_BATCH_NUMBER\": \"" + UUID.randomUUID() + "\",\n" +
                "            \"P_LINE_COUNT\": \"1\",\n" +
                "            \"P_SOURCE_CODE\": \"27\",\n" +
                "            \"P_REQUEST_LINE\": {\n" +
                "                \"P_REQUEST_LINE_ITEM\": [\n" +
                "                    {\n" +
                "                        \"VALUE1\": \"" + invoiceMain.getInvoiceNo() + "\",\n" +//发票号码
                "                        \"VALUE2\": \"" + invoiceMain.getInvoiceCode() + "\",\n" +//发票代码
                "                        \"VALUE3\": \"" + invoiceMain.getPurchaserTaxNo() + "\",\n" +//购方税号
                "                        \"VALUE4\": \"" + invoiceMain.getPurchaserName() + "\",\n" +//购方名称
                "                        \"VALUE5\": \"" + invoiceMain.getSellerTaxNo() + "\",\n" +//销方税号
                "                        \"VALUE6\": \"" + invoiceMain.getSellerName() + "\",\n" +//销方名称
                "                        \"VALUE7\": \"" + invoiceMain.getPaperDrewDate() + "\",\n" +//开票日期
                "                        \"VALUE8\": \"" + zh(invoiceMain.getAmountWithoutTax()) + "\",\n" +//发票金额(不含税)
                "                        \"VALUE9\": \"" + zh(invoiceMain.getTaxAmount()) + "\",\n" +//发票税额
                "                        \"VALUE10\": \"" + newRemark + "\",\n" +//备注
                "                        \"VALUE11\": \"" + invoiceMain.getInvoiceType() + "\",\n" +//发票类型
                "                        \"VALUE12\": \"" + newTaxRate + "\",\n" +//税率
                "                        \"VALUE13\": \"" + invoiceMain.getImageId() + "\",\n" +// 影像唯一id
                "                        \"VALUE14\": \"" + invoiceMain.getTenantId() + "\",\n" +//租户id
                "                        \"VALUE15\": \"" + invoiceMain.getInvoiceStatus() + "\"\n" + // 发票状态
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "}";

        // The message is only printed, and the endpoint returns an empty body.
        System.out.println("===make===" + make);
    }


    /**
     * Precondition: str has more than len bytes. The loop walks back from index len, the first
     * byte left out, over UTF-8 continuation bytes (10xxxxxx), and the cut falls on the lead byte
     * where it stops: a character that does not end within len bytes is left out whole.
     */
    private static String cutStringByByteUtf8(String str, int len) {
        try {
            //获取utf-8格式下的 字节数组
            byte[] bs = str.getBytes("utf-8");
            int count = 0;
            // Example: if the character containing byte len starts at len-2, bytes len and len-1
            // are continuation bytes, count becomes 2, and len-2 bytes are kept. The i > 0 bound
            // keeps the index from going below zero.
            for (int i = len; i > 0 && (bs[i] & 0xC0) == 0x80; i--) {
                count++;
            }
            return new String(bs, 0, len - count, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException("字符编码异常，不支持utf-8", e);
        }

    }

    /**
     * Uses HashSet equality to keep the first occurrence of each element, and returns a new list
     * while also rewriting the passed list in place.
     */
    public static List<String> removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element)) {
                newList.add(element);
            }
        }
        // The caller's list must be modifiable; an unmodifiable or fixed-size list throws
        // UnsupportedOperationException here.
        list.clear();
        list.addAll(newList);
        return newList;
    }

    /***
     * 转换数据
     */
    public static BigDecimal zh(String je) {
        // An input Tools.isEmpty treats as empty becomes 0.00 with scale 2; any other input keeps
        // its own scale (for example "12.5" stays 12.5), and a non-numeric input throws
        // NumberFormatException.
        if (Tools.isEmpty(je)) {
            return new BigDecimal("0.00").setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return new BigDecimal(je);

    }


}
