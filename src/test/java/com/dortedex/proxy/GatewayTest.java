/*
 * Drives the running gateway over real HTTP. It covers forwarded CRM logins, the last-login header
 * rule for admin roles, access by token, role and client address, and the error bodies sent while
 * the downstream server is stopped. Most checks read lastHeaders, which the downstream server
 * records for each request it receives. get() clears it first, so a null afterwards proves that
 * the gateway stopped the request itself, and a value shows the username and clientid headers it
 * added.
 */
package com.dortedex.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.Test;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class GatewayTest extends GatewayTestBase {

    @LocalServerPort
    private int port;

    /**
     * Extra headers come as name and value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException. For example, get(path, token, "Last_Login_Admin",
     * "test-e_admin") adds one header.
     */
    private ResponseEntity<String> get(String path, String token, String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        if (token != null) {
            httpHeaders.set(HttpHeaders.AUTHORIZATION, "Bearer " + token);
        }
        for (int i = 0; i < headers.length; i += 2) {
            httpHeaders.add(headers[i], headers[i + 1]);
        }
        // Without this reset, headers left by an earlier request could satisfy or break the checks
        // after this call.
        lastHeaders = null;
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(httpHeaders), String.class);
    }

    private ResponseEntity<String> login(String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity("/login/crm", new HttpEntity<>(body, headers), String.class);
    }

    @Test
    public void crmLoginAnswersTheLoginServicesBoolean() {
        ResponseEntity<String> answer = login("{\"userName\":\"carol\",\"password\":\"right\"}");
        assertEquals("true", answer.getBody());
        // Login needs no token, so the role header shows Spring's anonymous authority list.
        assertEquals("[ROLE_ANONYMOUS]", answer.getHeaders().getFirst("User_Role"));
        assertEquals("false", login("{\"userName\":\"carol\",\"password\":\"wrong\"}").getBody());

        // A null body is sent with no content, and the gateway is expected to fail it with a 500
        // rather than forward it.
        answer = login(null);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, answer.getStatusCode());
        assertTrue(answer.getBody(), answer.getBody().contains("Invalid Attempt!"));
    }

    private void checkOneLoginOfRole(String role, String header, String path) {
        // Example: role "E_ADMIN" gives user "test-e_admin", who is then named in the last-login
        // header.
        String user = "test-" + role.toLowerCase();
        engageUser(user, role);
        String token = accessToken(WEB, user);

        ResponseEntity<String> answer = get(path, token, header, user);
        assertEquals(HttpStatus.OK, answer.getStatusCode());
        // The downstream server echoes the path as a JSON string, so this proves that the request
        // reached it unchanged.
        assertEquals("\"" + path + "\"", answer.getBody());
        assertEquals("[" + role + "]", answer.getHeaders().getFirst("User_Role"));
        assertEquals(user, lastHeaders.getFirst("username"));
        assertEquals(WEB, lastHeaders.getFirst("clientid"));

        // The same valid token, but with another name in the last-login header, is refused before
        // forwarding.
        answer = get(path, token, header, "test-other");
        assertEquals(HttpStatus.FORBIDDEN, answer.getStatusCode());
        assertTrue(answer.getBody(), answer.getBody().contains("Maximum user limit exceded!"));
        assertNull(lastHeaders);

        // Leaving the header out fails with a 500, not a 403.
        answer = get(path, token);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, answer.getStatusCode());
        assertNull(lastHeaders);
    }

    @Test
    public void onlyTheLastLoggedInAdminAndSuperAdminPass() {
        checkOneLoginOfRole("E_ADMIN", "Last_Login_Admin", "/admin/spoc/list");
        checkOneLoginOfRole("E_SUPER_ADMIN", "Last_Login_Super_Admin", "/module/superadmin/list");
    }

    @Test
    public void accessRulesCheckTokenAuthorityAndAddress() throws Exception {
        // A CRM user signs in through the mobile client, whose token carries E_USER.
        crmUser("test-device");
        String token = accessToken(MOBILE, "test-device");

        // Without a token the gateway answers 401; with a valid token but the wrong role for the
        // admin path it answers 403 and forwards nothing.
        assertEquals(HttpStatus.UNAUTHORIZED, get("/module/device/list", null).getStatusCode());
        assertEquals(HttpStatus.FORBIDDEN, get("/admin/spoc/list", token).getStatusCode());
        assertNull(lastHeaders);
        ResponseEntity<String> answer = get("/module/device/list", token);
        assertEquals(HttpStatus.OK, answer.getStatusCode());
        assertEquals("test-device", lastHeaders.getFirst("username"));
        assertEquals(MOBILE, lastHeaders.getFirst("clientid"));

        // another loopback address, not in security.whitelist.ips
        RequestConfig from = RequestConfig.custom().setLocalAddress(InetAddress.getByName("127.0.0.2")).build();
        try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(from).build()) {
            HttpGet request = new HttpGet("http://127.0.0.1:" + port + "/module/device/list");
            request.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + token);
            assertEquals(403, client.execute(request).getStatusLine().getStatusCode());
        }
    }

    @Test
    public void servicesThatAreDownAnswerTheirErrors() {
        crmUser("test-device");
        String token = accessToken(MOBILE, "test-device");
        // The server is static and shared by every test class, so stopping it affects every later
        // request until the restart below.
        downstream.stop(0);
        try {
            ResponseEntity<String> answer = login("{\"userName\":\"carol\",\"password\":\"right\"}");
            assertEquals(HttpStatus.SERVICE_UNAVAILABLE, answer.getStatusCode());
            assertTrue(answer.getBody(), answer.getBody().contains("Service Error!"));

            answer = get("/txb/list", token);
            // Only the body is checked for routed paths here, not the status.
            assertTrue(answer.getBody(), answer.getBody().contains("Service Unavailable!"));
        } finally {
            // Restarting on the recorded port keeps backend.servers, which was set once, pointing
            // at a live server for later tests.
            startDownstream(DOWNSTREAM_PORT);
        }
    }
}
