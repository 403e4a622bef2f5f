/*
 * Holds a member record returned by UserService, with the phone and the channel code and name.
 */
package cn.com.qj.bff.domain.um;

import lombok.Data;

/**
 * 会员信息
 */
@Data
public class UmUserinfoReDomainBean {

    private String userinfoCode;

    private String userinfoPhone;

    private String userinfoChannelcode;

    private String userinfoChannelname;
}
