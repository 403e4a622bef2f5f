/*
 * Relays write-off operations to the backend router: save, read by id, page, and review-state
 * change. Each method maps to one reb.adCancel API code. The reply is bound to a write-off, to a
 * page of write-offs, or to a success-or-error reply.
 */
package cn.com.qj.bff.service.reb;

import static cn.com.qj.bff.core.router.RouterClient.params;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;

import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.core.router.RouterClient;
import cn.com.qj.bff.domain.reb.RebAdApplyCancelDomain;
import cn.com.qj.bff.vo.req.RebAdReviewCancelReq;

/**
 * 广告投放核销
 */
@Service
public class RebAdApplyCancelService {

    @Autowired
    private RouterClient routerClient;

    public HtmlJsonReBean saveRebAdApplyCancel(RebAdApplyCancelDomain rebAdApplyCancelDomain) {
        return routerClient.call("reb.adCancel.saveRebAdApplyCancel", rebAdApplyCancelDomain, HtmlJsonReBean.class);
    }

    public RebAdApplyCancelDomain getRebAdApplyCancel(Integer adCancelId) {
        // Sends the id inside a one-key map, so the backend receives {"adCancelId": id}.
        return routerClient.call("reb.adCancel.getRebAdApplyCancel", params("adCancelId", adCancelId),
                RebAdApplyCancelDomain.class);
    }

    public SupQueryResult<RebAdApplyCancelDomain> queryRebAdApplyCancelPage(Map<String, Object> param) {
        // Rows come back typed as RebAdApplyCancelDomain because page rebinds the list after
        // reading the generic result.
        return routerClient.page("reb.adCancel.queryRebAdApplyCancelPage", param, RebAdApplyCancelDomain.class);
    }

    public HtmlJsonReBean updateRebAdApplyCancelState(String tenantCode, RebAdReviewCancelReq rebAdReviewCancelReq, Map<String, Object> map) {
        // A JSON round trip turns the request bean into a mutable key-value map, so that extra
        // keys can be added beside its own fields.
        Map<String, Object> body = JsonUtil.buildNonDefaultBinder().getJsonToMap(
                JsonUtil.buildNonDefaultBinder().toJson(rebAdReviewCancelReq), String.class, Object.class);
        // This overwrites any tenantCode the request carried, so the tenantCode argument always
        // wins.
        body.put("tenantCode", tenantCode);
        // The extra map travels nested under the single key map rather than merged into the top
        // level.
        body.put("map", map);
        return routerClient.call("reb.adCancel.updateRebAdApplyCancelState", body, HtmlJsonReBean.class);
    }
}
