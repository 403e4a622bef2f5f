/*
 * Stand-in for the sign-in service, which can't be had here: puts a UserSession for the configured
 * tenant, built from the parameters userName, userRelname and userPcode, into the HTTP session.
 */
package cn.com.qj.bff.stub;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.springmvc.SpringmvcController;

@Controller
@RequestMapping("/web/stub")
public class LoginStubCon extends SpringmvcController {

    @Override
    protected String getContext() {
        return "stub";
    }

    @RequestMapping("login.json")
    @ResponseBody
    public HtmlJsonReBean login(HttpServletRequest request, UserSession userSession) {
        userSession.setTenantCode(getTenantCode(request));
        request.getSession().setAttribute(USER_SESSION, userSession);
        return new HtmlJsonReBean();
    }
}
