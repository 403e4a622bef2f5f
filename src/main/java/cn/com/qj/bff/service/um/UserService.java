/*
 * Reads member records from the backend router, either as a page filtered by the caller's map or
 * as a single member looked up by code within a tenant.
 */
package cn.com.qj.bff.service.um;

import static cn.com.qj.bff.core.router.RouterClient.params;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import cn.com.qj.bff.core.router.RouterClient;
import cn.com.qj.bff.domain.um.UmUserinfoReDomainBean;

/**
 * 会员信息
 */
@Service
public class UserService {

    @Autowired
    private RouterClient routerClient;

    public SupQueryResult<UmUserinfoReDomainBean> queryUserinfoPage(Map<String, Object> param) {
        // The filter map is sent unchanged, and rows come back as UmUserinfoReDomainBean.
        return routerClient.page("um.userinfo.queryUserinfoPage", param, UmUserinfoReDomainBean.class);
    }

    public UmUserinfoReDomainBean getUserinfoByCode(String userinfoCode, String tenantCode) {
        // Code comes before tenant here, unlike RebAdApplyService.getRebAdApplyByCode, so swapped
        // arguments would look up the wrong member silently.
        return routerClient.call("um.userinfo.getUserinfoByCode", params("userinfoCode", userinfoCode, "tenantCode", tenantCode),
                UmUserinfoReDomainBean.class);
    }
}
