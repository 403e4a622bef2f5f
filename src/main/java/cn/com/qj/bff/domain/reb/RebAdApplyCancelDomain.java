/*
 * Holds a write-off record that is saved, read and paged through RebAdApplyCancelService. The
 * tests expect a save that lacks either amount, or whose currentCancelAmount exceeds totalAmount,
 * to be refused.
 */
package cn.com.qj.bff.domain.reb;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 广告投放核销，adOp1 为被核销的申请编码
 */
@Data
public class RebAdApplyCancelDomain {

    private Integer adCancelId;

    private String adOp1;

    private BigDecimal currentCancelAmount;

    private BigDecimal totalAmount;

    private String tenantCode;

    private String channelCode;

    private String createName;

    private String updateName;

    private String reviewCode;

    private String reviewName;

    private Integer dataState;
}
