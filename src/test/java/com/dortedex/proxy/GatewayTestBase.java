/*
 * Boots the whole gateway for each test class and starts a JDK HttpServer when the class loads.
 * The backend.servers system property is pointed at that server's port. The server and lastHeaders
 * are static, so all subclasses share them: each request the server handles overwrites
 * lastHeaders. Before each test, rows of test users are deleted. The helpers then insert either
 * engage users, linked to a role by name, or CRM users, linked to role id -1. They obtain tokens
 * through OAuth password and refresh grants.
 */
package com.dortedex.proxy;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Runs the whole gateway on a random port against PostgreSQL, with a downstream server in the test
 * playing the login and back-end services. Test users are named test-*.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class GatewayTestBase {

    static final String WEB = "engage-pro-web";
    static final String MOBILE = "engage-pro-mobile";

    /**
     * Fixed after the first start, so a restart through startDownstream(DOWNSTREAM_PORT) reuses
     * the address that backend.servers names.
     */
    static final int DOWNSTREAM_PORT;
    static HttpServer downstream;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    static volatile Headers lastHeaders;

    static {
        // Port 0 lets the system choose a free port, read back on the next line.
        startDownstream(0);
        DOWNSTREAM_PORT = downstream.getAddress().getPort();
        System.setProperty("backend.servers", "localhost:" + DOWNSTREAM_PORT);
    }

    @Autowired
    TestRestTemplate rest;

    @Autowired
    JdbcTemplate jdbc;

    // The login service answers true for the password "right"; every other path echoes its path.
    static void startDownstream(int port) {
        try {
            downstream = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        downstream.createContext("/", exchange -> {
            // Recorded for every request, including logins, before the body is read.
            lastHeaders = exchange.getRequestHeaders();
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // The login check is a plain substring test: {"userName":"carol","password":"right"}
            // gives "true", but "password": "right" with a space gives "false". Any other path,
            // such as /txb/list, answers the JSON string "/txb/list".
            byte[] body = (path.equals("/login/crm") ? String.valueOf(request.contains("\"password\":\"right\""))
                    : "\"" + path + "\"").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // no kept-alive connection outlives a restart of this server
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        downstream.start();
    }

    @Before
    public void removeTestUsers() {
        jdbc.update("DELETE FROM neo_engagepro_enagage_user_role WHERE user_name LIKE 'test-%'");
        jdbc.update("DELETE FROM neo_engagepro_engage_user WHERE user_name LIKE 'test-%'");
        jdbc.update("DELETE FROM neo_engagepro_user_role WHERE user_name LIKE 'test-%'");
        jdbc.update("DELETE FROM neo_engagepro_user WHERE user_name LIKE 'test-%'");
    }

    void engageUser(String userName, String role) {
        // Role rows are never deleted, so ON CONFLICT lets each run insert them again without
        // error; user rows have no such clause and depend on removeTestUsers.
        jdbc.update("INSERT INTO neo_engagepro_engage_role (role_name) VALUES (?) ON CONFLICT DO NOTHING", role);
        jdbc.update("INSERT INTO neo_engagepro_engage_user (user_name) VALUES (?)", userName);
        jdbc.update("INSERT INTO neo_engagepro_enagage_user_role (user_name, role_name) VALUES (?, ?)", userName, role);
    }

    void crmUser(String userName) {
        // All CRM test users share this one role row with the fixed id -1.
        jdbc.update("INSERT INTO neo_engagepro_role (id, name) VALUES (-1, 'test-role') ON CONFLICT DO NOTHING");
        jdbc.update("INSERT INTO neo_engagepro_user (user_name) VALUES (?)", userName);
        jdbc.update("INSERT INTO neo_engagepro_user_role (user_name, role_id) VALUES (?, -1)", userName);
    }

    ResponseEntity<Map> token(String client, String... parameters) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < parameters.length; i += 2) {
            form.add(parameters[i], parameters[i + 1]);
        }
        // Each client authenticates with basic auth and the password formed from its id plus
        // "-secret", for example engage-pro-web with engage-pro-web-secret.
        return rest.withBasicAuth(client, client + "-secret").postForEntity("/oauth/token", form, Map.class);
    }

    ResponseEntity<Map> passwordGrant(String client, String userName) {
        // The password is always "right", the one the downstream login check accepts.
        return token(client, "grant_type", "password", "username", userName, "password", "right");
    }

    String accessToken(String client, String userName) {
        // A refused grant has no access_token, so this returns null instead of failing.
        return (String) passwordGrant(client, userName).getBody().get("access_token");
    }
}
