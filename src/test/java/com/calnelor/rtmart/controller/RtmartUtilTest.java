/*
 * Checks the EBS message that RtmartUtil.getPhoenixDiscernDataInfo builds from an invoice, without
 * starting Spring. Each case sets the invoice main fields and reads back the VALUEn fields of the
 * first request line item. The details always carry percentage rates 13, 9 and 13, so where a type
 * uses them, the expected rate list is the distinct rates as decimals.
 */
package com.calnelor.rtmart.controller;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.rtmart.entity.PhoenixDiscernDataEvent;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The EBS message that the phoenix.discern.data job builds from the pushed invoice.
 */
class RtmartUtilTest {

    private static final String DETAILS = "\"invoiceDetails\":[{\"taxRate\":\"13\"},{\"taxRate\":\"9\"},{\"taxRate\":\"13\"}]";

    /**
     * Joins the given invoiceMain JSON with the fixed details, binds the result with Hutool and
     * digs down to the first P_REQUEST_LINE_ITEM.
     */
    private static JSONObject item(String invoiceMain) {
        PhoenixDiscernDataEvent event = JSONUtil.toBean("{\"invoiceMain\":" + invoiceMain + "," + DETAILS + "}", PhoenixDiscernDataEvent.class);
        return JSON.parseObject(RtmartUtil.getPhoenixDiscernDataInfo(event)).getJSONObject("INVOKEFMSWS_Input")
                .getJSONObject("InputParameters").getJSONObject("P_REQUEST_LINE").getJSONArray("P_REQUEST_LINE_ITEM").getJSONObject(0);
    }

    @Test
    void eachInvoiceTypeFillsItsOwnValues() {
        // 1698811200000 is 2023-11-01 12:00 in China, the same date on any machine from UTC-4 to UTC+11.
        String common = "\"invoiceNo\":\"N1\",\"invoiceCode\":\"C1\",\"taxRate\":\"0.03\",\"amountWithTax\":\"50\",\"amountWithoutTax\":\"100.00\","
                + "\"total\":\"88\",\"startDate\":\"1698811200000\",\"dateOfIssue\":\"1698811200000\",\"paperDrewDate\":\"20231102\",\"imageId\":\"IMG\"";

        // Type s: rates come from the details, a "*" tax becomes 0.00, VALUE8 is amountWithoutTax
        // and VALUE7 is paperDrewDate unchanged.
        JSONObject special = item("{\"invoiceType\":\"s\",\"taxAmount\":\"*\"," + common + "}");
        assertThat(special.getString("VALUE12")).isEqualTo("0.13,0.09");
        assertThat(special.getString("VALUE9")).isEqualTo("0.00");
        assertThat(special.getString("VALUE8")).isEqualTo("100.00");
        assertThat(special.getString("VALUE7")).isEqualTo("20231102");

        // Type j takes the main taxRate instead of the detail rates.
        assertThat(item("{\"invoiceType\":\"j\"," + common + "}").getString("VALUE12")).isEqualTo("0.03");

        // Type t: VALUE7 is the millisecond date turned into yyyyMMdd, VALUE8 is amountWithTax and
        // VALUE2 stays empty.
        JSONObject train = item("{\"invoiceType\":\"t\"," + common + "}");
        assertThat(train.getString("VALUE7")).isEqualTo("20231101");
        assertThat(train.getString("VALUE8")).isEqualTo("50");
        assertThat(train.getString("VALUE2")).isEmpty();

        JSONObject plane = item("{\"invoiceType\":\"p\"," + common + "}");
        assertThat(plane.getString("VALUE8")).isEqualTo("88");
        assertThat(plane.getString("VALUE7")).isEqualTo("20231101");

        // Type fj leaves the invoice number out but still reports its type in VALUE11.
        JSONObject attachment = item("{\"invoiceType\":\"fj\"," + common + "}");
        assertThat(attachment.getString("VALUE1")).isEmpty();
        assertThat(attachment.getString("VALUE11")).isEqualTo("fj");

        // An unknown type leaves VALUE11 empty yet still carries imageId in VALUE13.
        JSONObject unknown = item("{\"invoiceType\":\"zz\"," + common + "}");
        assertThat(unknown.getString("VALUE11")).isEmpty();
        assertThat(unknown.getString("VALUE13")).isEqualTo("IMG");
    }

    @Test
    void purchaseKindAndExt1FollowExt2AndBillEntity() {
        // ext2 1 gives 商采 and ext2 2 gives 非商采. VALUE19 carries ext1 only in the first case, where
        // billEntityCode is D, so these cases do not show whether ext2 or billEntityCode decides
        // it.
        assertThat(item("{\"invoiceType\":\"fj\",\"ext2\":\"1\",\"billEntityCode\":\"D\",\"ext1\":\"E1\"}"))
                .containsEntry("VALUE21", "商采").containsEntry("VALUE19", "E1");
        assertThat(item("{\"invoiceType\":\"fj\",\"ext2\":\"2\",\"billEntityCode\":\"A\",\"ext1\":\"E1\"}"))
                .containsEntry("VALUE21", "非商采").containsEntry("VALUE19", "");
        // Any other ext2 leaves VALUE21 empty.
        assertThat(item("{\"invoiceType\":\"fj\",\"ext2\":\"3\"}")).containsEntry("VALUE21", "");
    }

    @Test
    void remarkLosesQuotesAndBackslashesAndIsCutAt237BytesOnACharacterBoundary() {
        // The remark binds to a, quote, b, backslash, c; dropping the quote and the backslash
        // leaves abc.
        assertThat(item("{\"invoiceType\":\"s\",\"remark\":\"a\\\"b\\\\c\"}").getString("VALUE10")).isEqualTo("abc");

        // One ASCII byte plus 100 three-byte characters makes 301 UTF-8 bytes, well over the
        // limit.
        StringBuilder remark = new StringBuilder("a");
        for (int i = 0; i < 100; i++) {
            remark.append('票');
        }
        String cut = item("{\"invoiceType\":\"s\",\"remark\":\"" + remark + "\"}").getString("VALUE10");
        // 1 + 3 * 78 = 235 bytes: the 79th character would end at byte 238.
        assertThat(cut.getBytes(StandardCharsets.UTF_8)).hasSize(235);
        // The cut text must be a prefix of the original, so no character is split or replaced.
        assertThat(remark.toString()).startsWith(cut);

        // 238 bytes: more than 237 but under 240, so it stays whole.
        String shortRemark = remark.substring(0, 80);
        assertThat(item("{\"invoiceType\":\"s\",\"remark\":\"" + shortRemark + "\"}").getString("VALUE10")).isEqualTo(shortRemark);
    }
}
