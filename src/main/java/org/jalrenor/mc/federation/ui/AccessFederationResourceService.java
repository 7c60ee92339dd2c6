/*
 * Builds the UI view of an instance's current federation setup, and triggers full syncs. It pulls
 * the config from the instance's live federation service and turns each outbound server into a
 * target DTO. When all targets share the same filters and entities, those values are lifted to the
 * top level. Any failure during the pull or translation is logged and stored as the DTO's error
 * text rather than thrown to the caller.
 */
package org.jalrenor.mc.federation.ui;

import jakarta.inject.Inject;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.federation.FederationClient;
import org.jalrenor.mc.clients.federation.FederationConfigDto;
import org.jalrenor.mc.common.util.CollectionUtils;
import org.jalrenor.mc.federation.CustomJpdUrlHelper;
import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.FederationClientSupplier;
import org.jalrenor.mc.federation.FederationConfig;
import org.jalrenor.mc.federation.access.FederationConfigDtoTranslator;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.federation.repository.FederalizableJpdRepository;

@Slf4j
public class AccessFederationResourceService {

  /**
   * MessageFormat pattern: {0} is the instance, its base URL in the log and its name in the error;
   * {1} is the cause's message.
   */
  private static final String ERROR_MESSAGE = "Could not get configuration from {0}: {1}";

  private final FederalizableJpdRepository federalizableJpdRepository;
  private final FederationClientSupplier federationClientSupplier;

  @Inject
  public AccessFederationResourceService(FederalizableJpdRepository federalizableJpdRepository,
                                                                  FederationClientSupplier federationClientSupplier) {
    this.federalizableJpdRepository = federalizableJpdRepository;
    this.federationClientSupplier = federationClientSupplier;
  }

  /**
   * Returns normally even when loading fails. The DTO then holds the source plus the error text,
   * and targets stay unset.
   */
  CandidatesSetupDto getCandidatesSetupDto(FederalizableJpd instance) {
    CandidatesSetupDto candidatesSetupDto = createAccessFederationDto(instance);

    try {
      doGetCandidates(instance, candidatesSetupDto);
    } catch (DtoTranslationException e) {
      log.warn("Could not get configuration: {}", e.getMessage(), e);
      candidatesSetupDto.setError(e.getMessage());
    }
    return candidatesSetupDto;
  }

  /**
   * Asks the source instance's federation service to run a full sync toward the named outbound
   * server.
   */
  void triggerFullBroadcast(JpdBaseUrl sourceBaseUrl, String targetServerName) {
    FederationClient federationClient = federationClientSupplier.get(sourceBaseUrl);
    federationClient.invokeFullSync(targetServerName);
  }

  private void doGetCandidates(FederalizableJpd instance, CandidatesSetupDto candidatesSetupDto) {
    try {
      FederationClient federationClient = federationClientSupplier.get(instance.getBaseUrl());
      FederationConfigDto federationConfigDto = federationClient.pullFederationConfig();
      FederationConfig.Federation accessFederation = FederationConfigDtoTranslator.toServiceObj(
          federationConfigDto).getFederation();

        // With no outbound servers the DTO keeps only its source. Targets, entities and filters
        // stay null, because the builder sets no defaults.
        if (!CollectionUtils.isNullOrEmpty(accessFederation.getOutbound().getServers())) {
          List<InstanceSetupDto> targets = accessFederation.getOutbound().getServers().stream()
              .map(this::getTargetDto)
              .toList();
          candidatesSetupDto.setTargets(targets);

          Set<EntityType> entityTypes = accessFederation.getOutbound().getEntityTypesToSync();
          candidatesSetupDto.setEntities(entityTypes);

          // When all targets agree, the first target's filter and entities stand for all. If its
          // entities are null, the outbound global set stays in place.
          if (arePermissionFilterAndEntitiesForAllTargetEqual(candidatesSetupDto.getTargets())) {
            candidatesSetupDto.setPermissionsFilter(targets.get(0).getPermissionsFilter());
            if (targets.get(0).getEntities() != null) {
              candidatesSetupDto.setEntities(EntityTypeDtoTranslator.toServiceObj(targets.get(0).getEntities(), false));
            }
          }
        }
    } catch (Exception e) {
      // Every exception, including translation failures, is rethrown as DtoTranslationException.
      // The cause goes only to the log, and the thrown exception carries just the message.
      log.warn(MessageFormat.format(ERROR_MESSAGE, instance.getBaseUrl(), e.getMessage()), e);
      throw new DtoTranslationException(MessageFormat.format(ERROR_MESSAGE, instance.getName(), e.getMessage()));
    }
  }

  /**
   * Compares each adjacent pair, so agreement carries across the whole list. With zero or one
   * target the range is empty and the result is true.
   */
  private boolean arePermissionFilterAndEntitiesForAllTargetEqual(List<InstanceSetupDto> targets) {
    return IntStream.range(0, targets.size() - 1)
        .allMatch(i -> isPermissionFilterAndEntitiesEqual(targets, i));
  }

  /**
   * Null entities count as an empty set, so a target that follows the global set matches one with
   * no explicit types. Include and exclude lists are compared separately.
   */
  private boolean isPermissionFilterAndEntitiesEqual(List<InstanceSetupDto> targets, int index) {
    PermissionsFilterDto dto1 = targets.get(index).getPermissionsFilter();
    PermissionsFilterDto dto2 = targets.get(index + 1).getPermissionsFilter();
    SortedSet<EntityTypeDto> entityTypeDto1 = Optional.ofNullable(targets.get(index).getEntities())
        .orElse(Collections.emptySortedSet());
    SortedSet<EntityTypeDto> entityTypeDto2 = Optional.ofNullable(targets.get(index + 1).getEntities())
        .orElse(Collections.emptySortedSet());
    boolean arePermissionFilterEquals = CollectionUtils.isEqualCollection(dto1.getInclude(), dto2.getInclude()) &&
        CollectionUtils.isEqualCollection(dto1.getExclude(), dto2.getExclude());
    boolean areEntitiesEqual = CollectionUtils.isEqualCollection(entityTypeDto1, entityTypeDto2);
    return arePermissionFilterEquals && areEntitiesEqual;
  }

  /**
   * A null instance yields an empty DTO. This happens for outbound servers that match no stored
   * record.
   */
  InstanceSetupDto getAccessFederationInstanceDto(FederalizableJpd instance) {
    if (instance == null) {
      return InstanceSetupDto.builder().build();
    }
    return InstanceSetupDto.builder()
        .id(instance.getJpdId().getValue())
        .name(instance.getName())
        .url(instance.getBaseUrl().getRawValue())
        .build();
  }

  private CandidatesSetupDto createAccessFederationDto(FederalizableJpd instance) {
    return CandidatesSetupDto.builder()
        .source(getAccessFederationInstanceDto(instance))
        .build();
  }

  /**
   * Looks up the instance by the server name as access service id, or by the custom URL. An
   * unmatched server still gets code, URL, filters and entities, but no id or name.
   */
  private InstanceSetupDto getTargetDto(FederationConfig.Server target) {
    URL targetCustomJpdUrl = CustomJpdUrlHelper.of(target.getUrl());
    FederalizableJpd instance = federalizableJpdRepository.findByAccessServiceIdOrCustomJpdUrl(target.getName(), targetCustomJpdUrl).orElse(null);

    InstanceSetupDto accessFederationInstanceDto = getAccessFederationInstanceDto(instance);
    accessFederationInstanceDto.setCode(target.getName());
    // Overwrites the base URL set above, even for matched instances, with the custom URL derived
    // from the server URL.
    accessFederationInstanceDto.setUrl(targetCustomJpdUrl.toString());
    accessFederationInstanceDto.setPermissionsFilter(
        new PermissionsFilterDto(
          new ArrayList<>(target.getPermissionFilters().getIncludePatterns()),
          new ArrayList<>(target.getPermissionFilters().getExcludePatterns())));

    // Null stays null so the target reads as following the global set, not as syncing nothing.
    if (target.getEntityTypesToSync() == null) {
      accessFederationInstanceDto.setEntities(null);
    } else {
      accessFederationInstanceDto.setEntities(EntityTypeDtoTranslator.toDto(target.getEntityTypesToSync()));
    }

    return accessFederationInstanceDto;
  }
}
