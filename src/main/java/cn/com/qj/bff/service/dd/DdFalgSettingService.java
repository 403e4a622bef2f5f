/*
 * Pages flag settings by forwarding the caller's filter map to the backend router, with rows typed
 * as DdFalgSettingReDomain.
 */
package cn.com.qj.bff.service.dd;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import cn.com.qj.bff.core.router.RouterClient;
import cn.com.qj.bff.domain.dd.DdFalgSettingReDomain;

/**
 * 标识设置
 */
@Service
public class DdFalgSettingService {

    @Autowired
    private RouterClient routerClient;

    public SupQueryResult<DdFalgSettingReDomain> queryFalgSettingPage(Map<String, Object> param) {
        // param is sent as the JSON body exactly as given, and no tenant or channel code is added
        // here, so every filter must already be in the map.
        return routerClient.page("dd.flagSetting.queryFlagSettingPage", param, DdFalgSettingReDomain.class);
    }
}
