/*
 * Spring MVC interceptor that, before each handled request, logs its URL, URI and client IP, then
 * exposes the caller's granted authorities to the client as a response header.
 */
package com.dortedex.proxy.security.interceptor;

import com.dortedex.proxy.util.IAuthenticationFacade;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Component
public class RestRequestPreAuthentication extends HandlerInterceptorAdapter {

    private static final Logger log = LoggerFactory.getLogger(RestRequestPreAuthentication.class);

    @Autowired
    private IAuthenticationFacade authenticationFacade;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object o) throws Exception {
        log.info("Post Auth url : {}, uri: {}, IpAddress:{} ", request.getRequestURL(), request.getRequestURI(),
                request.getRemoteAddr());
        response.addHeader("User_Role", authenticationFacade.getAuthentication().getAuthorities().toString());
        return true;
    }

}
