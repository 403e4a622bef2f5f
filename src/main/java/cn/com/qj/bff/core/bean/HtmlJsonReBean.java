/*
 * Carries the reply shared by pages and backend calls. The no-argument constructor gives success
 * true with no code or message. The two-argument constructor always marks a failure.
 */
package cn.com.qj.bff.core.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 页面与后端服务共用的应答：无参构造为成功
 */
@Data
@NoArgsConstructor
public class HtmlJsonReBean {

    public static final String ERRORCODE = "error";

    private boolean success = true;

    private String errorCode;

    private String msg;

    /**
     * Sets success to false whatever code is given, so a reply built this way always reads as a
     * failure.
     */
    public HtmlJsonReBean(String errorCode, String msg) {
        this.success = false;
        this.errorCode = errorCode;
        this.msg = msg;
    }
}
