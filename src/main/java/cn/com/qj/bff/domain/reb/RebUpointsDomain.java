/*
 * Holds a dealer quota account. The tests key it by a memberCode equal to the dealer code, and
 * give it upointsNum and extraQuota before submitting applications.
 */
package cn.com.qj.bff.domain.reb;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 用户返利账户
 */
@Data
public class RebUpointsDomain {

    private Integer upointsId;

    private String upointsCode;

    private String memberCode;

    private String memberName;

    private String tenantCode;

    private BigDecimal annualTask;

    private BigDecimal annualTotalQuota;

    private BigDecimal upointsNum;

    private BigDecimal extraQuota;

    private Integer dataState;
}
