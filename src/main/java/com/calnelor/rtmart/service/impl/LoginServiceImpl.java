/*
 * Turns a login request into a QR code for a mobile single-sign-on link. The user code from the
 * JSON body obtains an access token through getResponseByApolloService, using client credentials
 * from ApolloApiSetting. The token goes onto GlobalConstant.mobileUrl with the system and bill
 * codes, and the gateway shortens that link. ZXingCode then renders the short link as a PNG
 * written straight to the servlet response. Each step needs the previous reply, so any failed step
 * returns a Fail Response.
 */
package com.calnelor.rtmart.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.calnelor.rtmart.configuration.ZXingCode;
import com.calnelor.rtmart.constant.GlobalConstant;
import com.calnelor.rtmart.entity.Response;
import com.calnelor.rtmart.paramSetting.ApolloApiSetting;
import com.calnelor.rtmart.service.LoginService;
import com.calnelor.rtmart.service.getResponseByApolloService;
import com.calnelor.rtmart.utils.CommonTools;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginServiceImpl implements LoginService {
    private static final Logger log = LoggerFactory.getLogger(LoginServiceImpl.class);
    @Autowired
    private getResponseByApolloService responseByApolloService;
    @Autowired
    private ApolloApiSetting apolloApiSetting;

    @Override
    public Response getQRCode(String body, HttpServletResponse response) throws Exception {
        Map mapMain = CommonTools.writeJsonToMap(body);
        String userCode = mapMain.getOrDefault("userCode", "").toString();
        String systemOrig = mapMain.getOrDefault("systemOrig", "").toString();
        String billCode = mapMain.getOrDefault("billCode", "").toString();
        String type = mapMain.getOrDefault("type", "").toString();
        // Fields are checked in this order and only the first missing one is reported. Absent keys
        // default to an empty string, so they fail here rather than throwing.
        if (StringUtils.isEmpty(userCode)) { return Response.from(Response.Fail, "用户工号不能为空"); }
        if (StringUtils.isEmpty(systemOrig)) { return Response.from(Response.Fail, "系统来源不能为空"); }
        if (StringUtils.isEmpty(billCode)) { return Response.from(Response.Fail, "请款单号不能为空"); }
        if (StringUtils.isEmpty(type)) { return Response.from(Response.Fail, "请求类型不能为空"); }
        Map map = new HashMap<>();
        map.put("clientId", apolloApiSetting.getClientId());
        map.put("clientSecret", apolloApiSetting.getClientSecret());
        map.put("username", userCode);
        map.put("tenantCode", apolloApiSetting.getTenantCode());
        // 日志中不输出 clientSecret
        Map logMap = new HashMap<>(map);
        logMap.remove("clientSecret");
        log.info("开始调用使用client信息获取用户token接口:{}", CommonTools.writeMapToJson(logMap));
        String result = responseByApolloService.getByApollo(apolloApiSetting.getUserTokenAction(), CommonTools.writeMapToJson(map), userCode);
        JSONObject jsonObject = JSON.parseObject(result);
        // 日志中不输出 accessToken
        Map resultLogMap = new HashMap<>(jsonObject);
        resultLogMap.remove("accessToken");
        log.info("调用使用client信息获取用户token完成:{}", CommonTools.writeMapToJson(resultLogMap));
        String code = jsonObject.getString("code");
        // The token reply counts as success only when its code is exactly the string "1".
        if (!"1".equals(code)) { return Response.from(Response.Fail, "该用户不存在，请联系管理员同步。"); }
        String accessToken = jsonObject.getString("accessToken");
        String pUrl = "";
        // Both values are non-empty after the checks above, so pUrl always becomes, e.g.,
        // ?systemOrig=A&billCode=B, and the token is then appended with &.
        if (StringUtils.isNotEmpty(systemOrig)) {
            pUrl += (StringUtils.isNotEmpty(pUrl) ? "&" : "?") + "systemOrig=" + systemOrig;
        }
        if (StringUtils.isNotEmpty(billCode)) {
            pUrl += (StringUtils.isNotEmpty(pUrl) ? "&" : "?") + "billCode=" + billCode;
        }
        String toUrl = GlobalConstant.mobileUrl + pUrl + "&token=" + accessToken;
        log.info("单点地址:{}", GlobalConstant.mobileUrl + pUrl);
        Map linkMap = new HashMap<>();
        linkMap.put("url", toUrl);
        // Requests an expiration of 86400 seconds, i.e. 24 hours.
        linkMap.put("expirationSeconds", "86400");
        linkMap.put("prefixUrl", "");
        // 日志中不输出带 token 的地址
        Map linkLogMap = new HashMap<>(linkMap);
        linkLogMap.remove("url");
        log.info("开始生成短链接:{}", CommonTools.writeMapToJson(linkLogMap));
        result = responseByApolloService.getByApollo(apolloApiSetting.getShortLinkAction(), CommonTools.writeMapToJson(linkMap), billCode);
        log.info("生成短链接完成:{}", result);
        JSONObject linkObject = JSON.parseObject(result);
        code = linkObject.getString("code");
        // Only the code TXWR000000 is accepted; otherwise the short-link reply's own message
        // becomes the failure text.
        if (!"TXWR000000".equals(code)) { return Response.from(Response.Fail, linkObject.getString("message")); }
        String shortUrl = linkObject.getJSONObject("result").getString("shortUrl");
        try {
            ZXingCode zp = ZXingCode.getInstance();
            // The QR image encodes the short URL rather than the token-bearing address, at 100 by
            // 100 pixels.
            BufferedImage bim = zp.getQRCODEBufferedImage(
                    shortUrl,
                    BarcodeFormat.QR_CODE,
                    100,
                    100,
                    zp.getEncodeHintType());
            response.setContentType("image/png");
            // The PNG bytes go directly to the HTTP output stream, so the returned Response
            // carries that same stream rather than the image data.
            ImageIO.write(bim, "png", response.getOutputStream());
            return Response.from(Response.OK, "获取成功", response.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return Response.from(Response.Fail, e.getMessage());
        }
    }
}
