/*
 * Holds the signed-in user's login name, real name, user code and tenant, stored in the HTTP
 * session.
 */
package cn.com.qj.bff.core.auth;

import lombok.Data;

/**
 * 登录用户
 */
@Data
public class UserSession {

    private String userName;

    private String userRelname;

    private String userPcode;

    private String tenantCode;
}
