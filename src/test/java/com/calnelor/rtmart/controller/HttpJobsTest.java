/*
 * Drives each /api endpoint through TestRestTemplate on the random port and checks both the reply
 * and what the platform program recorded. Replies that pass on the platform's own answer carry the
 * string code "1". The service's own Response results carry an integer code, which is why the
 * assertions compare different types.
 */
package com.calnelor.rtmart.controller;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.rtmart.PlatformTestBase;
import com.calnelor.rtmart.entity.SalesbillEvent;
import com.calnelor.rtmart.service.impl.SalesBillServiceImpl;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Each /api endpoint called over HTTP on the running service, with the platform stand-in beside it.
 */
@ExtendWith(OutputCaptureExtension.class)
class HttpJobsTest extends PlatformTestBase {

    @Autowired
    private TestRestTemplate rest;

    /**
     * Posts the JSON to /api/<path> with a JSON content type and reads the reply as the given
     * type.
     */
    private <T> ResponseEntity<T> post(String path, String json, Class<T> type) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity("/api/" + path, new HttpEntity<>(json, headers), type);
    }

    @Test
    void getQRCodeAnswersPngOfShortLinkThatRedirectsToMobilePageWithTokenKeptOutOfTheLog(CapturedOutput output) throws Exception {
        // A valid request with an existing user code; the reply is read as raw bytes so the image
        // can be decoded.
        ResponseEntity<byte[]> response = post("getQRCode", "{\"userCode\":\"10001\",\"systemOrig\":\"EBS\",\"billCode\":\"QR-1\",\"type\":\"1\"}", byte[].class);
        assertThat(response.getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_PNG);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.getBody()));
        assertThat(image.getWidth()).isEqualTo(100);
        // Reads the QR code back with ZXing; its text is the short link the service issued.
        String shortUrl = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();

        HttpURLConnection connection = (HttpURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be inspected.
        connection.setInstanceFollowRedirects(false);
        assertThat(connection.getResponseCode()).isEqualTo(302);
        String location = connection.getHeaderField("Location");
        assertThat(location).startsWith(platform + "/mobile/index.html?systemOrig=EBS&billCode=QR-1&token=");
        // 6 is the length of "token=", so this takes the token value and checks that no captured
        // output contains it.
        assertThat(output.getOut()).doesNotContain(location.substring(location.indexOf("token=") + 6));
    }

    @Test
    void getQRCodeRefusesEmptyFieldsAndUnknownUser() {
        // Each pair is a request and its exact expected message: one missing or empty field per
        // case, then an unknown user code.
        String[][] cases = {
                {"{\"systemOrig\":\"EBS\",\"billCode\":\"B\",\"type\":\"1\"}", "用户工号不能为空"},
                {"{\"userCode\":\"10001\",\"systemOrig\":\"\",\"billCode\":\"B\",\"type\":\"1\"}", "系统来源不能为空"},
                {"{\"userCode\":\"10001\",\"systemOrig\":\"EBS\",\"type\":\"1\"}", "请款单号不能为空"},
                {"{\"userCode\":\"10001\",\"systemOrig\":\"EBS\",\"billCode\":\"B\"}", "请求类型不能为空"},
                {"{\"userCode\":\"99999\",\"systemOrig\":\"EBS\",\"billCode\":\"B\",\"type\":\"1\"}", "该用户不存在，请联系管理员同步。"}};
        for (String[] c : cases) {
            JSONObject body = JSON.parseObject(post("getQRCode", c[0], String.class).getBody());
            assertThat(body.getIntValue("code")).isZero();
            assertThat(body.getString("message")).isEqualTo(c[1]);
        }
    }

    @Test
    void salesBillUploadSendsWorkedOutAmountsAndAnswersThePlatformsReplyOrTheError() throws Exception {
        // 113.00 including tax at rate 0.13 splits as 113 × 0.13 ÷ 1.13 = 13.00 tax and 100.00
        // without tax in the body sent on.
        JSONObject reply = post("salesBillUpload", "{\"businessBillType\":\"AR\",\"status\":\"1\",\"message\":[{\"salesBillMain\":{\"salesbillNo\":\"SB-UP\"},"
                + "\"salesBillDetails\":[{\"amountWithTax\":\"113.00\",\"taxRate\":\"0.13\"}]}]}", JSONObject.class).getBody();
        assertThat(reply).containsEntry("code", "1");
        // The posted body also gains customNo C0001, which the request never carried.
        JSONObject body = JSON.parseObject(awaitApi("salesBillUpload", "SB-UP").getString("body"));
        assertThat(body.getString("customNo")).isEqualTo("C0001");
        assertThat(body.getJSONObject("message").getJSONArray("salesBillDetails").getJSONObject(0))
                .containsEntry("taxAmount", "13.00").containsEntry("amountWithoutTax", "100.00");

        // An empty amountWithTax cannot be worked out, so the service answers with its own failure
        // instead of a platform reply.
        JSONObject failed = post("salesBillUpload", "{\"message\":[{\"salesBillMain\":{\"salesbillNo\":\"SB-BAD\"},"
                + "\"salesBillDetails\":[{\"amountWithTax\":\"\",\"taxRate\":\"0.13\"}]}]}", JSONObject.class).getBody();
        assertThat(failed).containsEntry("code", 0);
        assertThat(failed.getString("message")).startsWith("业务单接口异常");
    }

    @Test
    void taxIsWorkedOutFromAmountWithTaxAndRateRoundedHalfUp() {
        SalesbillEvent event = JSONUtil.toBean("{\"message\":[{\"salesBillDetails\":[{\"amountWithTax\":\"100\",\"taxRate\":\"0.13\"},"
                + "{\"amountWithTax\":\"10.005\",\"taxRate\":\"0.06\"},{\"amountWithTax\":\"50\",\"taxRate\":\"0\"}]}]}", SalesbillEvent.class);
        // Each row is amount with tax, tax, and amount without tax, rounded half-up to two places.
        // 100 at 0.13 gives a tax of 100 × 0.13 ÷ 1.13 = 11.504, so 11.50 and 88.50. 10.005
        // becomes 10.01, with a tax of 0.566… rounded to 0.57 and 9.44 left. Rate 0 leaves all
        // 50.00 untaxed.
        String[][] expected = {{"100.00", "11.50", "88.50"}, {"10.01", "0.57", "9.44"}, {"50.00", "0.00", "50.00"}};
        int i = 0;
        // The method is called on a plain instance outside Spring.
        for (SalesbillEvent.SalesBillDetails detail : new SalesBillServiceImpl().computeDetailAmounts(event.getMessage().get(0))) {
            assertThat(new String[]{detail.getAmountWithTax(), detail.getTaxAmount(), detail.getAmountWithoutTax()}).containsExactly(expected[i++]);
        }
    }

    @Test
    void businessStatusChangeMarksPostedInvoiceForType4Status2AndPassesOtherRequestsOn() throws Exception {
        // businessType 4 with businessStatus 2 is handled by the service itself: it answers code 1
        // and calls batchUpdateCustomField, setting ext1 to 1.
        JSONObject posted = post("businessStatusChange", "{\"invoiceNo\":\"BS-1\",\"invoiceCode\":\"C\",\"businessType\":\"4\",\"businessStatus\":\"2\"}", JSONObject.class).getBody();
        assertThat(posted).containsEntry("code", 1).containsEntry("message", "记账状态更新成功");
        assertThat(awaitApi("batchUpdateCustomField", "BS-1").getString("body")).contains("{\"fieldKey\":\"ext1\",\"fieldValue\":\"1\"}");

        // Any other combination is sent to the platform's businessStatusChange action, and the
        // platform's reply, with string code "1", comes back.
        JSONObject other = post("businessStatusChange", "{\"invoiceNo\":\"BS-2\",\"invoiceCode\":\"C\",\"businessType\":\"4\",\"businessStatus\":\"1\"}", JSONObject.class).getBody();
        assertThat(other).containsEntry("code", "1").containsEntry("message", "success");
        assertThat(JSON.parseObject(awaitApi("businessStatusChange", "BS-2").getString("body"))).containsEntry("businessStatus", "1");

        // invoiceNo and invoiceCode are checked together; either one empty gives this refusal.
        JSONObject noInvoiceNo = post("businessStatusChange", "{\"invoiceNo\":\"\",\"invoiceCode\":\"C\",\"businessType\":\"4\",\"businessStatus\":\"2\"}", JSONObject.class).getBody();
        assertThat(noInvoiceNo).containsEntry("code", 0).containsEntry("message", "发票号码或发票代码不能为空");
    }

    @Test
    void backTicketSendsImageAndRemarkWithTenantFromSettings() throws Exception {
        // The posted body carries status 99 plus the tenant code, tenant id and user code that the
        // service takes from its settings.
        JSONObject reply = post("backTicket", "{\"imageId\":\"BT-1\",\"returnRemark\":\"抬头错误\"}", JSONObject.class).getBody();
        assertThat(reply).containsEntry("code", "1");
        assertThat(JSON.parseObject(awaitApi("backTicket", "BT-1").getString("body"))).containsEntry("remark", "抬头错误")
                .containsEntry("status", "99").containsEntry("tenantCode", "rtmart").containsEntry("tenantId", "1001").containsEntry("userCode", "10001");
    }

    @Test
    void testPrintsEbsMessageWithDistinctDecimalRatesAndStarTaxAsZero(CapturedOutput output) {
        // Details carry whole-number percentages 13, 6 and 13. The message should list each
        // distinct rate once as a decimal, 0.13,0.06, and turn the "*" tax amount into 0.00.
        post("test", "{\"invoiceMain\":{\"invoiceNo\":\"TE-1\",\"taxAmount\":\"*\",\"amountWithoutTax\":\"100.00\"},"
                + "\"invoiceDetails\":[{\"taxRate\":\"13\"},{\"taxRate\":\"6\"},{\"taxRate\":\"13\"}]}", String.class);
        // Only output after the ===make=== marker is searched, so earlier log lines cannot satisfy
        // the check.
        String printed = output.getOut().substring(output.getOut().indexOf("===make==="));
        assertThat(printed).contains("\"VALUE1\": \"TE-1\"", "\"VALUE9\": \"0.00\"", "\"VALUE12\": \"0.13,0.06\"");
    }
}
