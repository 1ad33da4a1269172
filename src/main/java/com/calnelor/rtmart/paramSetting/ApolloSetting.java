/*
 * Connection settings for the integration platform: client user id, host and port.
 */
package com.calnelor.rtmart.paramSetting;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 集成平台长连接参数, bound from properties under "calnelor.apollo".
 */
@Data
@Component
@ConfigurationProperties("calnelor.apollo")
public class ApolloSetting {
    private String clientUserId;
    private String host;
    /**
     * Stays 0 when the property is missing.
     */
    private int port;

}
