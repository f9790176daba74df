/*
 * Configures the OAuth2 authorization server with two in-memory clients, web and mobile. They
 * share grant type, token lifetimes, scopes and resource ids, and differ only in id and secret.
 * Issued tokens go to the injected TokenStore after passing through a chain that runs
 * CustomTokenEnhancer first and then the JWT converter. The authentication manager handles the
 * configured grant, and the user details service reloads the user when a refresh token is used.
 */
package com.dortedex.proxy.security;

import com.dortedex.proxy.security.interceptor.CustomTokenEnhancer;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;
import org.springframework.security.oauth2.provider.token.TokenEnhancerChain;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;

@Configuration
@EnableAuthorizationServer
public class AuthorizationServerConfig extends AuthorizationServerConfigurerAdapter{

    /**
     * This property is shared with AppUserDetails, which sends users of this client to the
     * EngageUser store.
     */
    @Value("${security.jwt.web.client-id}")
    private String webClientId;

    @Value("${security.jwt.mobile.client-id}")
    private String mobileClientId;

    @Value("${security.jwt.web.client-secret}")
    private String webClientSecret;

    @Value("${security.jwt.mobile.client-secret}")
    private String mobClientSecret;

    /**
     * A single configurable grant type; refresh_token is always added next to it for both clients.
     */
    @Value("${security.jwt.grant-type}")
    private String grantType;

    /**
     * Given in seconds: a value of 3600, for example, gives one-hour access tokens to both
     * clients.
     */
    @Value("${security.jwt.access.token.validity.seconds}")
    private int tokenValidity;

    @Value("${security.jwt.refresh.token.validity.seconds}")
    private int refreshTokenValidity;

    static final String REFRESH_TOKEN = "refresh_token";

    @Value("${security.jwt.scope-read}")
    private String scopeRead;

    @Value("${security.jwt.scope-write}")
    private String scopeWrite;

    @Value("${security.jwt.resource-ids}")
    private String resourceIds;

    @Autowired
    private TokenStore tokenStore;

    @Autowired
    private JwtAccessTokenConverter accessTokenConverter;

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private UserDetailsService userDetailsService;

    @Autowired
    private CustomTokenEnhancer tokenEnhancer;

    @Override
    public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
        // Secrets are stored encoded with the injected encoder at startup, so client
        // authentication has to check presented secrets with that same encoder.
        clients.inMemory()
                .withClient(webClientId)
                .secret(passwordEncoder.encode(webClientSecret))
                .authorizedGrantTypes(grantType, REFRESH_TOKEN)
                .accessTokenValiditySeconds(tokenValidity)
                .refreshTokenValiditySeconds(refreshTokenValidity)
                .scopes(scopeRead, scopeWrite)
                .resourceIds(resourceIds)

                .and()

                .withClient(mobileClientId)
                .secret(passwordEncoder.encode(mobClientSecret))
                .authorizedGrantTypes(grantType, REFRESH_TOKEN)
                .accessTokenValiditySeconds(tokenValidity)
                .refreshTokenValiditySeconds(refreshTokenValidity)
                .scopes(scopeRead, scopeWrite)
                .resourceIds(resourceIds);
    }

    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints) throws Exception {
        TokenEnhancerChain enhancerChain = new TokenEnhancerChain();
        // Order matters: CustomTokenEnhancer runs first, so its additions are already on the token
        // when the JWT converter encodes it. In the reverse order they would not reach the encoded
        // JWT.
        enhancerChain.setTokenEnhancers(Arrays.<TokenEnhancer>asList(tokenEnhancer, accessTokenConverter));
        // The userDetailsService set here is used by the refresh grant to reload the user. That
        // request carries no password parameter, which sends AppUserDetails into its refresh
        // handling.
        endpoints
                .tokenStore(tokenStore)
                .accessTokenConverter(accessTokenConverter)
                .tokenEnhancer(enhancerChain)
                .authenticationManager(authenticationManager)
                .userDetailsService(userDetailsService);
    }
}
