/*
 * Request body of a ticket return: the image id and its remark.
 */
package com.calnelor.rtmart.entity;

import lombok.Data;

/**
 * 发票退回请求
 */
@Data
public class BackTicketEvent {
    private String imageId;
    private String returnRemark;
}
