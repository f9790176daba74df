/*
 * Zuul pre-routing filter that admits an admin or super admin only when their name matches the
 * last-login header for their role, then passes the caller's identity on to the routed service.
 * For each request outside login it reads the current authentication, rejects a mismatch by
 * throwing, and copies the username, OAuth2 client id and Content-Type onto the proxied request.
 */
package com.dortedex.proxy.security.interceptor;

import com.dortedex.proxy.exception.InvalidAccessAttempt;
import com.dortedex.proxy.exception.MaximumLoginLimitException;
import com.dortedex.proxy.util.IAuthenticationFacade;
import com.dortedex.proxy.util.Role;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;
import com.netflix.zuul.exception.ZuulException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class ZuulRequestInterceptor extends ZuulFilter {

    private static final Logger log = LoggerFactory.getLogger(ZuulRequestInterceptor.class);

    @Autowired
    private IAuthenticationFacade authenticationFacade;

    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();
        HttpServletRequest request = ctx.getRequest();
        // Any URI containing "/login" anywhere, not only as a prefix, skips this filter.
        return !request.getRequestURI().contains("/login");
    }

    @Override
    public Object run() throws ZuulException {
        Authentication authentication = authenticationFacade.getAuthentication();
        RequestContext ctx = RequestContext.getCurrentContext();
        HttpServletRequest request = ctx.getRequest();
        // Only the first authority decides the role check, so a user holding several is judged by
        // whichever the collection lists first.
        GrantedAuthority authority = ((List<? extends GrantedAuthority>) authentication.getAuthorities()).get(0);
        String user = authentication.getName();
        String superAdmin = request.getHeader("Last_Login_Super_Admin");
        String admin = request.getHeader("Last_Login_Admin");
        String contentType = request.getHeader("Content-Type");
        // Example: user "alice" with E_ADMIN and header Last_Login_Admin "bob" gets
        // MaximumLoginLimitException, while a missing or empty header gives InvalidAccessAttempt
        // instead. Roles other than admin and super admin skip both checks.
        if (Role.ADMIN.equals(authority.getAuthority()) && !user.equals(admin)) {
            if (StringUtils.isEmpty(admin)) {
            		throw new InvalidAccessAttempt("Invalid access attempt, Please login and try!");
            }
            throw new MaximumLoginLimitException("An Admin is already logged in!");
        } else if (Role.SUPER_ADMIN.equals(authority.getAuthority()) && !user.equals(superAdmin)) {
            if (StringUtils.isEmpty(superAdmin)) {
            		throw new InvalidAccessAttempt("Invalid access attempt, Please login and try!");
            }
            throw new MaximumLoginLimitException("A Super Admin is already logged in!");
        }
        // The username and client id headers are added only for OAuth2 authentications.
        if (OAuth2Authentication.class.isAssignableFrom(authentication.getClass())) {
            OAuth2Authentication oAuth2Details = (OAuth2Authentication) authentication;
            String clientId = oAuth2Details.getOAuth2Request().getClientId();
            ctx.addZuulRequestHeader("username", authentication.getName());
            ctx.addZuulRequestHeader("clientid", clientId);
        }
        // Content-Type is copied from the incoming request header as received.
        ctx.addZuulRequestHeader("Content-Type", contentType);
        return null;
    }

    @Override
    public String filterType() {
        // "pre" runs this filter before the request is routed, and order 0 places it among the
        // lowest orders.
        return "pre";
    }

    @Override
    public int filterOrder() {
        return 0;
    }

}
