/*
 * Starts the proxy as a Spring Boot application that registers with service discovery, forwards
 * routes through Zuul, calls other services through Feign clients and a load-balanced
 * RestTemplate, and stores data through JPA repositories in the listed packages. The
 * RestRequestPreAuthentication interceptor is registered as a bean so Spring MVC runs it around
 * request handling.
 */
package com.dortedex.proxy;

import com.dortedex.proxy.security.interceptor.RestRequestPreAuthentication;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.handler.MappedInterceptor;

/**
 * Component, entity and repository scanning all start under com.dortedex.proxy, so classes placed
 * outside those packages are not picked up.
 */
@SpringBootApplication(scanBasePackages = "com.dortedex.proxy")
@EntityScan(basePackages = "com.dortedex.proxy.entity")
@EnableJpaRepositories(basePackages = "com.dortedex.proxy.repository")
@EnableTransactionManagement
@EnableFeignClients(basePackages = {"com.dortedex.proxy"})
@EnableDiscoveryClient
@EnableZuulProxy
public class EngageProProxyApplication {

    public static void main(String[] args) {
        // Builds the Spring context from the annotations on this class and starts the embedded
        // server.
        SpringApplication.run(EngageProProxyApplication.class, args);
    }

    // @LoadBalanced makes the template resolve service names through the discovery client, so URLs
    // can name a registered service instead of a host.
    @Bean
    @LoadBalanced
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    // A mapped interceptor joins every handler mapping, Zuul's routes included.
    @Bean
    public MappedInterceptor restRequestInterceptor(RestRequestPreAuthentication restRequestPreAuthentication) {
        // A null include-pattern array means the interceptor is not limited to any path, so it
        // runs for every request the handler mappings serve.
        return new MappedInterceptor(null, restRequestPreAuthentication);
    }
}
