/*
 * Read form of an application that adds toVerifyAmount and adCancelId. Its equality also compares
 * the inherited fields.
 */
package cn.com.qj.bff.domain.reb;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 广告投放申请：待核销金额与核销单
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RebAdApplyReDomain extends RebAdApplyDomain {

    private BigDecimal toVerifyAmount;

    private Integer adCancelId;
}
