/*
 * Base for web controllers. It supplies the configured tenant and channel codes, reads the
 * signed-in user from the HTTP session, and turns request parameters into a map for backend calls.
 * assemMapPlatParam adds tenantCode on top of the request parameters, and assemMapParam adds
 * channelCode on top of that. Each added code therefore replaces any request parameter of the same
 * name. Subclasses must name their context through getContext.
 */
package cn.com.qj.bff.springmvc;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

import cn.com.qj.bff.core.auth.UserSession;

/**
 * 控制器基类：租户、渠道、登录用户与请求参数
 */
public abstract class SpringmvcController {

    /** 登录用户在 HTTP 会话中的键 */
    public static final String USER_SESSION = "userSession";

    /**
     * getClass() names the logger after the concrete controller, not after this base class.
     */
    protected final CodeLogger logger = new CodeLogger(LoggerFactory.getLogger(getClass()));

    @Value("${bff.tenant-code}")
    private String tenantCode;

    @Value("${bff.channel-code}")
    private String channelCode;

    protected abstract String getContext();

    protected String getTenantCode(HttpServletRequest request) {
        // The request is ignored, so every request gets the bff.tenant-code value unless a
        // subclass overrides this method.
        return tenantCode;
    }

    protected String getChannelCode(HttpServletRequest request) {
        return channelCode;
    }

    protected UserSession getUserSession(HttpServletRequest request) {
        // getSession(false) never creates a session, so an anonymous request gets null instead of
        // opening a new session.
        HttpSession session = request.getSession(false);
        return null == session ? null : (UserSession) session.getAttribute(USER_SESSION);
    }

    protected Map<String, Object> assemMapParam(HttpServletRequest request) {
        Map<String, Object> param = assemMapPlatParam(request);
        // Runs after the tenant is added, so a request parameter named channelCode is replaced by
        // the configured channel.
        param.put("channelCode", getChannelCode(request));
        return param;
    }

    protected Map<String, Object> assemMapPlatParam(HttpServletRequest request) {
        Map<String, Object> param = requestParam(request);
        param.put("tenantCode", getTenantCode(request));
        return param;
    }

    /** 请求参数，每个取第一个值 */
    protected Map<String, Object> requestParam(HttpServletRequest request) {
        Map<String, Object> param = new HashMap<>();
        // Only the first value of a repeated parameter is kept. For example, a=1&a=2 gives a=1.
        request.getParameterMap().forEach((name, values) -> param.put(name, values[0]));
        return param;
    }

    /** 记录编码与消息两部分的日志 */
    public static class CodeLogger {

        private final Logger log;

        CodeLogger(Logger log) {
            this.log = log;
        }

        public void error(String code, Object message) {
            // Code and message fill the two placeholders, separated by a space. The message is
            // written in its string form.
            log.error("{} {}", code, message);
        }

        public void info(String code, Object message) {
            log.info("{} {}", code, message);
        }
    }
}
