/*
 * Bean Validation check for TopologySetupDto that picks the rule set by type, and reports a
 * missing type as an error. Each rule set checks in a fixed order and stops at the first failure,
 * adding one message and returning false. Exceptions thrown while checking are logged with the
 * input and rethrown.
 */
package org.jalrenor.mc.federation.ui;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.common.util.CollectionUtils;

@Slf4j
public class TopologySetupDtoValidator implements ConstraintValidator<TopologySetupDtoConstraint, TopologySetupDto> {
  static final String TARGET_SERVICES_ARE_MANDATORY = "Target services are mandatory";
  static final String INVALID_PROPERTY_FOR_MESH_CONFIGURATION = "Invalid property for MESH configuration.";
  static final String INVALID_PROPERTY_FOR_STAR_CONFIGURATION = "Invalid property for STAR configuration.";
  static final String TARGET_SERVICES_CANNOT_CONTAIN_THE_SOURCE = "Target services cannot contain the source.";
  static final String SOURCE_SERVICE_IS_MANDATORY = "Source service is mandatory.";
  static final String ENTITIES_ARE_MANDATORY = "Entities are mandatory";
  static final String TYPE_MAY_NOT_BE_NULL = "Type must not be null";

  @Override
  public void initialize(TopologySetupDtoConstraint constraintAnnotation) {
  }

  @Override
  public boolean isValid(TopologySetupDto configuration, ConstraintValidatorContext context) {
    try {
      if (configuration.getType() == TopologySetupDto.ConfigType.STAR) {
        return isValidStar(configuration, context);
      } else if (configuration.getType() == TopologySetupDto.ConfigType.MESH) {
        return isValidMesh(configuration, context);
      } else {
        return sendError(context, TYPE_MAY_NOT_BE_NULL);
      }
    } catch (Exception e) {
      log.error("Cannot validate input: {}", configuration, e);
      throw e;
    }
  }

  /**
   * Mesh needs no source, at least one entity, no targets and at least two selected ids; for
   * example selected {"a"} passes the first three checks and then fails with
   * TARGET_SERVICES_ARE_MANDATORY.
   */
  private boolean isValidMesh(TopologySetupDto configuration, ConstraintValidatorContext context) {
    if (configuration.getSource() != null) {
      return sendError(context, INVALID_PROPERTY_FOR_MESH_CONFIGURATION);
    } else if (hasNotMinSize(configuration.getEntities(), 1)) {
      return sendError(context, ENTITIES_ARE_MANDATORY);
    } else if (!CollectionUtils.isNullOrEmpty(configuration.getTargets())) {
      return sendError(context, INVALID_PROPERTY_FOR_MESH_CONFIGURATION);
    } else if (hasNotMinSize(configuration.getSelected(), 2)) {
      return sendError(context, TARGET_SERVICES_ARE_MANDATORY);
    }
    return true;
  }

  /**
   * Star needs a source whose id is not among the target ids and an empty or null selected set;
   * null or empty targets pass, and entities are not checked here.
   */
  private boolean isValidStar(TopologySetupDto configuration, ConstraintValidatorContext context) {
    if (configuration.getSource() == null) {
      return sendError(context, SOURCE_SERVICE_IS_MANDATORY);
    }else if (servicesListContainsSource(configuration.getTargets(), configuration.getSource())) {
      return sendError(context, TARGET_SERVICES_CANNOT_CONTAIN_THE_SOURCE);
    } else if (!CollectionUtils.isNullOrEmpty(configuration.getSelected())) {
      return sendError(context, INVALID_PROPERTY_FOR_STAR_CONFIGURATION);
    }
    return true;
  }

  /**
   * Compares by id only; targets without an id are skipped, and a source with a null id never
   * matches because equals(null) is false.
   */
  private boolean servicesListContainsSource(List<InstanceSetupDto> targets, InstanceSetupDto source) {
    return targets != null && targets.stream()
        .map(InstanceSetupDto::getId)
        .filter(Objects::nonNull)
        .anyMatch(id -> id.equals(source.getId()));
  }

  /**
   * A null collection counts as too small, so null and empty fail the same way.
   */
  private boolean hasNotMinSize(final Collection<?> collection, int minSize) {
    return collection == null || collection.size() < minSize;
  }

  /**
   * The default violation is not disabled, so it is reported along with this message; returning
   * false lets each rule end with a single return.
   */
  private boolean sendError(ConstraintValidatorContext context, String message) {
    context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
    return false;
  }
}
