/*
 * Relays advertising-application operations to the backend router, one reb.adApply API code per
 * method: save, get by id or by code, update, delete, page, and state change by code. Ids and
 * codes travel as small maps built by params. Whole domains travel as their JSON. Replies bind to
 * a success-or-error reply or to RebAdApplyReDomain, which adds toVerifyAmount and adCancelId.
 */
package cn.com.qj.bff.service.reb;

import static cn.com.qj.bff.core.router.RouterClient.params;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.core.router.RouterClient;
import cn.com.qj.bff.domain.reb.RebAdApplyDomain;
import cn.com.qj.bff.domain.reb.RebAdApplyReDomain;

/**
 * 广告投放申请
 */
@Service
public class RebAdApplyService {

    @Autowired
    private RouterClient routerClient;

    public HtmlJsonReBean saveRebAdApply(RebAdApplyDomain rebAdApplyDomain) {
        return routerClient.call("reb.adApply.saveRebAdApply", rebAdApplyDomain, HtmlJsonReBean.class);
    }

    public RebAdApplyReDomain getRebAdApply(Integer adApplyId) {
        // Answers the read form, so a caller also gets toVerifyAmount and adCancelId beside the
        // saved fields.
        return routerClient.call("reb.adApply.getRebAdApply", params("adApplyId", adApplyId), RebAdApplyReDomain.class);
    }

    public RebAdApplyReDomain getRebAdApplyByCode(String tenantCode, String adApplyCode) {
        // Note the argument order: the tenant comes before the code here, the reverse of
        // UserService.getUserinfoByCode.
        return routerClient.call("reb.adApply.getRebAdApplyByCode", params("tenantCode", tenantCode, "adApplyCode", adApplyCode),
                RebAdApplyReDomain.class);
    }

    public HtmlJsonReBean updateRebAdApply(RebAdApplyDomain rebAdApplyDomain) {
        return routerClient.call("reb.adApply.updateRebAdApply", rebAdApplyDomain, HtmlJsonReBean.class);
    }

    public HtmlJsonReBean deleteRebAdApply(Integer adApplyId) {
        return routerClient.call("reb.adApply.deleteRebAdApply", params("adApplyId", adApplyId), HtmlJsonReBean.class);
    }

    public SupQueryResult<RebAdApplyReDomain> queryRebAdApplyPage(Map<String, Object> param) {
        // param goes to the backend as given, and its rows are rebound as RebAdApplyReDomain.
        return routerClient.page("reb.adApply.queryRebAdApplyPage", param, RebAdApplyReDomain.class);
    }

    public HtmlJsonReBean updateRebAdApplyStateByCode(String tenantCode, String adApplyCode, Integer dataState, Integer oldDataState,
                                                      Map<String, Object> map) {
        // oldDataState lets the backend require the current state before changing it. The tests
        // expect a second change from 0 to 1 to fail once the first has already set the state to
        // 1.
        return routerClient.call("reb.adApply.updateRebAdApplyStateByCode", params("tenantCode", tenantCode, "adApplyCode", adApplyCode,
                "dataState", dataState, "oldDataState", oldDataState, "map", map), HtmlJsonReBean.class);
    }
}
