/*
 * Holds the platform URL, credentials, tenant and client identifiers, and the per-action names
 * used for calls to the integration platform. Spring Boot's relaxed binding maps the kebab-case
 * prefix to these fields, and the invoice push handler passes businessStatusChangeAction as the
 * action for its status change call.
 */
package com.calnelor.rtmart.paramSetting;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Bound from properties under "calnelor.apolloApi" through the Lombok setters. Properties that
 * are not set stay null.
 */
@Data
@Component
@ConfigurationProperties("calnelor.apollo-api")
public class ApolloApiSetting {
    private String url;
    private String authentication;
    private String salesBillUploadAction;
    private String backTicketAction;
    private String businessStatusChangeAction;
    private String batchUpdateCustomFieldAction;
    private String userTokenAction;
    private String shortLinkAction;
    private String tenantCode;
    private String tenantId;
    private String uiaSign;
    private String customerNo;
    private String userCode;
    private String clientId;
    private String clientSecret;

}
