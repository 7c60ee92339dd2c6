/*
 * Builds a full mesh federation by running one star federation per selected JPD, with that JPD as
 * the source and every other selected JPD as a target. The selected ids are first turned into
 * names through a linear search of the known federalizable JPDs. An unknown id throws
 * IllegalArgumentException before any star run starts. A single StarFederalization, built from the
 * same two maps, serves all the runs. Sources get an empty permission filter, while targets get
 * the filter from the setup.
 */
package org.jalrenor.mc.federation.mesh;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.jalrenor.mc.clients.rest.Urls;
import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.FederationConfig;
import org.jalrenor.mc.federation.PermissionFilters;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.federation.star.StarFederalization;
import org.jalrenor.mc.federation.star.StarTopologySetup;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.ServiceType;

@RequiredArgsConstructor
public final class MeshFederalization {
  private final Map<String, FederalizableJpd> federalizableJpdsByName;
  private final Map<String, FederationConfig> configsByName;

  public void apply(MeshTopologySetup setup) {
    StarFederalization starFederalization =
        new StarFederalization(federalizableJpdsByName, configsByName);
    Set<String> selectedNames =
        setup.getSelected().stream().map(this::asName).collect(Collectors.toSet());
    selectedNames.forEach(
        name -> {
          // Sets.difference is a view of the selected names minus this one; for {A,B,C} the runs
          // are A to {B,C}, B to {A,C} and C to {A,B}, and a single selection yields one run with
          // no targets.
          Set<String> targetNames = Sets.difference(selectedNames, Collections.singleton(name));
          starFederalization.apply(
              createStarTopologySetup(
                  name, targetNames, setup.getEntities(), setup.getPermissionsFilter()));
        });
  }

  private String asName(JpdId id) {
    // This scans every entry and takes the first whose JpdId matches, in the map's iteration
    // order.
    Optional<String> name =
        federalizableJpdsByName.values().stream()
            .filter(v -> v.getJpdId().equals(id))
            .map(FederalizableJpd::getName)
            .findFirst();
    if (!name.isPresent()) {
      throw new IllegalArgumentException(MessageFormat.format("Unknown Access instance {0}", id));
    }
    return name.get();
  }

  private StarTopologySetup createStarTopologySetup(
      String sourceName,
      Set<String> targetNames,
      Set<EntityType> entities,
      PermissionFilters permissionsFilter) {
    // This expects the map key to equal the name that asName read from the entry; otherwise get
    // returns null and the calls below throw.
    FederalizableJpd managedSource = federalizableJpdsByName.get(sourceName);
    // The source's URL comes from its custom JPD URL, and its permission filter is a fresh empty
    // one.
    StarTopologySetup.InstanceSetup sourceSetup =
        new StarTopologySetup.InstanceSetup(
            managedSource.getJpdId(),
            managedSource.getName(),
            managedSource.getAccessServiceId().toString(),
            Urls.restServiceUrl(
                    managedSource.getCustomJpdUrl().getUrl(), ServiceType.ARTIFACTORY)
                .toString(),
            null,
            new PermissionFilters());
    List<StarTopologySetup.InstanceSetup> targetsSetup =
        targetNames.stream()
            .map(
                targetName -> {
                  FederalizableJpd managedTarget = federalizableJpdsByName.get(targetName);
                  // A target's URL comes from its raw base URL, and each target shares the same
                  // permission filter from the mesh setup.
                  return new StarTopologySetup.InstanceSetup(
                      managedTarget.getJpdId(),
                      managedTarget.getName(),
                      managedTarget.getAccessServiceId().toString(),
                      Urls.restServiceUrl(
                              Urls.newUrl(managedTarget.getBaseUrl().getRawValue()),
                              ServiceType.ARTIFACTORY)
                          .toString(),
                      null,
                      permissionsFilter);
                })
            .collect(Collectors.toList());
    return new StarTopologySetup(sourceSetup, targetsSetup, EntityType.newSet(entities));
  }
}
