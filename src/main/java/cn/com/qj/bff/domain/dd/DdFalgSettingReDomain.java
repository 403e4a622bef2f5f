/*
 * Row type for the flag-setting page query, carrying the single field flagSettingPro2.
 */
package cn.com.qj.bff.domain.dd;

import lombok.Data;

/**
 * 标识设置，flagSettingPro2 为比例
 */
@Data
public class DdFalgSettingReDomain {

    private String flagSettingPro2;
}
