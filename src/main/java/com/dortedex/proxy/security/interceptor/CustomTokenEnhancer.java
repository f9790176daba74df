package com.dortedex.proxy.security.interceptor;

import java.util.Collections;

import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;
import org.springframework.stereotype.Component;

/**
 * Puts the user's role into the token's additional information, so that both the token answer and
 * the JWT carry it.
 */
@Component
public class CustomTokenEnhancer implements TokenEnhancer {

    @Override
    public OAuth2AccessToken enhance(OAuth2AccessToken accessToken, OAuth2Authentication authentication) {
        String role = authentication.getAuthorities().iterator().next().getAuthority();
        ((DefaultOAuth2AccessToken) accessToken).setAdditionalInformation(Collections.singletonMap("role", role));
        return accessToken;
    }
}
