/*
 * Holds an advertising application for save and update. The tests link a child to its parent by
 * putting the parent's adApplyCode in the child's adOp3.
 */
package cn.com.qj.bff.domain.reb;

import lombok.Data;

/**
 * 广告投放申请
 */
@Data
public class RebAdApplyDomain {

    private Integer adApplyId;

    private String adApplyCode;

    private String dealerCode;

    private String adOp1;

    private String adOp3;

    private String tenantCode;

    private String channelCode;

    private String operatorName;

    private Integer dataState;
}
