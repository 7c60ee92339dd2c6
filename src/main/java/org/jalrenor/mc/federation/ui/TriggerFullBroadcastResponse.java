/*
 * An immutable result of one source-to-target broadcast. It can be made only through the two
 * factories, so the success flag and the message stay consistent.
 */
package org.jalrenor.mc.federation.ui;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * One entry of the full broadcast answer: a failure carries its message.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TriggerFullBroadcastResponse {
  String source;
  String target;
  boolean success;
  String message;

  /**
   * A success always carries a null message.
   */
  public static TriggerFullBroadcastResponse success(String sourceName, String targetName) {
    return new TriggerFullBroadcastResponse(sourceName, targetName, true, null);
  }

  /**
   * A failure always has success false; the message is stored as given.
   */
  public static TriggerFullBroadcastResponse failure(String sourceName, String targetName, String message) {
    return new TriggerFullBroadcastResponse(sourceName, targetName, false, message);
  }
}
