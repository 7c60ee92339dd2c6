/*
 * Unchecked exception signalling that a federation setup could not be loaded or translated.
 */
package org.jalrenor.mc.federation.ui;

public class DtoTranslationException extends RuntimeException {
  public DtoTranslationException(String message) {
    super(message);
  }

  DtoTranslationException(String message, Throwable cause) {
    super(message, cause);
  }
}
