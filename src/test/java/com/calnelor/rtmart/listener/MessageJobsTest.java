/*
 * Pushes one message per queue through the platform program and lets the service's SDK connection
 * and listener handle it. Each test then checks the POST that reached the downstream address and
 * the receipt the service sent back, with its success flag and text. It also covers unparsable
 * payloads on every queue. It calls the listener singleton directly for a missing header and an
 * unknown queue.
 */
package com.calnelor.rtmart.listener;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.rtmart.PlatformTestBase;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Each queue's message pushed by the platform stand-in, through the SDK connection, the listener
 * and its handler, to the downstream address and the receipt.
 */
@ExtendWith(OutputCaptureExtension.class)
class MessageJobsTest extends PlatformTestBase {

    /**
     * Takes the first request line item from the ESB message body that a POST carried.
     */
    private static JSONObject item(JSONObject post) {
        return JSON.parseObject(post.getString("body")).getJSONObject("INVOKEFMSWS_Input").getJSONObject("InputParameters")
                .getJSONObject("P_REQUEST_LINE").getJSONArray("P_REQUEST_LINE_ITEM").getJSONObject(0);
    }

    /**
     * Waits for the receipt of msgId, then checks its success flag and that its payload text
     * contains the given phrase.
     */
    private static void assertReceipt(String msgId, boolean success, String text) throws InterruptedException {
        JSONObject receipt = awaitReceipt(msgId);
        assertThat(receipt.getJSONObject("header").getJSONObject("others").getBoolean("success")).isEqualTo(success);
        assertThat(receipt.getJSONObject("payload").getString("obj")).contains(text);
    }

    @Test
    void phoenixDiscernDataReachesEsbWithBasicAuthorization() throws Exception {
        String msgId = push("phoenix.discern.data", null, "{\"invoiceMain\":{\"invoiceType\":\"s\",\"invoiceNo\":\"PH-1\",\"taxAmount\":\"13.00\","
                + "\"amountWithoutTax\":\"100.00\"},\"invoiceDetails\":[{\"taxRate\":\"13\"},{\"taxRate\":\"6\"}]}");
        JSONObject post = awaitPost("/esb/send", "PH-1");
        // The ESB call must carry exactly this Basic authorization value.
        assertThat(post.getString("authorization")).isEqualTo("Basic ZXNiOmxvY2FsLWVzYi1wYXNzd29yZA==");
        // Detail rates 13 and 6 arrive as the decimal list.
        assertThat(item(post).getString("VALUE12")).isEqualTo("0.13,0.06");
        assertReceipt(msgId, true, "DMZ影像采集发票下发EBS成功");
    }

    @Test
    void purchaserInvoiceChangesStatusOnlyWhenAllConditionsHoldAndGoesToEsbOnlyWithAnImage() throws Exception {
        // Sets ext1 1, authStatus 2 and chargeUpStatus 1 and carries an image URL, so both a
        // status change and an ESB message are expected.
        String withImage = push("purchaserInvoiceMngtPushv4", null, "{\"invoiceNo\":\"PU-1\",\"ext1\":\"1\",\"authStatus\":2,\"chargeUpStatus\":1,"
                + "\"authTaxPeriod\":\"202311\",\"effectiveTaxAmount\":\"13.00\",\"recogInvoiceImageUrl\":\"http://img/1.jpg\"}");
        assertReceipt(withImage, true, "DMZ进项协同下发EBS成功");
        JSONObject statusChange = awaitApi("businessStatusChange", "PU-1");
        JSONObject esb = awaitPost("/esb/send", "PU-1");
        // Records are numbered in arrival order, so this proves the status change was made before
        // the ESB message was sent.
        assertThat(statusChange.getIntValue("no")).isLessThan(esb.getIntValue("no"));
        assertThat(JSON.parseObject(statusChange.getString("body")).getString("businessType")).isEqualTo("4");
        // VALUE3 carries authTaxPeriod.
        assertThat(item(esb).getString("VALUE3")).isEqualTo("202311");

        // chargeUpStatus 0 and no image URL: the receipt still reports success, but nothing
        // mentioning PU-2 may reach the platform.
        String noImage = push("purchaserInvoiceMngtPushv4", null, "{\"invoiceNo\":\"PU-2\",\"ext1\":\"1\",\"authStatus\":2,\"chargeUpStatus\":0}");
        assertReceipt(noImage, true, "DMZ进项协同不下发EBS");
        assertThat(recorded("PU-2")).isFalse();
    }

    @Test
    void invoiceReceiptUploadReachesSharedServiceSignAddress() throws Exception {
        // Sign-off push: the shared service body must carry appId PYT in msgHead and the sign
        // status in its first data row.
        String msgId = push("invoiceReceiptUpload", null, "{\"billCode\":\"QS-1\",\"imageId\":\"IMG-QS\",\"signStatus\":\"1\"}");
        JSONObject body = JSON.parseObject(awaitPost("/gongxiang/sign", "QS-1").getString("body"));
        assertThat(body.getJSONObject("msgHead").getString("appId")).isEqualTo("PYT");
        assertThat(body.getJSONArray("data").getJSONObject(0).getString("signStatus")).isEqualTo("1");
        assertReceipt(msgId, true, "DMZ签收下发共享成功");
    }

    @Test
    void invoiceRefundUploadReachesSharedServiceRefundAddress() throws Exception {
        // Refund push: the remark must arrive in the first data row at the refund address.
        String msgId = push("invoiceRefundUpload", null, "{\"billCode\":\"TP-1\",\"returnRemark\":\"抬头错误\"}");
        JSONObject body = JSON.parseObject(awaitPost("/gongxiang/refund", "TP-1").getString("body"));
        assertThat(body.getJSONArray("data").getJSONObject(0).getString("returnRemark")).isEqualTo("抬头错误");
        assertReceipt(msgId, true, "DMZ退票下发共享成功");
    }

    @Test
    void billPushv4SendsHeaderAndFirstBillNumberToMiddlePlatform() throws Exception {
        // The query values code, message and status reappear in the forwarded body, with message
        // renamed to msg, alongside the number of the first bill only.
        String msgId = push("billPushv4", "code=1&message=ok&status=2", "{\"main\":[{\"salesbillNo\":\"BP-1\"},{\"salesbillNo\":\"BP-2\"}]}");
        JSONObject body = JSON.parseObject(awaitPost("/zhongtai/billPush", "BP-1").getString("body"));
        assertThat(body).containsEntry("code", "1").containsEntry("msg", "ok").containsEntry("status", "2").containsEntry("salesBillNo", "BP-1");
        assertReceipt(msgId, true, "DMZ业务单反馈下发示例零售中台成功");
    }

    @Test
    void invoiceNotifyEventv4ForwardsOnlyApBills() throws Exception {
        // Pushed first and expected never to be forwarded, since only AP bills go on.
        push("invoice_notify_eventv4", null, "{\"invoiceMain\":{\"businessBillType\":\"AR\",\"invoiceNo\":\"NE-AR\"},\"invoiceDetails\":[]}");
        String msgId = push("invoice_notify_eventv4", null, "{\"invoiceMain\":{\"businessBillType\":\"AP\",\"invoiceNo\":\"NE-AP\","
                + "\"salesbillNo\":\"SB-9\",\"sellerBankName\":\"工行\",\"invoicerName\":\"张三\"},\"invoiceDetails\":[{\"cargoName\":\"苹果\"}]}");
        JSONObject body = JSON.parseObject(awaitPost("/zhongtai/invoiceNotify", "NE-AP").getString("body"));
        // The forwarded body spells salesBillNo with a capital B, although the push used
        // salesbillNo.
        assertThat(body.getJSONObject("invoiceMain")).containsEntry("salesBillNo", "SB-9")
                .containsEntry("sellerBankName", "工行").containsEntry("invoicerName", "张三");
        assertThat(body.getJSONArray("invoiceDetails").getJSONObject(0).getString("cargoName")).isEqualTo("苹果");
        assertReceipt(msgId, true, "DMZ协同下发示例零售中台成功");
        // Gives the earlier AR message extra time before asserting it was never forwarded.
        Thread.sleep(500);
        assertThat(recorded("NE-AR")).isFalse();
    }

    @Test
    void payloadThatIsNotTheExpectedJsonGivesFailureReceiptOnEveryQueue() throws Exception {
        for (String queue : new String[]{"phoenix.discern.data", "purchaserInvoiceMngtPushv4", "invoiceReceiptUpload",
                "invoiceRefundUpload", "billPushv4", "invoice_notify_eventv4"}) {
            // Text that is not JSON must give a failed receipt whose text mentions 异常, on each
            // queue.
            assertReceipt(push(queue, null, "not json"), false, "异常");
        }
    }

    @Test
    void unknownQueueIsOnlyLoggedAndMessageWithoutHeaderIsRefused(CapturedOutput output) {
        SealedMessage message = new SealedMessage();
        // A payload but no header: the listener refuses the message and returns false.
        message.setPayload(new SealedMessage.Payload());
        assertThat(ApolloResultListener.getInstance().onMessage(message)).isFalse();
        message.setHeader(new SealedMessage.Header());
        message.getHeader().setRequestName("noSuchQueue");
        message.getPayload().setObj("{}");
        // An unknown request name is accepted, returning true, and is only logged.
        assertThat(ApolloResultListener.getInstance().onMessage(message)).isTrue();
        assertThat(output).contains("无法找到【noSuchQueue】处理规则");
    }
}
