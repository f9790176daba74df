/*
 * Loads users for Spring Security from one of two stores, chosen by which OAuth client is asking
 * for the token. loadUserByUsername reads the client principal from the current authentication. It
 * sends the configured web client to verifyWebUser, which reads an EngageUser and grants its role
 * name. Every other client goes to verifyMobileUser, which reads a CRMUser, checks any supplied
 * password through the login service and grants E_USER. Both paths build a Spring Security User
 * whose password is a fresh BCrypt encoding of the request's password parameter and whose disabled
 * flag follows the stored deleted flag.
 */
package com.dortedex.proxy.security;

import com.dortedex.proxy.api.client.LoginService;
import com.dortedex.proxy.entity.CRMUser;
import com.dortedex.proxy.entity.EngageUser;
import com.dortedex.proxy.repository.CRMUserRepository;
import com.dortedex.proxy.repository.UserRepository;
import com.dortedex.proxy.util.IAuthenticationFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.transaction.Transactional;

import org.apache.catalina.servlet4preview.http.HttpServletRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@Transactional
public class AppUserDetails implements UserDetailsService {

    private static final Logger log = LoggerFactory.getLogger(AppUserDetails.class);

    @Autowired
    private IAuthenticationFacade authenticationFacade;

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private CRMUserRepository crmUserRepository;

    /**
     * Injected request whose password parameter is read during each lookup, so lookups depend on
     * being called while a request is being handled.
     */
    @Autowired
    private HttpServletRequest userRequest;

    @Autowired
    private LoginService loginService;

    /**
     * Client id that selects the web path in loadUserByUsername; any other client id goes to the
     * mobile path.
     */
    @Value("${security.jwt.web.client-id}")
    private String webClientId;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        final Authentication authentication = authenticationFacade.getAuthentication();
        // At the token endpoint the authenticated principal is the OAuth client, not the end user;
        // the cast throws ClassCastException if the principal is not a User.
        final User clientPrincipal = (User) authentication.getPrincipal();
        log.info("Encoded username: {}  client:{}", username, clientPrincipal.getUsername());
        String client = clientPrincipal.getUsername();
        // Exact, case-sensitive comparison, so a client id that differs from the web id only in
        // letter case takes the mobile path.
        return client.equals(webClientId)?
                verifyWebUser(username) : verifyMobileUser(username);
    }

    private UserDetails verifyWebUser(String username){
        // A new encoder is made on each call, and BCrypt salts every encoding, so the hash differs
        // on each load of the same user.
        PasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
        Optional<EngageUser> optionalUser = userRepository.findById(username);
        // An absent user, a null role and an empty role name all raise the same not-found error,
        // so callers cannot tell these cases apart.
        final EngageUser user = optionalUser
                .filter(userDetails -> userDetails.getEngageRole() != null && !StringUtils.isEmpty(userDetails.getEngageRole().getRoleName()))
                .orElseThrow(() -> new UsernameNotFoundException(String.format("The username %s doesn't exist", username)));
        List<GrantedAuthority> authorities = new ArrayList<>();
        // Exactly one authority is granted: the stored role name as it is, with no prefix added.
        authorities.add(new SimpleGrantedAuthority(user.getEngageRole().getRoleName()));

        // the password from the request (empty in a refresh, which has none) is encoded as the
        // user's password, so it always matches
        return User.builder()
                .username(user.getUserName())
                .password(passwordEncoder.encode(Objects.toString(userRequest.getParameter("password"), "")))
                .authorities(authorities)
                .disabled(user.isDeleted())
                .build();
    }

    private UserDetails verifyMobileUser(String username){
        PasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
        Optional<CRMUser> optionalUser = crmUserRepository.findById(username);
        // A missing user, null roles and an empty role list all raise not-found; the roles
        // themselves are only checked for presence and never become authorities.
        final CRMUser user = optionalUser
                .filter(userDetails -> userDetails.getRoles() != null && userDetails.getRoles().size() > 0)
                .orElseThrow(() -> new UsernameNotFoundException(String.format("The username %s doesn't exist", username)));

        List<GrantedAuthority> authorities = new ArrayList<>();
        // Every mobile user gets the fixed E_USER authority whatever roles are stored, which is
        // the authority the device paths in ResourceServerConfig require.
        authorities.add(new SimpleGrantedAuthority("E_USER"));

        // a password grant's password is checked by the CRM login service; a refresh has none
        String password = userRequest.getParameter("password");
        // A rejected login is reported as UsernameNotFoundException, the same type as a missing
        // user.
        if (password != null && !loginService.login(new com.dortedex.proxy.dto.User(username, password))) {
            throw new UsernameNotFoundException(String.format("The password of %s doesn't match", username));
        }
        // the checked password from the request (empty in a refresh) is encoded as the user's password
        return User.builder()
                .username(user.getUserName())
                .password(passwordEncoder.encode(Objects.toString(password, "")))
                .authorities(authorities)
                .disabled(user.isDeleted())
                .build();
    }
}
