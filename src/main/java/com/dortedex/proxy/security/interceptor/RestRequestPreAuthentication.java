package com.dortedex.proxy.security.interceptor;

import com.dortedex.proxy.util.IAuthenticationFacade;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class RestRequestPreAuthentication extends HandlerInterceptorAdapter {

    private static final Logger log = LoggerFactory.getLogger(RestRequestPreAuthentication.class);

    @Autowired
    private IAuthenticationFacade authenticationFacade;

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object o,
                           @Nullable ModelAndView modelAndView) throws Exception {
        log.info("Post Auth url : {}, uri: {}, IpAddress:{} ", request.getRequestURL(), request.getRequestURI(),
                request.getRemoteAddr());
        response.addHeader("User_Role", authenticationFacade.getAuthentication().getAuthorities().toString());
    }

}
