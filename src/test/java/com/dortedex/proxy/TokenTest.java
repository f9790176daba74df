/*
 * Checks which role the token endpoint grants and whether it refuses users. Engage users signing
 * in through the web client keep their stored role. CRM users signing in through the mobile client
 * get E_USER once the login service accepts them. assertRole checks both the role field of the
 * answer and the authorities decoded from the JWT by the application's token services, so the
 * answer and the token must agree. Refresh grants are checked the same way, and a refresh must
 * fail once the user is flagged as deleted.
 */
package com.dortedex.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;

public class TokenTest extends GatewayTestBase {

    @Autowired
    private ResourceServerTokenServices tokenServices;

    private void assertRole(ResponseEntity<Map> answer, String role) {
        assertEquals(HttpStatus.OK, answer.getStatusCode());
        assertEquals(role, answer.getBody().get("role"));
        String jwt = (String) answer.getBody().get("access_token");
        // The authority set must be exactly the one role, so an extra authority in the token fails
        // the test.
        assertEquals(Collections.singleton(role),
                AuthorityUtils.authorityListToSet(tokenServices.loadAuthentication(jwt).getAuthorities()));
    }

    @Test
    public void webClientGetsTheEngageUsersRole() {
        engageUser("test-spoc", "E_SPOC_ADMIN");
        assertRole(passwordGrant(WEB, "test-spoc"), "E_SPOC_ADMIN");
    }

    @Test
    public void mobileClientGetsEUserForACrmUserWhoseLoginServiceAcceptsThePassword() {
        crmUser("test-crm");
        // The CRM user's own role row, test-role, does not appear; the granted role is E_USER.
        assertRole(passwordGrant(MOBILE, "test-crm"), "E_USER");
        // The login service answers false for this password, which the endpoint turns into a 400
        // with invalid_grant.
        ResponseEntity<Map> wrong = token(MOBILE, "grant_type", "password", "username", "test-crm", "password", "wrong");
        assertEquals(HttpStatus.BAD_REQUEST, wrong.getStatusCode());
        assertEquals("invalid_grant", wrong.getBody().get("error"));
    }

    @Test
    public void unknownDeletedAndRoleLessUsersAreRefused() {
        engageUser("test-deleted", "E_ADMIN");
        jdbc.update("UPDATE neo_engagepro_engage_user SET is_deleted = true WHERE user_name = 'test-deleted'");
        jdbc.update("INSERT INTO neo_engagepro_engage_user (user_name) VALUES ('test-no-role')");
        crmUser("test-crm");

        // The user name is passed as the assertion message, so a failure shows which case broke.
        // test-crm is refused here because it signs in through the web client.
        for (String user : new String[] {"test-unknown", "test-deleted", "test-no-role", "test-crm"}) {
            ResponseEntity<Map> answer = passwordGrant(WEB, user);
            assertEquals(user, HttpStatus.BAD_REQUEST, answer.getStatusCode());
            assertEquals(user, "invalid_grant", answer.getBody().get("error"));
        }
    }

    @Test
    public void refreshAnswersANewAccessTokenUntilTheUserIsDeleted() {
        engageUser("test-admin", "E_ADMIN");
        crmUser("test-crm");
        ResponseEntity<Map> web = passwordGrant(WEB, "test-admin");
        ResponseEntity<Map> mobile = passwordGrant(MOBILE, "test-crm");

        ResponseEntity<Map> refreshed = token(WEB, "grant_type", "refresh_token",
                "refresh_token", (String) web.getBody().get("refresh_token"));
        assertRole(refreshed, "E_ADMIN");
        // The refresh must issue a new access token, not return the first one again.
        assertNotEquals(web.getBody().get("access_token"), refreshed.getBody().get("access_token"));
        refreshed = token(MOBILE, "grant_type", "refresh_token",
                "refresh_token", (String) mobile.getBody().get("refresh_token"));
        assertRole(refreshed, "E_USER");
        assertNotNull(refreshed.getBody().get("access_token"));

        // The refresh token was issued before the flag was set, so the 401 shows that refreshing
        // checks the user again.
        jdbc.update("UPDATE neo_engagepro_engage_user SET is_deleted = true WHERE user_name = 'test-admin'");
        refreshed = token(WEB, "grant_type", "refresh_token",
                "refresh_token", (String) web.getBody().get("refresh_token"));
        assertEquals(HttpStatus.UNAUTHORIZED, refreshed.getStatusCode());
    }
}
