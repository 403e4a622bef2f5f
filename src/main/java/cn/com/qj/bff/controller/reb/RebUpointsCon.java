/*
 * Serves the web endpoints for user rebate accounts (upoints) and their rebate flow records.
 * Requests are scoped to the caller's tenant through getTenantCode, and reads and writes go to
 * RebUpointsService. Batch creation reads the tenant's quotaCalculationRatio flag setting and uses
 * it to derive each account's annual quota and starting balance from its annual task, then saves
 * the whole list in one call. The account list query can instead start an asynchronous Excel
 * export; the base controller later calls makeExcelData to build the rows, which are enriched with
 * phone and channel data from UserService. Creating a flow record first persists it under a
 * generated code, then sends a grant built from it through ExService.
 */
package cn.com.qj.bff.controller.reb;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.dd.DdFalgSettingReDomain;
import cn.com.qj.bff.domain.mh.GrantDomain;
import cn.com.qj.bff.domain.reb.RebUpointsDomain;
import cn.com.qj.bff.domain.reb.RebUpointsListDomain;
import cn.com.qj.bff.domain.reb.RebUpointsListReDomain;
import cn.com.qj.bff.domain.reb.RebUpointsReDomain;
import cn.com.qj.bff.domain.um.UmUserinfoReDomainBean;
import cn.com.qj.bff.service.dd.DdFalgSettingService;
import cn.com.qj.bff.service.mh.ExService;
import cn.com.qj.bff.service.nm.NmNoService;
import cn.com.qj.bff.service.reb.RebUpointsService;
import cn.com.qj.bff.service.um.UserService;
import cn.com.qj.bff.springmvc.SpringmvnNewController;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.DateUtils;
import com.yqbsoft.laser.service.tool.util.EmptyUtil;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *  用户返利
 */
@Controller
@RequestMapping(value = "/web/reb/upoints", name = "用户返利")
public class RebUpointsCon extends SpringmvnNewController {

    /**
     * Prefix for log keys; each method appends its own name after it.
     */
    private static String CODE = "reb.upoints.con";

    @Autowired
    private UserService userService;

    @Autowired
    private RebUpointsService rebUpointsService;

    @Autowired
    private DdFalgSettingService ddFalgSettingService;
    @Autowired
    ExService exService;
    @Autowired
    NmNoService nmNoService;

    @Override
    protected String getContext() {
        return "upoints";
    }

    /**
     * 增加用户返利
      * @param request
     * @param rebUpointsDomainStr
     * @return
     */
    @RequestMapping(value = "saveUpoints.json", name = "增加用户返利")
    @ResponseBody
    public HtmlJsonReBean saveUpoints(HttpServletRequest request, String rebUpointsDomainStr) {
        // A blank body is rejected before JSON binding, returning an error bean whose message is
        // the text null instead of throwing.
        if (StringUtils.isBlank(rebUpointsDomainStr)) {
            logger.error(CODE + ".saveUpoints", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        RebUpointsDomain rebUpointsDomain = JsonUtil.buildNormalBinder().getJsonToObject(rebUpointsDomainStr, RebUpointsDomain.class);
        // Whatever tenantCode the JSON carried is replaced by the request's tenant before the
        // service sees the domain.
        rebUpointsDomain.setTenantCode(getTenantCode(request));
        return rebUpointsService.saveUpoints(rebUpointsDomain);
    }

    /**
         批量增加用户返利
     * @param request
     * @param rebUpointsDomainStr
     * @return
     */
    @RequestMapping(value = "batchSaveUpoints.json", name = "批量增加用户返利")
    @ResponseBody
    public HtmlJsonReBean batchSaveUpoints(HttpServletRequest request, String rebUpointsDomainStr) {
        if (StringUtils.isBlank(rebUpointsDomainStr)) {
            logger.error(CODE + ".saveUpoints", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"参数接收失败");
        }

        // The body is a JSON array of accounts; an empty array, or one that binds to nothing, is
        // answered with the choose-customer error.
        List<RebUpointsDomain> rebUpointsDomainList = JsonUtil.buildNormalBinder().getJsonToList(rebUpointsDomainStr, RebUpointsDomain.class);
        if (CollectionUtils.isEmpty(rebUpointsDomainList)){
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"请选择客户");
        }
        BigDecimal flagSettingPro2 = null;
        Map<String, Object> falgSettingParam = new HashMap<>();
        //获取 年度额度计算比例的配置
        falgSettingParam.put("order", true);
        falgSettingParam.put("tenantCode", getTenantCode(request));
        falgSettingParam.put("flagSettingType", "quotaCalculationRatio");
        SupQueryResult<DdFalgSettingReDomain> ddFalgSettingReDomainSupQueryResult = ddFalgSettingService.queryFalgSettingPage(falgSettingParam);
        // When the tenant has no such setting row, flagSettingPro2 stays null and the request is
        // refused inside the loop, after the existing-account and annual-task checks for the first
        // member.
        if (CollectionUtils.isNotEmpty(ddFalgSettingReDomainSupQueryResult.getList())){
            DdFalgSettingReDomain ddFalgSettingReDomain = ddFalgSettingReDomainSupQueryResult.getList().get(0);
            if (Objects.isNull(ddFalgSettingReDomain.getFlagSettingPro2())){
                return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"请先配置年度额度计算比例");
            }
            // flagSettingPro2 holds the ratio as a percentage; the quota formula below divides by
            // 100.
            flagSettingPro2=new BigDecimal(ddFalgSettingReDomain.getFlagSettingPro2());
        }

        // One map is reused for every member; only memberCode is overwritten per iteration, so
        // each lookup is tenant plus current member.
        Map<String, Object> rebUpointsParam = new HashMap<>();
        rebUpointsParam.put("tenantCode",getTenantCode(request));
        // Each member is checked in list order. The first member that already has an account,
        // lacks an annual task, or meets a missing ratio ends the request. saveUpointsBatch runs
        // only after the loop, so nothing from the batch is saved.
        for (RebUpointsDomain rebUpointsDomain:rebUpointsDomainList){
            rebUpointsParam.put("memberCode",rebUpointsDomain.getMemberCode());
            SupQueryResult<RebUpointsReDomain> rebUpointsReDomainSupQueryResult = rebUpointsService.queryUpointsPage(rebUpointsParam);
            if(CollectionUtils.isNotEmpty(rebUpointsReDomainSupQueryResult.getList())){
                return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"["+rebUpointsDomain.getMemberName()+"]已添加");
            }else{
                rebUpointsDomain.setTenantCode(getTenantCode(request));
                //根据本年任务计算出年度返利额度
                if (Objects.isNull(rebUpointsDomain.getAnnualTask())){
                    return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"["+rebUpointsDomain.getMemberName()+"]本年任务不能为空");
                }
                if (Objects.isNull(flagSettingPro2)){
                    return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"请先配置年度额度计算比例");
                }
                // Quota is annualTask times the ratio over 100, kept to 8 decimals with HALF_UP;
                // for example a task of 12345.67 at ratio 3.5 gives 43209.845 / 100 =
                // 432.09845000.
                rebUpointsDomain.setAnnualTotalQuota(rebUpointsDomain.getAnnualTask().multiply(flagSettingPro2).divide(new BigDecimal(100),8,RoundingMode.HALF_UP));
                //本年剩余额度等于年度的额度
                rebUpointsDomain.setUpointsNum(rebUpointsDomain.getAnnualTotalQuota());
            }
        }
        // All domains in the list now carry tenant, quota and balance and are saved together in
        // one service call.
        return rebUpointsService.saveUpointsBatch(rebUpointsDomainList);
    }

    /**
     * 获取用户返利信息
     * @param upointsId
     * @return
     */
    @RequestMapping(value = "getUpoints.json", name = "获取用户返利信息")
    @ResponseBody
    public RebUpointsReDomain getUpoints(Integer upointsId) {
        // A missing id gives a null response body instead of an error bean.
        if (StringUtils.isBlank(upointsId)) {
            logger.error(CODE + ".getUpoints", "param is null");
            return null;
        }
        return rebUpointsService.getUpoints(upointsId);
    }

    /**
     * 更新用户返利
     * @param request
     * @param rebUpointsDomainStr
     * @return
     */
    @RequestMapping(value = "updateUpoints.json", name = "更新用户返利")
    @ResponseBody
    public HtmlJsonReBean updateUpoints(HttpServletRequest request, String rebUpointsDomainStr) {
        if (StringUtils.isBlank(rebUpointsDomainStr)) {
            logger.error(CODE + ".updateUpoints", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        RebUpointsDomain rebUpointsDomain = JsonUtil.buildNormalBinder().getJsonToObject(rebUpointsDomainStr, RebUpointsDomain.class);
        // As in saveUpoints, the request's tenant replaces any tenant in the JSON before the
        // update is delegated.
        rebUpointsDomain.setTenantCode(getTenantCode(request));
        return rebUpointsService.updateUpoints(rebUpointsDomain);
    }

    /**
     * 删除用户返利
     * @param upointsId
     * @return
     */
    @RequestMapping(value = "deleteUpoints.json", name = "删除用户返利")
    @ResponseBody
    public HtmlJsonReBean deleteUpoints(Integer upointsId) {
        // A missing id returns an error bean; otherwise the service performs the delete and builds
        // the result.
        if (StringUtils.isBlank(upointsId)) {
            logger.error(CODE + ".deleteUpoints", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        return rebUpointsService.deleteUpoints(upointsId);
    }

    /**
     * 查询用户返利分页列表
     * @param request
     * @return
     */
    @RequestMapping(value = "queryUpointsPage.json", name = "查询用户返利分页列表")
    @ResponseBody
    public SupQueryResult<RebUpointsReDomain> queryUpointsPage(HttpServletRequest request) {
        // The filter map comes from the base class's request parsing; the order and fuzzy flags
        // are added only when that map exists.
        Map<String, Object> param = assemMapParam(request);
        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        return rebUpointsService.queryUpointsPage(param);
    }

    /**
     * 更新用户返利状态
     * @param upointsId
     * @param dataState
     * @param oldDataState
     * @return
     */
    @RequestMapping(value = "updateUpointsState.json", name = "更新用户返利状态")
    @ResponseBody
    public HtmlJsonReBean updateUpointsState(String upointsId,Integer dataState,Integer oldDataState){
        if (StringUtils.isBlank(upointsId)) {
            logger.error(CODE + ".updateUpointsState", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // The id arrives as text and is parsed here, so a non-numeric value throws
        // NumberFormatException; the fourth service argument is always passed as null.
        return rebUpointsService.updateUpointsState(Integer.valueOf(upointsId),dataState,oldDataState,null);
    }


    /**
     * 查询用户返利余额分页列表
     * @param request
     * @return
     */
    @RequestMapping(value = "queryUpointsPageStr.json", name = "查询用户返利余额分页列表")
    @ResponseBody
    public RebUpointsReDomain queryUpointsPageStr(HttpServletRequest request) {
        // Returns the logged-in user's own rebate account, matched by memberCode equal to the
        // session's userPcode.
        UserSession userSession = this.getUserSession(request);
        String userPcode = null == userSession ? null : userSession.getUserPcode();
        if(null != userSession && !StringUtils.isBlank(userSession.getUserPcode())){
            Map<String, Object> param = new HashMap<>();
            param.put("memberCode",userPcode);
            param.put("tenantCode",getTenantCode(request));
            // param was just created, so this check always passes and both flags are always set.
            if (null != param) {
                param.put("order", true);
                param.put("fuzzy", true);
            }
            SupQueryResult<RebUpointsReDomain> supQueryResult = rebUpointsService.queryUpointsPage(param);
            if (EmptyUtil.isEmpty(supQueryResult) || ListUtil.isEmpty(supQueryResult.getList())) {
                return null;
            }
            // Only the first matching account is returned; an empty or missing result gives null.
            return supQueryResult.getList().get(0);
        }
        logger.error(CODE + ".queryUpointsPageStr", "userSession is null");
        return null;
    }

    /**
     * 查询用户返利流水分页列表
     * @param request
     * @return
     */
    @RequestMapping(value = "queryUpointsListPage.json", name = "查询用户返利流水分页列表")
    @ResponseBody
    public SupQueryResult<RebUpointsListReDomain> queryUpointsListPage(HttpServletRequest request) {
        Map<String, Object> param = assemMapParam(request);
        // channelCode is dropped from the parsed filters, so the flow listing is not narrowed by
        // channel; the tenant is then forced to the request's tenant.
        param.remove("channelCode");
        param.put("tenantCode",getTenantCode(request));
        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        return rebUpointsService.queryUpointsListPage(param);
    }

    @RequestMapping(value = "queryUpointsListPageForD.json", name = "查询用户返利流水分页列表(经销商查看详情)")
    @ResponseBody
    public SupQueryResult<RebUpointsListReDomain> queryUpointsListPageForD(HttpServletRequest request) {
        // Same flow query as queryUpointsListPage but with filters built by
        // assemMapParamMHMpMprice, and channelCode is not removed.
        Map<String, Object> param =  assemMapParamMHMpMprice(request);
        param.put("tenantCode",getTenantCode(request));
        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        return rebUpointsService.queryUpointsListPage(param);
    }

    /**
     * 用户返利列表分页查询
     * @param request
     * @return
     */
    @RequestMapping(value = "queryUpointsPageToStr.json", name = "查询用户返利分页列表")
    @ResponseBody
    public SupQueryResult<RebUpointsReDomain> queryUpointsPageToStr(HttpServletRequest request) {
        Map<String, Object> param = assemMapParam(request);
        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        // A phone filter is turned into a member filter: users in the tenant with that phone are
        // looked up and their userinfoCodes become the memberCode criterion.
        if (param.containsKey("userinfoPhone")){
            SupQueryResult<UmUserinfoReDomainBean> umUserinfoReDomainBeanSupQueryResult = userService.queryUserinfoPage(new HashMap<String, Object>(){
                {
                    put("tenantCode",getTenantCode(request));
                    put("userinfoPhone",param.get("userinfoPhone"));
                }
            });
            if (!EmptyUtil.isEmpty(umUserinfoReDomainBeanSupQueryResult) && ListUtil.isNotEmpty(umUserinfoReDomainBeanSupQueryResult.getList())){
                // Several matching users give a comma-joined list, for example codes A1 and B2
                // become A1,B2; how the service reads that string is up to the service.
                param.put("memberCode", org.apache.commons.lang3.StringUtils.join(umUserinfoReDomainBeanSupQueryResult.getList().stream().map(item->item.getUserinfoCode()).collect(Collectors.toList()),","));
            } else {
                // No user with that phone means no account can match, so an empty result is
                // returned without querying accounts.
                return new SupQueryResult<>();
            }
        }
        // An excelTemplate parameter switches the call to an asynchronous export; UpointsExcel and
        // UpointsAndListExcel pick the file name, and any other value leaves it empty.
        if (param.containsKey("excelTemplate")){
            String fileName="";
            if (StringUtils.equals((String)param.get("excelTemplate"),"UpointsExcel")){
                fileName="UpointsPageExport";
            } else if (StringUtils.equals((String)param.get("excelTemplate"),"UpointsAndListExcel")){
                fileName="UpointsListExport";
            }
            logger.error(".queryUpointsPageToStr.param", param.toString()+"===="+ fileName);
            // The export is routed to reb.upoints.queryUpointsPage; the base controller later
            // passes the results and template to makeExcelData below.
            exportExcelAsy(param, request, fileName, "reb.upoints.queryUpointsPage");
            // Export requests get a null body; the file is produced asynchronously.
            return null;
        }
        SupQueryResult<RebUpointsReDomain> rebUpointsReDomainSupQueryResult = rebUpointsService.queryUpointsPage(param);
        // Only when the caller sends getUserPhone is each row enriched, with one user lookup per
        // row; rows whose member has no user keep their values.
        if (!EmptyUtil.isEmpty(rebUpointsReDomainSupQueryResult) && ListUtil.isNotEmpty(rebUpointsReDomainSupQueryResult.getList()) && param.containsKey("getUserPhone")){
            for (RebUpointsReDomain rebUpointsReDomain:rebUpointsReDomainSupQueryResult.getList()){
                UmUserinfoReDomainBean userinfoByCode = userService.getUserinfoByCode(rebUpointsReDomain.getMemberCode(), getTenantCode(request));
                if (null!=userinfoByCode){
                    rebUpointsReDomain.setUserinfoPhone(userinfoByCode.getUserinfoPhone());
                    rebUpointsReDomain.setChannelCode(userinfoByCode.getUserinfoChannelcode());
                    rebUpointsReDomain.setChannelName(userinfoByCode.getUserinfoChannelname());
                }
            }
        }
        return rebUpointsReDomainSupQueryResult;
    }

    /**
     * 流水列表分页查询
     * @param request
     * @return
     */
    @RequestMapping(value = "queryUpointsListPageToStr.json", name = "查询用户返利流水分页列表")
    @ResponseBody
    public SupQueryResult<RebUpointsListReDomain> queryUpointsListPageToStr(HttpServletRequest request,String memberCode) {
        UserSession userSession = this.getUserSession(request);
        // A session with a userPcode is required. The flow query still filters by the memberCode
        // request argument rather than the session's code.
        if(null != userSession && !StringUtils.isBlank(userSession.getUserPcode())){
            Map<String, Object> param = assemMapParam(request);
            // This overwrites any memberCode the parsed filters held; when the argument is absent,
            // null is stored under the key.
            param.put("memberCode",memberCode);
            if (null != param) {
                param.put("order", true);
            }
            return rebUpointsService.queryUpointsListPage(param);
        }
        logger.error(CODE + ".queryUpointsListPageToStr", "userSession is null");
        return null;
    }

    /**
     *  重写导出excel方法 用户资金信息导出
     * @param json
     * @param apiRouter
     * @param excelTemplate
     * @return
     */
    @Override
    protected List<Map<String, Object>> makeExcelData (String json, String apiRouter, String excelTemplate) {
        // The serialized page is read back as an untyped SupQueryResult, so its list is
        // re-serialized and re-bound below to get typed domains.
        SupQueryResult supQueryResult = JsonUtil.buildNormalBinder().getJsonToObject(json, SupQueryResult.class);
        List<Map<String, Object>> mapList = new ArrayList<>();
        if ("UpointsExcel".equals(excelTemplate)) {
            // UpointsExcel yields one row per account, with the user's phone and channel merged in
            // when the user exists.
            List<RebUpointsReDomain> rebUpointsReDomains = JsonUtil.buildNormalBinder().getJsonToList(JsonUtil.buildNormalBinder().toJson(supQueryResult.getList()), RebUpointsReDomain.class);
            if (ListUtil.isEmpty(rebUpointsReDomains)) {
                // An empty page returns null rather than an empty list; an unrecognised template
                // returns the empty mapList.
                return null;
            }
            for (RebUpointsReDomain rebUpointsReDomain : rebUpointsReDomains) {
                UmUserinfoReDomainBean userinfoByCode = userService.getUserinfoByCode(rebUpointsReDomain.getMemberCode(), rebUpointsReDomain.getTenantCode());
                if (null!=userinfoByCode){
                    rebUpointsReDomain.setUserinfoPhone(userinfoByCode.getUserinfoPhone());
                    rebUpointsReDomain.setChannelCode(userinfoByCode.getUserinfoChannelcode());
                    rebUpointsReDomain.setChannelName(userinfoByCode.getUserinfoChannelname());
                }
                // The non-default binder is used to turn each domain into a field map for the
                // Excel row.
                Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil.buildNonDefaultBinder().toJson(rebUpointsReDomain), String.class, Object.class);
                mapList.add(objectToMap);
            }
        } else if ("UpointsAndListExcel".equals(excelTemplate)){
            //查询用户资金信息
            List<RebUpointsReDomain> rebUpointsReDomains = JsonUtil.buildNormalBinder().getJsonToList(JsonUtil.buildNormalBinder().toJson(supQueryResult.getList()), RebUpointsReDomain.class);
            if (ListUtil.isEmpty(rebUpointsReDomains)) {
                return null;
            }
            for (RebUpointsReDomain rebUpointsReDomain:rebUpointsReDomains){
                UmUserinfoReDomainBean userinfoByCode = userService.getUserinfoByCode(rebUpointsReDomain.getMemberCode(), rebUpointsReDomain.getTenantCode());
                if (null!=userinfoByCode){
                    rebUpointsReDomain.setUserinfoPhone(userinfoByCode.getUserinfoPhone());
                    rebUpointsReDomain.setChannelCode(userinfoByCode.getUserinfoChannelcode());
                    rebUpointsReDomain.setChannelName(userinfoByCode.getUserinfoChannelname());
                }
                //查询资金流水
                SupQueryResult<RebUpointsListReDomain> rebUpointsListReDomainSupQueryResult = rebUpointsService.queryUpointsListPage(new HashMap<String, Object>() {
                    {
                        put("memberCode",  rebUpointsReDomain.getMemberCode());
                        put("tenantCode", rebUpointsReDomain.getTenantCode());
                    }
                });
                if (!EmptyUtil.isEmpty(rebUpointsListReDomainSupQueryResult) &&ListUtil.isNotEmpty(rebUpointsListReDomainSupQueryResult.getList())){
                    for (RebUpointsListReDomain rebUpointsListReDomain:rebUpointsListReDomainSupQueryResult.getList()){
                        // Every flow record gets its own row, built from a fresh copy of the
                        // account's map, so flow fields overwrite account fields with the same
                        // key.
                        Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil.buildNonDefaultBinder().toJson(rebUpointsReDomain), String.class, Object.class);
                        Map<String, Object> stringObjectMap = coverUpointsAndListExcel(objectToMap,rebUpointsReDomain,rebUpointsListReDomain);
                        mapList.add(stringObjectMap);
                    }
                }else {
                    // An account with no flows still gets one row, with gmtCreate blank so no
                    // account creation date appears in the flow date column.
                    Map<String, Object> objectToMap = JsonUtil.buildNonDefaultBinder().getJsonToMap(JsonUtil.buildNonDefaultBinder().toJson(rebUpointsReDomain), String.class, Object.class);
                    objectToMap.put("gmtCreate","");
                    if (StringUtils.isBlank(rebUpointsReDomain.getMemberMcode())){
                        // When the member has no memberMcode, the phone found above fills that
                        // column; it stays null if no user was found.
                        objectToMap.put("memberMcode",rebUpointsReDomain.getUserinfoPhone());
                    }
                    mapList.add(objectToMap);
                }
            }
        }
        return mapList;
    }
    /**
     * Overlays one flow record onto an account's row map and returns the same map. Direction codes
     * 0, 8 and 10 become readable labels; any other code keeps whatever the account map held under
     * that key. The amount is signed by direction, and the flow's member name, op code, op mark
     * and date replace the account's values.
     */
    private Map<String, Object> coverUpointsAndListExcel(Map<String, Object> objectToMap, RebUpointsReDomain rebUpointsReDomain, RebUpointsListReDomain rebUpointsListReDomain) {
        String upointsListDirection = rebUpointsListReDomain.getUpointsListDirection();
        if (StringUtils.equals(upointsListDirection,"0")){
            objectToMap.put("upointsListDirection","充值返利");
        }else if (StringUtils.equals(upointsListDirection,"8")){
            objectToMap.put("upointsListDirection","订单抵扣");
        }else if (StringUtils.equals(upointsListDirection,"10")){
            objectToMap.put("upointsListDirection","发货单退款");
        }
        // A null amount is replaced with zero on the flow domain itself so the sign step below
        // cannot fail.
        if (null==rebUpointsListReDomain.getUpointsListNum()){
            rebUpointsListReDomain.setUpointsListNum(BigDecimal.ZERO);
        }
        // Order deductions (direction 8) are shown as negative amounts, for example 200 becomes
        // -200; every other direction keeps its stored sign.
        if (StringUtils.equals(upointsListDirection,"8")){
            objectToMap.put("upointsListNum",rebUpointsListReDomain.getUpointsListNum().negate());
        }else{
            objectToMap.put("upointsListNum",rebUpointsListReDomain.getUpointsListNum());
        }
        objectToMap.put("upointsAfnum",rebUpointsListReDomain.getUpointsAfnum());
        objectToMap.put("memberName", rebUpointsListReDomain.getMemberName());
        objectToMap.put("upointsListOpcode", rebUpointsListReDomain.getUpointsListOpcode());
        objectToMap.put("upointsListOpmark", rebUpointsListReDomain.getUpointsListOpmark());
        // The flow date is written as yyyy-MM-dd text, dropping the time of day.
        objectToMap.put("gmtCreate", DateUtils.getDateString(rebUpointsListReDomain.getGmtCreate(),"yyyy-MM-dd"));
        if (StringUtils.isBlank(rebUpointsReDomain.getMemberMcode())){
            objectToMap.put("memberMcode",rebUpointsReDomain.getUserinfoPhone());
        }
        return objectToMap;
    }

    /**
     * 增加 申请
     * @param rebUpointsListDomainStr
     * @return
     */
    @RequestMapping(value = "saveUpointsList.json", name = "增加返利发放申请")
    @ResponseBody
    public HtmlJsonReBean saveUpointsList(HttpServletRequest request,String rebUpointsListDomainStr) {
        if (StringUtils.isBlank(rebUpointsListDomainStr)) {
            logger.error(CODE + ".saveUpointsList", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        RebUpointsListDomain rebUpointsListDomain = JsonUtil.buildNormalBinder().getJsonToObject(rebUpointsListDomainStr, RebUpointsListDomain.class);
        // A sequence number for RebUpointsList in the tenant is taken before saving; only its last
        // four characters are kept below.
        String upointsListCode = nmNoService.createMaxBillNumber(null,"RebUpointsList","rebUpointsList",getTenantCode(request));
        rebUpointsListDomain.setTenantCode(getTenantCode(request));
        // The final code is FLFH, the current date as yyyyMMdd, then the last four characters of
        // the generated number, for example a number ending 0123 gives FLFH followed by the date
        // and 0123. The generated number must be at least four characters long or substring
        // throws.
        upointsListCode = "FLFH"+DateUtils.getDateString(new Date(),"yyyyMMdd")+upointsListCode.substring(upointsListCode.length()-4);
        rebUpointsListDomain.setUpointsListCode(upointsListCode);
        // The applicant name comes from the session's real name, not from the JSON, and
        // createGrant later reuses it as the applicant.
        rebUpointsListDomain.setMemberName(getUserSession(request).getUserRelname());
        HtmlJsonReBean htmlJsonReBean = rebUpointsService.saveUpointsList(rebUpointsListDomain);
        // A failed save is returned as is, and no grant is sent.
        if (!htmlJsonReBean.isSuccess()) {
            return htmlJsonReBean;
        }
        // After a successful save, the response is whatever sending the grant returns, so a failed
        // send is reported even though the flow record is already stored.
        return exService.sendGrantToOa(createGrant(rebUpointsListDomain));
    }

    /**
     * 获取返利发放申请信息
     * @param upointsListId
     * @return
     */
    @RequestMapping(value = "getUpointsList.json", name = "获取返利发放申请信息")
    @ResponseBody
    public RebUpointsListReDomain getUpointsList(Integer upointsListId) {
        // A missing id gives a null response body.
        if (StringUtils.isBlank(upointsListId)) {
            logger.error(CODE + ".getUpoints", "param is null");
            return null;
        }
        return rebUpointsService.getUpointsList(upointsListId);
    }





    /**
     * Copies fields from a saved flow record into a grant request. The grant number is the
     * generated list code, the apply date is the current time, and the type is the fixed
     * rebate-grant label. The amount fields, customer, SAP code, signer and tenant all come from
     * the record's upoints fields.
     */
    private GrantDomain createGrant(RebUpointsListDomain rebUpointsListDomain){
        GrantDomain grantDomain = new GrantDomain();
        grantDomain.setGrantNo(rebUpointsListDomain.getUpointsListCode());
        grantDomain.setApplyDate(new Date());
        grantDomain.setApplyPerson(rebUpointsListDomain.getMemberName()); //申请人名
        grantDomain.setApplyDepart(rebUpointsListDomain.getPointsUserqua()); //申请人部门 上级
        grantDomain.setBrandName(rebUpointsListDomain.getUpointsListOpcode1());
        grantDomain.setGrantType("返利发放");
        grantDomain.setAmout(rebUpointsListDomain.getUpointsBfonum());
        grantDomain.setSettleAmout(rebUpointsListDomain.getUpointsBflnum());
        grantDomain.setCustomerName(rebUpointsListDomain.getUpointsListExname());
        grantDomain.setGrantSubNo(rebUpointsListDomain.getUpointsListOpmem());
        grantDomain.setRemark(rebUpointsListDomain.getUpointsListRemark());
        grantDomain.setSapCode(rebUpointsListDomain.getUpointsListExcode());
        grantDomain.setSignName(rebUpointsListDomain.getUpointsListOpcode2());
        grantDomain.setTenantCode(rebUpointsListDomain.getTenantCode());
        grantDomain.setAttachUrl(rebUpointsListDomain.getUpointsListOpmark()); //保存凭证id
        return grantDomain;
    }



}
