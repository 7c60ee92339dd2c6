/*
 * A class-level Bean Validation constraint that ties TopologySetupDto to
 * TopologySetupDtoValidator. The message, groups and payload members are the ones Bean Validation
 * requires.
 */
package org.jalrenor.mc.federation.ui;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks a TopologySetupDto with TopologySetupDtoValidator.
 */
@Constraint(validatedBy = TopologySetupDtoValidator.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TopologySetupDtoConstraint {
  /**
   * This is the text reported when the validator rejects a setup, unless the annotated class sets
   * its own.
   */
  String message() default "Invalid topology setup";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
