/*
 * Submits a grant application to the OA by posting the whole GrantDomain as JSON and returning the
 * backend's success-or-error reply.
 */
package cn.com.qj.bff.service.mh;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.core.router.RouterClient;
import cn.com.qj.bff.domain.mh.GrantDomain;

/**
 * 对外系统：向 OA 提交发放申请
 */
@Service
public class ExService {

    @Autowired
    private RouterClient routerClient;

    public HtmlJsonReBean sendGrantToOa(GrantDomain grantDomain) {
        // A network failure throws from RouterClient instead of returning a failed reply.
        return routerClient.call("mh.grant.sendGrantToOa", grantDomain, HtmlJsonReBean.class);
    }
}
