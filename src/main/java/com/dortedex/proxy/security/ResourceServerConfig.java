/*
 * Protects the API as an OAuth2 resource server. The injected token services check tokens for the
 * configured resource id. Each URL group is limited to certain authorities, combined with an
 * expression built from an IP whitelist. Rules are tried from top to bottom and the first matching
 * pattern applies. A request that matches no listed pattern only needs to be authenticated, and
 * access denials are answered by the OAuth2 access denied handler.
 */
package com.dortedex.proxy.security;

import com.dortedex.proxy.util.Extractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.error.OAuth2AccessDeniedHandler;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;

@Configuration
@EnableResourceServer
public class ResourceServerConfig extends ResourceServerConfigurerAdapter {

    private static final Logger log = LoggerFactory.getLogger(ResourceServerConfig.class);

    /**
     * Comma-separated property that Spring binds into an array and hands to Extractor.ipExtract
     * when the configuration runs.
     */
    @Value("${security.whitelist.ips}")
    private String[] ips;

    @Autowired
    private ResourceServerTokenServices tokenServices;

    @Value("${security.jwt.resource-ids}")
    private String resourceIds;

    @Override
    public void configure(ResourceServerSecurityConfigurer resources) throws Exception {
        // This has to match the resource id given to clients in AuthorizationServerConfig (both
        // read the same property), or tokens are rejected for this resource.
        resources.resourceId(resourceIds).tokenServices(tokenServices);
    }

    @Override
    public void configure(HttpSecurity http) throws Exception {
        // Computed once while the configuration runs and reused in every rule below, so a
        // whitelist change only takes effect after a restart.
        String ip = Extractor.ipExtract(ips);
        log.info("Access For : {}", ip);

        http.authorizeRequests()
                .antMatchers("/login/**", "/api-docs/**").permitAll()
                .antMatchers("/admin/expert/**").access(Extractor.mergeAuthorityAndAccess(Extractor.authorityExtract("E_SUPER_ADMIN", "E_ADMIN","E_SPOC_ADMIN"), ip))
                .antMatchers("/admin/spoc/**", "/product/admin/**").access(Extractor.mergeAuthorityAndAccess(Extractor.authorityExtract("E_SUPER_ADMIN", "E_ADMIN"), ip))
                .antMatchers("/module/superadmin/**", "/admin/**", "/product/superadmin/**").access(Extractor.mergeAuthorityAndAccess(Extractor.authorityExtract("E_SUPER_ADMIN"), ip))
                .antMatchers("/module/device/**", "/calendar/device/**", "/user/device/**", "/multipart/user/device/**", "/product/device/**","/txb/**").access(Extractor.mergeAuthorityAndAccess(Extractor.authorityExtract("E_USER"), ip))
                .antMatchers("/module/**", "/multipart/module/**").access(Extractor.mergeAuthorityAndAccess(Extractor.authorityExtract("E_SUPER_ADMIN", "E_ADMIN"), ip))
                .antMatchers("/product/**", "/multipart/product/**").access(Extractor.mergeAuthorityAndAccess(Extractor.authorityExtract("E_SUPER_ADMIN", "E_ADMIN","E_SPOC_ADMIN"), ip))
                .anyRequest()
                    .authenticated()
                .and()
                .exceptionHandling()
                    .accessDeniedHandler(new OAuth2AccessDeniedHandler());
    }
}
