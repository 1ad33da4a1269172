/*
 * Calls an integration platform action over HTTP. The action name, the two credentials from
 * ApolloApiSetting and the caller's serial number go in headers, and the JSON body is posted to
 * the configured URL.
 */
package com.calnelor.rtmart.service.impl;

import com.calnelor.rtmart.paramSetting.ApolloApiSetting;
import com.calnelor.rtmart.service.getResponseByApolloService;
import com.calnelor.rtmart.utils.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class getResponseByApolloServiceImpl implements getResponseByApolloService {

    @Autowired
    private ApolloApiSetting apolloApiSetting;

    @Override
    public String getByApollo(String action, String body, String key) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("action", action);
        headers.put("Authentication", apolloApiSetting.getAuthentication());
        headers.put("uiaSign", apolloApiSetting.getUiaSign());
        headers.put("serialNo", key);
        // The reply body is returned as is; a status of 300 or above, or a connection failure,
        // arrives as IOException.
        return HttpClient.sendPost(apolloApiSetting.getUrl(), body, headers);
    }
}
