package com.dortedex.proxy.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The body of a CRM login, handed unchanged to the login service.
 */
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
@Builder
public class User {

    private String userName;

    private String password;
}
