/*
 * Serves JSON endpoints for ad placement applications: save, update, delete, fetch, page and
 * change state. Fetch and page results are enriched: when an application carries a parent code in
 * adOp3, the parent's toVerifyAmount is copied onto it, and each paged row also gets the id of the
 * first write-off record found for its application code. Moving an application to state 1 first
 * runs a quota check that reads the dealer's points record through RebUpointsService and refuses
 * the change when the requested amount exceeds the base quota plus any extra quota.
 */
package cn.com.qj.bff.controller.reb;

import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.reb.RebAdApplyCancelDomain;
import cn.com.qj.bff.domain.reb.RebAdApplyDomain;
import cn.com.qj.bff.domain.reb.RebAdApplyReDomain;
import cn.com.qj.bff.domain.reb.RebUpointsReDomain;
import cn.com.qj.bff.service.reb.RebAdApplyCancelService;
import cn.com.qj.bff.service.reb.RebAdApplyService;
import cn.com.qj.bff.service.reb.RebUpointsService;
import cn.com.qj.bff.springmvc.SpringmvcController;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.EmptyUtil;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 广告投放申请表控制器
 * </p>
 *
 */
@Controller
@RequestMapping(value = "/web/reb/adApply", name = "广告投放申请表服务")
public class RebAdApplyCon extends SpringmvcController {

    /**
     * Prefix for the log keys written by this controller, joined with the method name in each
     * logger call.
     */
    private static String CODE = "reb.adApply.con";

    @Autowired
    private RebAdApplyService rebAdApplyService;

    @Autowired
    private RebUpointsService rebUpointsService;

    @Autowired
    private RebAdApplyCancelService rebAdApplyCancelService;

    /**
     * Overrides the base controller's context hook with this controller's fixed key.
     */
    @Override
    protected String getContext() {
        return "adApply";
    }

    /**
     * <p>
     * 广告投放申请保存
     * </p>
     *
     * @param request
     * @param rebAdApplyDomainStr
     * @return
     */
    @RequestMapping(value = "saveRebAdApply.json", name = "新增广告投放申请")
    @ResponseBody
    public HtmlJsonReBean saveRebAdApply(HttpServletRequest request, String rebAdApplyDomainStr) {

        if (StringUtils.isBlank(rebAdApplyDomainStr)) {
            logger.error(CODE + ".saveRebAdApply", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // The tenant, channel and operator real name are set from the request and session; no
        // quota check runs on save, since saveRebAdApply4Validate is only called on a change to
        // state 1.
        RebAdApplyDomain rebAdApplyDomain = JsonUtil.buildNormalBinder().getJsonToObject(rebAdApplyDomainStr, RebAdApplyDomain.class);
        String tenantCode = getTenantCode(request);
        rebAdApplyDomain.setTenantCode(tenantCode);
        rebAdApplyDomain.setChannelCode(getChannelCode(request));
        rebAdApplyDomain.setOperatorName(getUserSession(request).getUserRelname());

        return rebAdApplyService.saveRebAdApply(rebAdApplyDomain);
    }


    /**
     * Returns null when the application passes, otherwise the message of the first failed check.
     * The checks run in order: dealer chosen, amount in adOp1 present, points record found, base
     * quota set, and quota large enough.
     */
    private String saveRebAdApply4Validate(RebAdApplyDomain rebAdApplyDomain, String tenantCode) {

        if (Objects.isNull(rebAdApplyDomain.getDealerCode())) {
            return "请选择申请经销商";
        }

        if (Objects.isNull(rebAdApplyDomain.getAdOp1())) {
            return "请选择报销金额";
        }

        // Looks up the dealer's points record for this tenant, keyed by the dealer code as
        // memberCode and limited to records with dataState 0.
        HashMap<String, Object> queryMap = new HashMap<>();
        queryMap.put("tenantCode", tenantCode);
        queryMap.put("memberCode", rebAdApplyDomain.getDealerCode());
        queryMap.put("dataState", 0);
        SupQueryResult<RebUpointsReDomain> rebUpointsReDomainSupQueryResult = rebUpointsService.queryUpointsPage(queryMap);
        // A null result and an empty list are both treated as having no quota at all.
        if (EmptyUtil.isEmpty(rebUpointsReDomainSupQueryResult) || ListUtil.isEmpty(rebUpointsReDomainSupQueryResult.getList())) {
            return "该客户还未设置额度，不能保存";
        }

        // Only the first returned record is used, even if the query matches several.
        RebUpointsReDomain rebUpointsReDomain = rebUpointsReDomainSupQueryResult.getList().get(0);

        if (Objects.isNull(rebUpointsReDomain.getUpointsNum())) {
            return "该客户还未设置具体额度，不能保存";
        }

        // Available quota is the base plus the optional extra quota; for example, a base of 1000
        // and an extra of 200 give 1200.
        BigDecimal upointsNum = rebUpointsReDomain.getUpointsNum();
        if (Objects.nonNull(rebUpointsReDomain.getExtraQuota())) {
            upointsNum = upointsNum.add(rebUpointsReDomain.getExtraQuota());
        }

        // The amount in adOp1 is converted to BigDecimal and compared with the quota; with 1200
        // available, a request for 1500 fails, while 1200 exactly passes.
        if (upointsNum.compareTo(new BigDecimal(rebAdApplyDomain.getAdOp1())) < 0) {
            return "可用额度不足，不能保存";
        }

        return null;
    }

    /**
     * <p>
     * 广告投放申请查询
     * </p>
     *
     * @param request
     * @param adApplyId
     * @return
     */
    @RequestMapping(value = "getRebAdApply.json", name = "获取广告投放申请信息")
    @ResponseBody
    public RebAdApplyReDomain getRebAdApply(HttpServletRequest request, Integer adApplyId) {
        // A missing id returns null rather than an error bean.
        if (StringUtils.isBlank(adApplyId)) {
            logger.error(CODE + ".getRebAdApply", "param is null");
            return null;
        }
        RebAdApplyReDomain rebAdApply = rebAdApplyService
                .getRebAdApply(adApplyId);
        // When adOp3 holds a parent application code, the parent is loaded in the caller's tenant
        // and its toVerifyAmount replaces the child's own value.
        if (StringUtils.isNotBlank(rebAdApply.getAdOp3())) {
            String rebAdApplyParentCode = rebAdApply.getAdOp3();
            RebAdApplyReDomain rebAdApplyReDomain = rebAdApplyService.getRebAdApplyByCode(getTenantCode(request), rebAdApplyParentCode);
            rebAdApply.setToVerifyAmount(rebAdApplyReDomain.getToVerifyAmount());
        }
        return rebAdApply;
    }

    /**
     * <p>
     * 广告投放申请更新
     * </p>
     *
     * @param rebAdApplyDomainStr
     * @return
     */
    @RequestMapping(value = "updateRebAdApply.json", name = "更新广告投放申请")
    @ResponseBody
    public HtmlJsonReBean updateRebAdApply(HttpServletRequest request, String rebAdApplyDomainStr) {
        if (StringUtils.isBlank(rebAdApplyDomainStr)) {
            logger.error(CODE + ".updateRebAdApply", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // Unlike save, only the tenant and operator name are set from the request here; the
        // channel code is not.
        RebAdApplyDomain rebAdApplyDomain = JsonUtil.buildNormalBinder().getJsonToObject(rebAdApplyDomainStr, RebAdApplyDomain.class);
        rebAdApplyDomain.setTenantCode(getTenantCode(request));
        rebAdApplyDomain.setOperatorName(getUserSession(request).getUserRelname());

        return rebAdApplyService.updateRebAdApply(rebAdApplyDomain);
    }

    /**
     * <p>
     * 广告投放申请删除
     * </p>
     *
     * @param adApplyId
     * @return
     */
    @RequestMapping(value = "deleteRebAdApply.json", name = "删除广告投放申请")
    @ResponseBody
    public HtmlJsonReBean deleteRebAdApply(Integer adApplyId) {
        // A missing id is rejected before the service is called.
        if (StringUtils.isBlank(adApplyId)) {
            logger.error(CODE + ".deleteRebAdApply", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return rebAdApplyService.deleteRebAdApply(adApplyId);
    }

    /**
     * <p>
     * 广告投放申请分页查询
     * </p>
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "queryRebAdApplyPage.json", name = "查询广告投放申请分页列表")
    public
    @ResponseBody
    SupQueryResult<RebAdApplyReDomain> queryRebAdApplyPage(HttpServletRequest request) {
        // Builds the query map with assemMapPlatParam and adds the order and fuzzy flags only when
        // a map was built.
        Map<String, Object> param = assemMapPlatParam(request);
        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        SupQueryResult<RebAdApplyReDomain> queryResult = rebAdApplyService
                .queryRebAdApplyPage(param);
        // Each row on the returned page is enriched in place, costing up to two extra service
        // calls per row, so the result returned is the same object the service produced.
        List<RebAdApplyReDomain> list = queryResult.getList();
        for (RebAdApplyReDomain rebAdApplyReDomain : list) {
            // Same parent lookup as in getRebAdApply: a non-blank adOp3 makes the row show its
            // parent's toVerifyAmount.
            if (StringUtils.isNotBlank(rebAdApplyReDomain.getAdOp3())) {
                String rebAdApplyParentCode = rebAdApplyReDomain.getAdOp3();
                RebAdApplyReDomain rebAdApplyReDomainParent = rebAdApplyService.getRebAdApplyByCode(getTenantCode(request), rebAdApplyParentCode);
                rebAdApplyReDomain.setToVerifyAmount(rebAdApplyReDomainParent.getToVerifyAmount());
            }

            // Write-off records are matched by storing this application's code in adOp1; the query
            // map holds only that code and the order flag.
            Map<String, Object> cancelParam = new HashMap<>();
            cancelParam.put("order",true);
            cancelParam.put("adOp1", rebAdApplyReDomain.getAdApplyCode() );
            SupQueryResult<RebAdApplyCancelDomain> rebAdApplyCancelDomainSupQueryResult = rebAdApplyCancelService.queryRebAdApplyCancelPage(cancelParam);
            // When write-offs exist, the first one in the returned order gives the row its
            // adCancelId; rows without any keep the value the service returned.
            if( CollectionUtils.isNotEmpty(rebAdApplyCancelDomainSupQueryResult.getList()) ){
                rebAdApplyReDomain.setAdCancelId(rebAdApplyCancelDomainSupQueryResult.getList().get(0).getAdCancelId());
            }
        }
        return queryResult;
    }

    /**
     * <p>
     * 广告投放申请状态更新
     * </p>
     *
     * @param request
     * @param adApplyCode
     * @param dataState
     * @param oldDataState
     * @return
     */
    @RequestMapping(value = "updateRebAdApplyState.json", name = "更新广告投放申请状态")
    @ResponseBody
    public HtmlJsonReBean updateRebAdApplyStateByCode(HttpServletRequest request, String adApplyCode, Integer dataState,
                                                      Integer oldDataState) {
        // The application code is required because the state change is keyed by it.
        if (StringUtils.isBlank(adApplyCode)) {
            logger.error(CODE + ".updateRebAdApplyStateByCode", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        Map<String, Object> param = assemMapParam(request);
        String tenantCode = getTenantCode(request);

        // Objects.equals makes a null dataState simply skip validation; only a target state of 1
        // triggers the quota check.
        if (Objects.equals(dataState, 1)) {
            RebAdApplyReDomain rebAdApplyDomain = rebAdApplyService
                    .getRebAdApplyByCode(tenantCode, adApplyCode);

            // Validation runs on the stored application loaded by code, not on request data, so
            // its dealer and amount are what get checked.
            String errorMsg = saveRebAdApply4Validate(rebAdApplyDomain, tenantCode);
            if (Objects.nonNull(errorMsg)) {
                return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, errorMsg);
            }
        }
        // Passes both the new and the old state to the service, together with the raw request
        // parameters.
        return rebAdApplyService.updateRebAdApplyStateByCode(tenantCode,
                adApplyCode, dataState, oldDataState, param);
    }
}
