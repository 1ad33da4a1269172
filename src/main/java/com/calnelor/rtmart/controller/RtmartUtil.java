/*
 * Builds JSON request bodies for an invoice web-service interface and posts them over HTTP. Each
 * builder method reads one event object, maps its fields onto numbered VALUE slots and returns the
 * JSON as a string; a caller then hands that string to sendPost, which adds Basic authentication
 * and returns the response body. The zh helper turns amount strings into BigDecimal values, using
 * zero when the string is empty. The phoenix builder also uses removeDuplicateWithOrder to merge
 * line tax rates, and cutStringByByteUtf8 to trim long remarks. The class holds no state besides
 * the logger, so calls need no set order.
 */
package com.calnelor.rtmart.controller;

import com.calnelor.rtmart.constant.GlobalConstant;
import com.calnelor.rtmart.entity.PhoenixDiscernDataEvent;
import com.calnelor.rtmart.entity.PurchaserInvoiceMngtPushv4Event;
import com.calnelor.rtmart.utils.CommonTools;
import com.calnelor.rtmart.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RtmartUtil {

    private final static Logger log = LoggerFactory.getLogger(RtmartUtil.class);

    /**
     * Posts params as a UTF-8 JSON body to url and returns the response body as text, or "" when
     * the response has no entity. The body is returned whatever the HTTP status. Any failure,
     * whether in connecting, executing or reading, is printed and rethrown as a RuntimeException
     * that wraps the cause, so callers never get a partial result.
     */
    public static String sendPost(String url, String params) {
        HttpPost httpPost = new HttpPost(url);
        String resultInfo = "";
        // The client is opened per call and closed by try-with-resources, so no connection pool
        // outlives the method.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

            // With null or empty params the request is sent with no body at all, rather than with
            // an empty string.
            if (params != null && !params.isEmpty()) {
                httpPost.setEntity(new StringEntity(params, "utf-8"));
            }

            // The credentials are joined as name:password, converted to bytes with the platform
            // default charset, then Base64-encoded to form the standard Basic scheme value.
            httpPost.addHeader("Authorization", "Basic " + new String(Base64.encodeBase64((GlobalConstant.esb_name + ":" + GlobalConstant.esb_password).getBytes())));
            httpPost.setHeader("content-type", "application/json");
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                resultInfo = CommonTools.convertStreamToString(entity.getContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("调用远程接口失败" + e.getMessage(), e); // 请求异常
        } finally {
            // Runs on success and on failure alike, releasing the request's connection after the
            // client has already been closed by the try block.
            httpPost.abort();
        }
        return resultInfo;
    }

    /**
     * Returns the push payload for interface CUXAPI006INVVERIF_I as one request line with seven
     * values. Each call gets a fresh random batch number, so two calls never share one. Values are
     * joined in by string concatenation, so a null getter result appears as the text null. VALUE4
     * goes through zh, so an empty tax amount is sent as 0.00.
     */
    public static String getPurchaserInvoiceMngtPushv4Info(PurchaserInvoiceMngtPushv4Event purchaserInvoiceMngtPush) {
        return "{\n" +
                "  \"INVOKEFMSWS_Input\": {\n" +
                "    \"RESTHeader\": {\n" +
                "      \"Responsibility\": \"FND_REP_APP\",\n" +
                "      \"RespApplication\": \"FND\",\n" +
                "      \"SecurityGroup\": \"STANDARD\",\n" +
                "      \"NLSLanguage\": \"SIMPLIFIED CHINESE\",\n" +
                "      \"Org_Id\": \"0\"\n" +
                "    },\n" +
                "    \"InputParameters\": {\n" +
                "      \"P_IFACE_CODE\": \"CUXAPI006INVVERIF_I\",\n" +
                "      \"P_BATCH_NUMBER\": \"" + UUID.randomUUID() + "\",\n" +
                "      \"P_LINE_COUNT\": \"1\",\n" +
                "      \"P_SOURCE_CODE\": \"27\",\n" +
                "      \"P_REQUEST_LINE\": {\n" +
                "        \"P_REQUEST_LINE_ITEM\": [\n" +
                "          {\n" +
                "            \"VALUE1\": \"" + purchaserInvoiceMngtPush.getInvoiceNo() + "\",\n" +
                "            \"VALUE2\": \"" + purchaserInvoiceMngtPush.getInvoiceCode() + "\",\n" +
                "            \"VALUE3\": \"" + purchaserInvoiceMngtPush.getAuthTaxPeriod() + "\",\n" +
                "            \"VALUE4\": \"" + zh(purchaserInvoiceMngtPush.getEffectiveTaxAmount()) + "\",\n" +
                "            \"VALUE5\": \"" + purchaserInvoiceMngtPush.getAuthStatus() + "\",\n" +
                "            \"VALUE6\": \"" + purchaserInvoiceMngtPush.getStatus() + "\",\n" +
                "            \"VALUE7\": \"" + purchaserInvoiceMngtPush.getExt5() + "\"\n" +
                "          }\n" +
                "        ]\n" +
                "      }\n" +
                "    }\n" +
                "  }\n" +
                "}";
    }

    /**
     * Maps a recognised invoice onto interface CUXAPI008EIPPINV_I with 21 VALUE slots. The invoice
     * type decides which slots are filled, and every slot left unset is sent as an empty string.
     * Slots 13, 14, 16, 17 and 20 come from the main record for every type, while 19 and 21 depend
     * on other flags. An unknown type is only logged, so its payload carries just those shared
     * slots.
     */
    public static String getPhoenixDiscernDataInfo(PhoenixDiscernDataEvent phoenixDiscernDataEvent) {
        PhoenixDiscernDataEvent.InvoiceMain invoiceMain = phoenixDiscernDataEvent.getInvoiceMain(); //获取实体的主单
        String remark = invoiceMain.getRemark();
        String newRemark = "";
        // Double quotes and backslashes are removed from the remark because it is placed inside a
        // JSON string literal. The remark is the only field treated this way.
        if (!Tools.isEmpty(remark)) {
            if (remark.contains("\"")){
                remark = remark.replaceAll("\"","");
            }
            if (remark.contains("\\")){
                remark = remark.replace("\\","");
            }
            try {
                // A remark of 240 UTF-8 bytes or more is cut to at most 237 bytes. A shorter one
                // is kept whole. If encoding fails, newRemark stays "" and the payload is still
                // built.
                if (remark.getBytes("utf-8").length >= 240) {
                    newRemark = cutStringByByteUtf8(remark, 237);
                } else {
                    newRemark = remark;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String invoiceType = invoiceMain.getInvoiceType();
        String Value1 = "";
        String Value2 = "";
        String Value3 = "";
        String Value4 = "";
        String Value5 = "";
        String Value6 = "";
        String Value7 = "";
        String Value8 = "";
        String Value9 = "";
        String Value10 = "";
        String Value11 = "";
        String Value12 = "";
        String Value13 = invoiceMain.getImageId();
        String Value14 = invoiceMain.getTenantId();
        String Value15 = "";
        String Value16 = invoiceMain.getImageUrl();
        String Value17 = invoiceMain.getBillEntityCode();
        String Value18 = "";
        String Value19 = "";
        String Value20 = invoiceMain.getAreaName();
        String Value21 = "";
        // Ext2 of "1" or "2" selects one of two labels. Any other value, null included, leaves
        // VALUE21 empty.
        if ("1".equals(invoiceMain.getExt2())) {
            Value21 = "商采";
        } else if ("2".equals(invoiceMain.getExt2())) {
            Value21 = "非商采";
        } else {
            Value21 = "";
        }
        // Ext1 is copied into VALUE19 only when the bill entity code is exactly "D".
        if ("D".equals(invoiceMain.getBillEntityCode())) {
            Value19 = invoiceMain.getExt1();
        } else {
            Value19 = "";
        }

        // This group sends the full set of party, amount and remark fields. VALUE12 is built from
        // the detail lines here instead of being read from the main record.
        if ("c".equals(invoiceType) || "ce".equals(invoiceType) || "s".equals(invoiceType) ||
                "se".equals(invoiceType) || "cj".equals(invoiceType) || "ct".equals(invoiceType)) {
            String taxAmount = invoiceMain.getTaxAmount();
            // A tax amount of "*" is cleared first, because zh below would otherwise pass "*" to
            // the BigDecimal constructor, which rejects it.
            if (!Tools.isEmpty(taxAmount) && "*".equals(taxAmount)) {
                invoiceMain.setTaxAmount("");
            }
            List<String> stringList = new ArrayList<>();
            List<PhoenixDiscernDataEvent.InvoiceDetails> listdetails = phoenixDiscernDataEvent.getInvoiceDetails(); //获取实体的主单明细行
            for (PhoenixDiscernDataEvent.InvoiceDetails detail : listdetails) {
                String taxRate = detail.getTaxRate();
                if (!Tools.isEmpty(taxRate)) {
                    // Each line rate is shifted two decimal places, e.g. "13" becomes "0.13" and
                    // "6" becomes "0.06"; a value such as "13.00" keeps its scale and becomes
                    // "0.1300". Empty rates are skipped.
                    stringList.add(new BigDecimal(taxRate).movePointLeft(2).toString());
                }
            }
            String newTaxRate = "";
            if (stringList != null) {
                List<String> newStringList = removeDuplicateWithOrder(stringList);
                newTaxRate = String.join(",", newStringList);
            }
            Value1 = invoiceMain.getInvoiceNo();
            Value2 = invoiceMain.getInvoiceCode();
            Value3 = invoiceMain.getPurchaserTaxNo();
            Value4 = invoiceMain.getPurchaserName();
            Value5 = invoiceMain.getSellerTaxNo();
            Value6 = invoiceMain.getSellerName();
            Value7 = invoiceMain.getPaperDrewDate();
            // Here and in the branches below, amounts pass through zh, so an empty amount becomes
            // "0.00" while a non-empty one keeps the scale it arrived with.
            Value8 = zh(invoiceMain.getAmountWithoutTax()).toString();
            Value9 = zh(invoiceMain.getTaxAmount()).toString();
            Value10 = newRemark;
            Value11 = invoiceMain.getInvoiceType();
            Value12 = newTaxRate;
            Value15 = invoiceMain.getInvoiceStatus();
            Value18 = invoiceMain.getSerialNumber();
        } else if ("j".equals(invoiceType) || "cd".equals(invoiceType) || "cb".equals(invoiceType)) {
            Value1 = invoiceMain.getInvoiceNo();
            Value2 = invoiceMain.getInvoiceCode();
            Value3 = invoiceMain.getPurchaserTaxNo();
            Value4 = invoiceMain.getPurchaserName();
            Value5 = invoiceMain.getSellerTaxNo();
            Value6 = invoiceMain.getSellerName();
            Value7 = invoiceMain.getPaperDrewDate();
            Value8 = zh(invoiceMain.getAmountWithoutTax()).toString();
            Value9 = zh(invoiceMain.getTaxAmount()).toString();
            Value10 = newRemark;
            Value11 = invoiceMain.getInvoiceType();
            Value12 = invoiceMain.getTaxRate();
            Value15 = invoiceMain.getInvoiceStatus();
            Value18 = invoiceMain.getSerialNumber();
        } else if ("fj".equals(invoiceType)) {
            Value11 = invoiceMain.getInvoiceType();
            Value18 = invoiceMain.getSerialNumber();
        } else if ("t".equals(invoiceType)) {
            Value1 = invoiceMain.getInvoiceNo();
            if (!Tools.isEmpty(invoiceMain.getStartDate())) {
                Value7 = CommonTools.millisecondToDate(invoiceMain.getStartDate());
            }
            Value8 = zh(invoiceMain.getAmountWithTax()).toString();
            Value11 = invoiceMain.getInvoiceType();
            Value15 = invoiceMain.getInvoiceStatus();
            Value18 = invoiceMain.getSerialNumber();
        } else if ("taxi".equals(invoiceType)) {
            Value1 = invoiceMain.getInvoiceNo();
            Value2 = invoiceMain.getInvoiceCode();
            if (!Tools.isEmpty(invoiceMain.getStartDate())) {
                Value7 = CommonTools.millisecondToDate(invoiceMain.getStartDate());
            }
            Value8 = zh(invoiceMain.getAmountWithTax()).toString();
            Value11 = invoiceMain.getInvoiceType();
            Value15 = invoiceMain.getInvoiceStatus();
            Value18 = invoiceMain.getSerialNumber();
        } else if ("quota".equals(invoiceType)) {
            Value1 = invoiceMain.getInvoiceNo();
            Value2 = invoiceMain.getInvoiceCode();
            Value8 = zh(invoiceMain.getAmountWithTax()).toString();
            Value11 = invoiceMain.getInvoiceType();
            Value15 = invoiceMain.getInvoiceStatus();
            Value18 = invoiceMain.getSerialNumber();
        } else if ("p".equals(invoiceType)) {
            Value1 = invoiceMain.getInvoiceNo();
            Value2 = invoiceMain.getInvoiceCode();
            Value8 = zh(invoiceMain.getTotal()).toString();
            Value11 = invoiceMain.getInvoiceType();
            if (!Tools.isEmpty(invoiceMain.getDateOfIssue())) {
                Value7 = CommonTools.millisecondToDate(invoiceMain.getDateOfIssue());
            }
            Value15 = invoiceMain.getInvoiceStatus();
            Value18 = invoiceMain.getSerialNumber();
        } else if ("bus".equals(invoiceType)) {
            Value1 = invoiceMain.getInvoiceNo();
            Value2 = invoiceMain.getInvoiceCode();
            if (!Tools.isEmpty(invoiceMain.getStartDate())) {
                Value7 = CommonTools.millisecondToDate(invoiceMain.getStartDate());
            }
            Value8 = zh(invoiceMain.getAmountWithTax()).toString();
            Value11 = invoiceMain.getInvoiceType();
            Value15 = invoiceMain.getInvoiceStatus();
            Value18 = invoiceMain.getSerialNumber();
        } else if ("toll".equals(invoiceType)) {
            Value1 = invoiceMain.getInvoiceNo();
            Value2 = invoiceMain.getInvoiceCode();
            if (!Tools.isEmpty(invoiceMain.getStartDate())) {
                Value7 = CommonTools.millisecondToDate(invoiceMain.getStartDate());
            }
            Value8 = zh(invoiceMain.getAmountWithTax()).toString();
            Value11 = invoiceMain.getInvoiceType();
            Value15 = invoiceMain.getInvoiceStatus();
            Value18 = invoiceMain.getSerialNumber();
        } else if ("vs".equals(invoiceType)) {
            Value1 = invoiceMain.getInvoiceNo();
            Value2 = invoiceMain.getInvoiceCode();
            Value3 = invoiceMain.getPurchaserTaxNo();
            Value4 = invoiceMain.getPurchaserName();
            Value5 = invoiceMain.getSellerTaxNo();
            Value6 = invoiceMain.getSellerName();
            Value7 = invoiceMain.getPaperDrewDate();
            Value8 = zh(invoiceMain.getAmountWithTax()).toString();
            Value11 = invoiceMain.getInvoiceType();
            Value15 = invoiceMain.getInvoiceStatus();
            Value18 = invoiceMain.getSerialNumber();
        } else if ("im".equals(invoiceType)) {
            Value1 = invoiceMain.getInvoiceNo();
            Value2 = invoiceMain.getInvoiceCode();
            Value3 = invoiceMain.getPurchaserTaxNo();
            Value4 = invoiceMain.getPurchaserName();
            Value5 = invoiceMain.getSellerTaxNo();
            Value6 = invoiceMain.getSellerName();
            Value7 = invoiceMain.getPaperDrewDate();
            Value8 = zh(invoiceMain.getAmountWithTax()).toString();
            Value9 = zh(invoiceMain.getTaxAmount()).toString();
            Value10 = newRemark;
            Value11 = invoiceMain.getInvoiceType();
            Value15 = invoiceMain.getInvoiceStatus();
            Value18 = invoiceMain.getSerialNumber();
        } else {
            log.info("【***************未定义该类型***************】");
        }
        // The JSON is assembled by plain concatenation. Apart from the remark, values are inserted
        // without escaping, and nulls appear as the text null.
        return "{\n" +
                "    \"INVOKEFMSWS_Input\": {\n" +
                "        \"RESTHeader\": {\n" +
                "            \"Responsibility\": \"FND_REP_APP\",\n" +
                "            \"RespApplication\": \"FND\",\n" +
                "            \"SecurityGroup\": \"STANDARD\",\n" +
                "            \"NLSLanguage\": \"SIMPLIFIED CHINESE\",\n" +
                "            \"Org_Id\": \"0\"\n" +
                "        },\n" +
                "        \"InputParameters\": {\n" +
                "            \"P_IFACE_CODE\": \"CUXAPI008EIPPINV_I\",\n" +
                "            \"P_BATCH_NUMBER\": \"" + UUID.randomUUID() + "\",\n" +
                "            \"P_LINE_COUNT\": \"1\",\n" +
                "            \"P_SOURCE_CODE\": \"27\",\n" +
                "            \"P_REQUEST_LINE\": {\n" +
                "                \"P_REQUEST_LINE_ITEM\": [\n" +
                "                    {\n" +
                "                        \"VALUE1\": \"" + Value1 + "\",\n" +
                "                        \"VALUE2\": \"" + Value2 + "\",\n" +
                "                        \"VALUE3\": \"" + Value3 + "\",\n" +
                "                        \"VALUE4\": \"" + Value4 + "\",\n" +
                "                        \"VALUE5\": \"" + Value5 + "\",\n" +
                "                        \"VALUE6\": \"" + Value6 + "\",\n" +
                "                        \"VALUE7\": \"" + Value7 + "\",\n" +
                "                        \"VALUE8\": \"" + Value8 + "\",\n" +
                "                        \"VALUE9\": \"" + Value9 + "\",\n" +
                "                        \"VALUE10\": \"" + Value10 + "\",\n" +
                "                        \"VALUE11\": \"" + Value11 + "\",\n" +
                "                        \"VALUE12\": \"" + Value12 + "\",\n" +
                "                        \"VALUE13\": \"" + Value13 + "\",\n" +
                "                        \"VALUE14\": \"" + Value14 + "\",\n" +
                "                        \"VALUE15\": \"" + Value15 + "\",\n" +
                "                        \"VALUE16\": \"" + Value16 + "\",\n" +
                "                        \"VALUE17\": \"" + Value17 + "\",\n" +
                "                        \"VALUE18\": \"" + Value18 + "\",\n" +
                "                        \"VALUE19\": \"" + Value19 + "\",\n" +
                "                        \"VALUE20\": \"" + Value20 + "\",\n" +
                "                        \"VALUE21\": \"" + Value21 + "\"\n" +
                "                    }\n" +
                "                ]\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "}";
    }

    //List 去重 同时 保持顺序不变
    public static List removeDuplicateWithOrder(List list) {
        // Removes duplicates while keeping first occurrences in order, because HashSet.add returns
        // false for an element already seen. The caller's list is rewritten in place to the
        // deduplicated contents, and a separate new list holding the same elements is returned.
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
        return newList;
    }

    /**
     * Parses an amount string. A null or empty string, as judged by Tools.isEmpty, gives 0.00 with
     * scale 2. Any other input keeps its own scale, so "5" gives 5 and not 5.00. A non-numeric
     * string makes the BigDecimal constructor throw NumberFormatException.
     */
    public static BigDecimal zh(String je) {
        if (Tools.isEmpty(je)) {
            return new BigDecimal("0.00").setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return new BigDecimal(je);
    }

    /**
     * Returns the longest prefix of str that fits in len UTF-8 bytes without splitting a
     * character. The caller only passes strings of at least 240 bytes with len 237, so bs[len]
     * always exists.
     */
    private static String cutStringByByteUtf8(String str, int len) {
        try {
            byte[] bs = str.getBytes("utf-8");
            // Example: with one ASCII byte followed by 3-byte characters, characters start at
            // bytes 1, 4, …, 235, 238. Bytes 237 and 236 are continuation bytes, so count is 2 and
            // 235 bytes are kept. When byte 237 starts a character, count is 0 and exactly 237
            // bytes are kept.
            int count = 0;
            // 截断处落在字符中间时，退回到该字符的首字节（UTF-8 后续字节为 10xxxxxx）
            for (int i = len; i > 0; i--) {
                if ((bs[i] & 0xC0) != 0x80) {
                    break;
                }
                count++;
            }
            // The kept length is len minus the continuation bytes stepped over, so it ends just
            // before the character that would have been split.
            return new String(bs, 0, len - count, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("字符编码异常，不支持utf-8", e);
        }
    }


}
