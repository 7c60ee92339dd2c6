package org.jalrenor.access.client;

import lombok.Getter;

import org.jalrenor.access.client.model.ErrorsModel;

/**
 * Thrown by a client for an HTTP answer that is not 2xx, with its status and error body.
 */
@Getter
public class AccessClientHttpException extends RuntimeException {

    private final int statusCode;
    private final ErrorsModel errorsModel;

    public AccessClientHttpException(int statusCode, ErrorsModel errorsModel) {
        super("HTTP " + statusCode + (errorsModel == null || errorsModel.getErrors() == null ? ""
                : ": " + errorsModel.getErrors().stream().map(ErrorsModel.Error::getMessage).toList()));
        this.statusCode = statusCode;
        this.errorsModel = errorsModel;
    }
}
