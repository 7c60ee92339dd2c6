package org.jalrenor.access.client.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The error body of an HTTP error answer: {@code {"errors": [{"code": ..., "message": ...}]}}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ErrorsModel {

    private List<Error> errors;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Error {
        private String code;
        private String message;
    }
}
