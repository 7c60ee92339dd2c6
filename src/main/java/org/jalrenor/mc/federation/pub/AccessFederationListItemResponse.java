package org.jalrenor.mc.federation.pub;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * One JPD of the federation listing: its configuration, or the error that kept it from being read.
 */
@Value
@AllArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class AccessFederationListItemResponse {
    String id;
    AccessFederationConfiguration configuration;
    String error;
}
