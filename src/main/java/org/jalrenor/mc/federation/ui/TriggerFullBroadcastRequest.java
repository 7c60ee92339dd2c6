/*
 * Immutable request body holding the "targets" string list from JSON; the snake-case naming covers
 * properties without an explicit name.
 */
package org.jalrenor.mc.federation.ui;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;

import lombok.Value;

@Value
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
class TriggerFullBroadcastRequest {
  @JsonCreator
  public TriggerFullBroadcastRequest(@JsonProperty("targets") List<String> targets) {
    this.targets = targets;
  }
  List<String> targets;
}
