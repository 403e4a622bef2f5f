/*
 * Relays quota-account and ledger operations to the backend router. Accounts use reb.upoints API
 * codes: save one or many, get, update, delete, page, and state change. Ledger rows use
 * reb.upointsList codes: page, save and get. Whole domains travel as JSON, and ids travel in small
 * maps built by params. Reads return the Re types, which carry the extra member and channel fields
 * for accounts and a distinct type for ledger rows.
 */
package cn.com.qj.bff.service.reb;

import static cn.com.qj.bff.core.router.RouterClient.params;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.core.router.RouterClient;
import cn.com.qj.bff.domain.reb.RebUpointsDomain;
import cn.com.qj.bff.domain.reb.RebUpointsListDomain;
import cn.com.qj.bff.domain.reb.RebUpointsListReDomain;
import cn.com.qj.bff.domain.reb.RebUpointsReDomain;

/**
 * 用户返利账户与流水
 */
@Service
public class RebUpointsService {

    @Autowired
    private RouterClient routerClient;

    public HtmlJsonReBean saveUpoints(RebUpointsDomain rebUpointsDomain) {
        return routerClient.call("reb.upoints.saveUpoints", rebUpointsDomain, HtmlJsonReBean.class);
    }

    public HtmlJsonReBean saveUpointsBatch(List<RebUpointsDomain> rebUpointsDomainList) {
        // The whole list is sent as one JSON array in a single call, and one reply covers all of
        // its entries.
        return routerClient.call("reb.upoints.saveUpointsBatch", rebUpointsDomainList, HtmlJsonReBean.class);
    }

    public RebUpointsReDomain getUpoints(Integer upointsId) {
        // Returns the read form, which adds the member phone and the channel fields to the
        // account.
        return routerClient.call("reb.upoints.getUpoints", params("upointsId", upointsId), RebUpointsReDomain.class);
    }

    public HtmlJsonReBean updateUpoints(RebUpointsDomain rebUpointsDomain) {
        return routerClient.call("reb.upoints.updateUpoints", rebUpointsDomain, HtmlJsonReBean.class);
    }

    public HtmlJsonReBean deleteUpoints(Integer upointsId) {
        return routerClient.call("reb.upoints.deleteUpoints", params("upointsId", upointsId), HtmlJsonReBean.class);
    }

    public SupQueryResult<RebUpointsReDomain> queryUpointsPage(Map<String, Object> param) {
        return routerClient.page("reb.upoints.queryUpointsPage", param, RebUpointsReDomain.class);
    }

    /**
     * The account is addressed by id. oldDataState lets the backend refuse the change unless the
     * account is still in that state.
     */
    public HtmlJsonReBean updateUpointsState(Integer upointsId, Integer dataState, Integer oldDataState, Map<String, Object> map) {
        return routerClient.call("reb.upoints.updateUpointsState", params("upointsId", upointsId, "dataState", dataState,
                "oldDataState", oldDataState, "map", map), HtmlJsonReBean.class);
    }

    public SupQueryResult<RebUpointsListReDomain> queryUpointsListPage(Map<String, Object> param) {
        // Ledger paging uses its own API code family, reb.upointsList, not the account codes.
        return routerClient.page("reb.upointsList.queryUpointsListPage", param, RebUpointsListReDomain.class);
    }

    public HtmlJsonReBean saveUpointsList(RebUpointsListDomain rebUpointsListDomain) {
        return routerClient.call("reb.upointsList.saveUpointsList", rebUpointsListDomain, HtmlJsonReBean.class);
    }

    public RebUpointsListReDomain getUpointsList(Integer upointsListId) {
        // The reply is bound as RebUpointsListReDomain, which carries the same fields as the saved
        // ledger row.
        return routerClient.call("reb.upointsList.getUpointsList", params("upointsListId", upointsListId), RebUpointsListReDomain.class);
    }
}
