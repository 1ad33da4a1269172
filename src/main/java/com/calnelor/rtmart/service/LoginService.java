/*
 * Contract turning a JSON login request into a QR code image response.
 */
package com.calnelor.rtmart.service;

import com.calnelor.rtmart.entity.Response;

import javax.servlet.http.HttpServletResponse;

public interface LoginService {
    Response getQRCode(String body, HttpServletResponse response) throws Exception;
}
