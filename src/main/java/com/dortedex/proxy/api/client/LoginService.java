/*
 * Declares a Feign client for the service registered as engage-pro-login-service. Spring builds
 * the implementation, and Ribbon picks one instance of that service from discovery for each call.
 */
package com.dortedex.proxy.api.client;

import com.dortedex.proxy.dto.User;

import org.springframework.cloud.netflix.ribbon.RibbonClient;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "engage-pro-login-service")
@RibbonClient(name = "engage-pro-login-service")
public interface LoginService {

    /**
     * Returns the remote reply together with its HTTP status and headers.
     */
    @GetMapping(value = "/login/echo")
    ResponseEntity<String> echo();

    /**
     * Sends the user as the request body and decodes the remote reply as a boolean.
     */
    @PostMapping(value = "/login/crm")
    boolean login(@RequestBody(required = true) User user);
}
