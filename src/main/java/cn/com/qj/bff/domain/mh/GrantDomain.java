/*
 * Holds a grant application that ExService sends to the OA as JSON. The keys follow the property
 * names as spelled, amout and settleAmout included, so renaming a field changes the key that is
 * sent.
 */
package cn.com.qj.bff.domain.mh;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * OA 发放申请
 */
@Data
public class GrantDomain {

    private String grantNo;

    private Date applyDate;

    private String applyPerson;

    private String applyDepart;

    private String brandName;

    private String grantType;

    private BigDecimal amout;

    private BigDecimal settleAmout;

    private String customerName;

    private String grantSubNo;

    private String remark;

    private String sapCode;

    private String signName;

    private String tenantCode;

    private String attachUrl;
}
