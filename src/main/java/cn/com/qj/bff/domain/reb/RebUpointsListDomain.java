/*
 * Holds one quota-account movement, used both as a ledger row and as a payout request, and saved,
 * paged and read through RebUpointsService. It is plain data with Lombok accessors, and its
 * equality compares all of its own fields. RebUpointsListReDomain adds no fields and only gives
 * page and get replies their own type.
 */
package cn.com.qj.bff.domain.reb;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 用户返利流水与返利发放申请
 */
@Data
public class RebUpointsListDomain {

    private Integer upointsListId;

    private String upointsListCode;

    private String memberCode;

    private String memberName;

    private String tenantCode;

    private String upointsListDirection;

    private BigDecimal upointsListNum;

    private BigDecimal upointsAfnum;

    private BigDecimal upointsBfonum;

    private BigDecimal upointsBflnum;

    private String pointsUserqua;

    private String upointsListOpcode;

    private String upointsListOpcode1;

    private String upointsListOpcode2;

    private String upointsListOpmem;

    private String upointsListOpmark;

    private String upointsListExcode;

    private String upointsListExname;

    private String upointsListRemark;

    private Integer dataState;

    private Date gmtCreate;
}
