/*
 * Read form of a quota account that adds the member's phone, channel code and name, and member
 * code. Its equality includes the inherited fields.
 */
package cn.com.qj.bff.domain.reb;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户返利账户：会员手机与渠道
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RebUpointsReDomain extends RebUpointsDomain {

    private String userinfoPhone;

    private String channelCode;

    private String channelName;

    private String memberMcode;
}
