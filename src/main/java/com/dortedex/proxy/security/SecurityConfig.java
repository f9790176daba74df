/*
 * Builds the beans for password checks and for JWT access tokens. The manager built in configure
 * finds users through the injected UserDetailsService and compares passwords with BCrypt, and
 * authenticationManagerBean publishes that manager as a bean. Tokens pass through one chain: the
 * converter signs and reads JWTs with signingKey, the JwtTokenStore reads them back through that
 * converter, and DefaultTokenServices loads authentications from that store. Since the class is a
 * @Configuration, calls between its bean methods return the one singleton bean rather than new
 * objects.
 */
package com.dortedex.proxy.security;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.store.JwtTokenStore;

/**
 * The token, password and authentication beans that the authorization and resource server
 * configurations share.
 */
@Configuration
public class SecurityConfig extends WebSecurityConfigurerAdapter {

    /**
     * The placeholder has no default, so the context fails to start when the property is missing.
     */
    @Value("${security.signing-key}")
    private String signingKey;

    @Autowired
    private UserDetailsService userDetailsService;

    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        auth.userDetailsService(userDetailsService).passwordEncoder(passwordEncoder());
    }

    @Bean
    @Override
    public AuthenticationManager authenticationManagerBean() throws Exception {
        // WebSecurityConfigurerAdapter does not register its manager as a bean on its own; this
        // @Bean override publishes the one built in configure so other components can inject it.
        return super.authenticationManagerBean();
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public JwtAccessTokenConverter accessTokenConverter() {
        JwtAccessTokenConverter converter = new JwtAccessTokenConverter();
        // A plain string key, not an RSA key, is used as an HMAC secret, so the same value both
        // signs and verifies every token.
        converter.setSigningKey(signingKey);
        return converter;
    }

    @Bean
    public TokenStore tokenStore() {
        // The store keeps no tokens; reading one decodes and checks the JWT itself.
        return new JwtTokenStore(accessTokenConverter());
    }

    @Bean
    public ResourceServerTokenServices tokenServices() {
        DefaultTokenServices tokenServices = new DefaultTokenServices();
        tokenServices.setTokenStore(tokenStore());
        tokenServices.setSupportRefreshToken(true);
        return tokenServices;
    }
}
