/*
 * Serves the JSON endpoints for ad placement write-off records: saving a new write-off, fetching
 * one by id, paging through records and changing a write-off's review state. The two write
 * endpoints parse a JSON string parameter into a domain or request object and reject missing or
 * inconsistent input with an error bean. They then stamp tenant and operator details taken from
 * the current request and session, and hand the object to RebAdApplyCancelService, whose result is
 * returned unchanged.
 */
package cn.com.qj.bff.controller.reb;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.reb.RebAdApplyCancelDomain;
import cn.com.qj.bff.service.reb.RebAdApplyCancelService;
import cn.com.qj.bff.springmvc.SpringmvcController;
import cn.com.qj.bff.vo.req.RebAdReviewCancelReq;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 广告投放核销表控制器
 * </p>
 *
 */
@Controller
@RequestMapping(value = "/web/reb/adCancel", name = "广告投放核销表服务")
public class RebAdApplyCancelCon extends SpringmvcController {

    /**
     * Prefix for the log keys written by this controller, joined with the method name in each
     * logger call.
     */
    private static String CODE = "reb.adApplyCancel.con";

    @Autowired
    private RebAdApplyCancelService rebAdApplyCancelService;

    /**
     * Overrides the base controller's context hook with this controller's fixed key.
     */
    @Override
    protected String getContext() {
        return "adApplyCancel";
    }

    /**
     * <p>
     * 广告投放核销保存
     * </p>
     *
     * @param request
     * @param rebAdCancelDomainStr
     * @return
     */
    @RequestMapping(value = "saveRebAdApplyCancel.json", name = "新增广告投放核销")
    @ResponseBody
    public HtmlJsonReBean saveRebAdApplyCancel(HttpServletRequest request, String rebAdCancelDomainStr) {

        // A blank body stops here with an error bean, before any JSON parsing is attempted.
        if (StringUtils.isBlank(rebAdCancelDomainStr)) {
            logger.error(CODE + ".saveRebAdApplyCancel", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        RebAdApplyCancelDomain rebAdApplyCancelDomain = JsonUtil.buildNormalBinder().getJsonToObject(rebAdCancelDomainStr, RebAdApplyCancelDomain.class);

        // Both amounts must be present before they can be compared below; each missing one gets
        // its own message.
        if (Objects.isNull(rebAdApplyCancelDomain.getCurrentCancelAmount())) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "请填写本次核销金额");
        }
        if (Objects.isNull(rebAdApplyCancelDomain.getTotalAmount())) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "请填提交审批金额");
        }

        // The write-off may not exceed the approved total: with a total of 100, a current amount
        // of 120 is rejected, while 100 or less passes.
        if (rebAdApplyCancelDomain.getCurrentCancelAmount().compareTo(rebAdApplyCancelDomain.getTotalAmount()) > 0) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "本次核销金额不能大于审批金额");
        }

        // Tenant, channel and both audit names come from the request and session, not from the
        // posted JSON, so any client-sent values for them are overwritten.
        rebAdApplyCancelDomain.setTenantCode(getTenantCode(request));
        rebAdApplyCancelDomain.setChannelCode(getChannelCode(request));
        rebAdApplyCancelDomain.setCreateName(getUserSession(request).getUserRelname());
        rebAdApplyCancelDomain.setUpdateName(getUserSession(request).getUserRelname());

        return rebAdApplyCancelService.saveRebAdApplyCancel(rebAdApplyCancelDomain);
    }

    /**
     * <p>
     * 广告投放核销查询
     * </p>
     *
     * @param request
     * @param adCancelId
     * @return
     */
    @RequestMapping(value = "getRebAdApplyCancelById.json", name = "获取广告投放核销信息")
    @ResponseBody
    public RebAdApplyCancelDomain getRebAdApplyCancelById(HttpServletRequest request, Integer adCancelId) {
        // A missing id returns null rather than an error bean, so the caller receives an empty
        // body.
        if (StringUtils.isBlank(adCancelId)) {
            logger.error(CODE + ".getRebAdApplyCancelById", "param is null");
            return null;
        }
        return rebAdApplyCancelService
                .getRebAdApplyCancel(adCancelId);
    }

    /**
     * <p>
     * 广告投放核销分页查询
     * </p>
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "queryRebAdApplyCancelPage.json", name = "查询广告投放核销分页列表")
    public
    @ResponseBody
    SupQueryResult<RebAdApplyCancelDomain> queryRebAdApplyCancelPage(HttpServletRequest request) {
        // The flags are added only when the helper built a map; a null map is passed on to the
        // service as is.
        Map<String, Object> param = assemMapParam(request);
        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        return rebAdApplyCancelService
                .queryRebAdApplyCancelPage(param);
    }

    /**
     * <p>
     * 广告投放核销提交审核
     * </p>
     *
     * @param request
     * @param paramStr
     * @return
     */
    @RequestMapping(value = "updateRebAdApplyCancelState.json", name = "更新广告投放核销状态")
    @ResponseBody
    public HtmlJsonReBean updateRebAdApplyCancelState(HttpServletRequest request, String paramStr) {
        if (StringUtils.isBlank(paramStr)) {
            logger.error(CODE + ".updateRebAdApplyCancelState", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "请提交参数");
        }

        // Parsing can yield null, for example for a JSON literal null, and that case is answered
        // with its own error message.
        RebAdReviewCancelReq rebAdReviewCancelReq = JsonUtil.buildNormalBinder().getJsonToObject(paramStr, RebAdReviewCancelReq.class);
        if (null == rebAdReviewCancelReq) {
            logger.error(CODE + ".saveAuctionEnroll", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"参数不存在");
        }

        // The raw request parameters are built before the session fields are set and go to the
        // service alongside the parsed request.
        Map<String, Object> param = assemMapParam(request);
        UserSession userSession = getUserSession(request);
        // The reviewer code and name, the updater and the tenant are all taken from the logged-in
        // session, so the reviewer recorded is always the current user.
        rebAdReviewCancelReq.setUpdateName(userSession.getUserName());
        rebAdReviewCancelReq.setTenantCode(userSession.getTenantCode());
        rebAdReviewCancelReq.setReviewCode(userSession.getUserPcode());
        rebAdReviewCancelReq.setReviewName(userSession.getUserName());

        // Logs the completed request, session fields included, before it is sent on.
        logger.info(CODE + ".updateRebAdApplyCancelState", JsonUtil.buildNonDefaultBinder().toJson(rebAdReviewCancelReq));

        return rebAdApplyCancelService.updateRebAdApplyCancelState(getTenantCode(request), rebAdReviewCancelReq, param);
    }

}
