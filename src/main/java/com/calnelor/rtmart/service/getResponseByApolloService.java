/*
 * Contract for calling an integration platform action with a JSON body and a serial number.
 */
package com.calnelor.rtmart.service;

public interface getResponseByApolloService {
    /**
     * 调用集成平台接口
     *
     * @param action 接口动作
     * @param body   JSON 报文
     * @param key    流水号
     * @return 集成平台返回内容
     */
    String getByApollo(String action, String body, String key) throws Exception;
}
