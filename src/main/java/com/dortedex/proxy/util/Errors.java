/*
 * Gathers error entries in the order they are added; the list starts empty and is never replaced,
 * so an Errors with no entries still gives an empty array through its getter.
 */
package com.dortedex.proxy.util;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The error body of every failure: {"errors":[{"title":..,"detail":..}]}.
 */
@Getter
public class Errors {

    private final List<Error> errors = new ArrayList<>();

    public void addError(Error error) {
        errors.add(error);
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Getter
    @Builder
    public static class Error {

        private String title;

        private String detail;
    }
}
