/*
 * Copies eight calnelor.apolloApi.http.* properties into public static fields so that code outside
 * Spring injection can read them. Spring creates this component and calls each @Value setter once,
 * and each setter writes its static field. Until that has happened, every field is null, so static
 * readers only see values after the context has created this bean.
 */
package com.calnelor.rtmart.constant;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class GlobalConstant {

    //esb相关
    public static String esb_send;
    public static String esb_name;
    public static String esb_password;
    public static String billPush_url;
    public static String invoiceNotifyEventv4PushHandle;
    public static String mobileUrl;
    public static String gx_qs_send;
    public static String gx_tp_send;

    /**
     * The placeholder has no default after the key, so the property must be present in the
     * configuration.
     */
    @Value("${calnelor.apolloApi.http.esb_send}")
    public void setEsb_send(String esb_send) {
        GlobalConstant.esb_send = esb_send;
    }

    @Value("${calnelor.apolloApi.http.esb_name}")
    public void setEsb_name(String esb_name) {
        GlobalConstant.esb_name = esb_name;
    }

    @Value("${calnelor.apolloApi.http.esb_password}")
    public void setEsb_password(String esb_password) {
        GlobalConstant.esb_password = esb_password;
    }

    @Value("${calnelor.apolloApi.http.billPush_url}")
    public void setBillPush_url(String billPush_url) {
        GlobalConstant.billPush_url = billPush_url;
    }

    @Value("${calnelor.apolloApi.http.invoiceNotifyEventv4PushHandle}")
    public void setInvoiceNotifyEventv4PushHandle(String invoiceNotifyEventv4PushHandle) {
        GlobalConstant.invoiceNotifyEventv4PushHandle = invoiceNotifyEventv4PushHandle;
    }

    @Value("${calnelor.apolloApi.http.mobileUrl}")
    public void setMobileUrl(String mobileUrl) {
        GlobalConstant.mobileUrl = mobileUrl;
    }

    @Value("${calnelor.apolloApi.http.gx_qs_send}")
    public void setGx_qs_send(String gx_qs_send) {
        GlobalConstant.gx_qs_send = gx_qs_send;
    }

    @Value("${calnelor.apolloApi.http.gx_tp_send}")
    public void setGx_tp_send(String gx_tp_send) {
        GlobalConstant.gx_tp_send = gx_tp_send;
    }

}
