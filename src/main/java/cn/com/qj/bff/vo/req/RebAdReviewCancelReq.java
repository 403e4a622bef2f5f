/*
 * Holds a write-off review request. RebAdApplyCancelService flattens its fields into the backend
 * body and adds tenantCode and map.
 */
package cn.com.qj.bff.vo.req;

import lombok.Data;

/**
 * 广告投放核销审核
 */
@Data
public class RebAdReviewCancelReq {

    private Integer adCancelId;

    private Integer dataState;

    private Integer oldDataState;

    private String updateName;

    private String tenantCode;

    private String reviewCode;

    private String reviewName;
}
