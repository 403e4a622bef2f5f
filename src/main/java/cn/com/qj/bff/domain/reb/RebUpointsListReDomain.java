package cn.com.qj.bff.domain.reb;

/**
 * 用户返利流水
 */
public class RebUpointsListReDomain extends RebUpointsListDomain {
}
