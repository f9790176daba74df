/*
 * Exposes POST /login/crm. It logs the submitted user, passes it unchanged to the remote login
 * service, and returns that service's boolean answer as the response body.
 */
package com.dortedex.proxy.api;

import com.dortedex.proxy.api.client.LoginService;
import com.dortedex.proxy.dto.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/login")
public class LoginApi {

    private static final Logger log = LoggerFactory.getLogger(LoginApi.class);

    @Autowired
    private LoginService loginService;

    @PostMapping(path = "/crm")
    public boolean login(@RequestBody(required = true) User user) {
        // The user is printed through its toString, so every field it prints goes into the info
        // log.
        log.info("Login User: {}", user);
        // Nothing is caught here, so a Feign or connection failure from the remote call reaches
        // GlobalExceptionHandler.
        return loginService.login(user);
    }
}
