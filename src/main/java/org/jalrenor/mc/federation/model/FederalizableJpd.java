/*
 * Immutable description of one JPD that can join a federation, made through a Lombok builder.
 * Building fails on any null reference field, and isSaas defaults to false when it is not set.
 */
package org.jalrenor.mc.federation.model;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.primitives.HttpUrl;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.ServiceId;

/**
 * Representation of a federalizable JPD
 */
@Value
@Builder
public class FederalizableJpd {
  @NonNull JpdId jpdId;
  @NonNull String name;
  @NonNull JpdBaseUrl baseUrl;
  @NonNull ServiceId accessServiceId;
  @NonNull ServiceId artifactoryServiceId;
  @NonNull HttpUrl customJpdUrl;
  boolean isSaas;
}
