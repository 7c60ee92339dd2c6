/*
 * Applies a star topology setup, one source and its targets, to federation configs keyed by
 * instance name. First the source's outbound config is updated: global and per-target entity types
 * are merged, targets it lacks are added as servers, and permission filters are unioned. Then each
 * config's inbound service id mappings gain or lose the source's mapping, depending on whether the
 * source now lists that instance as a server. The order matters, because the second step reads the
 * server list that the first step updates. Configs are changed in place through their setters and
 * collections.
 */
package org.jalrenor.mc.federation.star;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;

import lombok.AllArgsConstructor;

import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.FederationConfig;
import org.jalrenor.mc.federation.model.FederalizableJpd;

@AllArgsConstructor
public final class StarFederalization {

  private final Map<String, FederalizableJpd> federalizableJpdsByName;
  private final Map<String, FederationConfig> configsByName;

  /**
   * Applies the setup on the source's outbound config and on the targets' inbound service id mappings.
   */
  public void apply(StarTopologySetup setup) {
    applySetupOnSource(setup);
    applySetupOnTargets(setup);
  }

  /**
   * Maps each existing outbound server name to its entity types. A null value is kept, meaning the
   * server follows the global set.
   */
  private Map<String, SortedSet<EntityType>> extractTargetEntityTypes(FederationConfig.Servers servers) {
    Map<String, SortedSet<EntityType>> result = new HashMap<>();
    for (FederationConfig.Server server : servers) {
      result.put(server.getName(), server.getEntityTypesToSync());
    }
    return result;
  }

  /**
   * Keys use the same naming rule as the server names built below, so the two maps line up during
   * the merge.
   */
  private Map<String, SortedSet<EntityType>> extractTargetEntityTypes(Collection<StarTopologySetup.InstanceSetup> setupTargets) {
    Map<String, SortedSet<EntityType>> result = new HashMap<>();
    for (StarTopologySetup.InstanceSetup setupTarget : setupTargets) {
      result.put(targetName(setupTarget), setupTarget.getEntities());
    }
    return result;
  }

  private void applySetupOnSource(StarTopologySetup setup) {
    String sourceName = setup.getSource().getName();
    FederationConfig.Outbound sourceOutbound = getConfig(sourceName).getFederation().getOutbound();

    EntityTypesMerging entityTypesMerging = new EntityTypesMerging(
        sourceOutbound.getEntityTypesToSync(), extractTargetEntityTypes(sourceOutbound.getServers()));
    entityTypesMerging.merge(setup.getEntities(), extractTargetEntityTypes(setup.getTargets()));

    sourceOutbound.setEntityTypesToSync(entityTypesMerging.getGlobal());

    setup.getTargets().forEach(setupTarget -> {
      // An explicit code wins; otherwise the name is the instance's formatted access service id. A
      // server that already has this name is not replaced; it is only merged in the loop below.
      String serverName = setupTarget.getCode() != null
          ? setupTarget.getCode()
          : targetName(setupTarget);
      if (sourceOutbound.getServers().stream().noneMatch(s -> serverName.equals(s.getName()))) {
        String url = jpdBaseUrlOrDefault(setupTarget);
        FederationConfig.Server newTarget = new FederationConfig.Server(serverName,
            url, setupTarget.getEntities(), setupTarget.getPermissionsFilter());
        sourceOutbound.getServers().add(newTarget);
      }
    });

    sourceOutbound.getServers().forEach(target -> {
      // Every existing and newly added server appears in the merged map. A null value sets the
      // server to follow the global set.
      if (entityTypesMerging.getPerTarget().containsKey(target.getName())) {
        SortedSet<EntityType> entityTypes = entityTypesMerging.getPerTarget().get(target.getName());
        target.setEntityTypesToSync(entityTypes);
      }

      // Filters are merged only for servers named in this setup. Other servers keep their filters.
      Optional<StarTopologySetup.InstanceSetup> setupTarget =
          setup.getTargets().stream().filter(t -> targetName(t).equals(target.getName())).findFirst();
      if (setupTarget.isPresent()) {
        PermissionFiltersMerging permissionFiltersMerging = new PermissionFiltersMerging(target.getPermissionFilters());
        permissionFiltersMerging.merge(setupTarget.get().getPermissionsFilter());
        target.setPermissionFilters(permissionFiltersMerging.getFilters());
      }
    });
  }

  /**
   * A known instance's custom URL gets an access path, and a slash is added only when the URL
   * lacks one. A URL ending in "/" gets "access"; any other gets "/access". For an unknown name,
   * the URL given in the setup is used.
   */
  private String jpdBaseUrlOrDefault(StarTopologySetup.InstanceSetup setupTarget) {
    FederalizableJpd federalizableJpd = federalizableJpdsByName.get(setupTarget.getName());
    if (federalizableJpd == null) {
      return setupTarget.getUrl();
    }
    String url = federalizableJpd.getCustomJpdUrl().toString();
    url += (url.endsWith("/") ? "access" : "/access");
    return url;
  }

  private String targetName(StarTopologySetup.InstanceSetup setupTarget) {
    return setupTarget.getCode() != null
        ? setupTarget.getCode()
        : targetName(setupTarget.getName());
  }

  /**
   * The name must belong to a known instance. Otherwise the lookup returns null and dereferencing
   * it throws.
   */
  private String targetName(String instanceName) {
    return federalizableJpdsByName.get(instanceName).getAccessServiceId().getFormattedString();
  }

  private void applySetupOnTargets(StarTopologySetup setup) {
    String sourceName = setup.getSource().getName();
    FederationConfig sourceConfig = getConfig(sourceName);
    String sourceServiceId = federalizableJpdsByName.get(sourceName).getArtifactoryServiceId().getFormattedString();

    // Every collected config, including the source's own, is matched by its formatted access
    // service id against the source's updated server names.
    configsByName.forEach((key, config) -> {
      FederationConfig.Servers targets = sourceConfig.getFederation().getOutbound().getServers();
      if (targets.stream().noneMatch(t -> targetName(key).equals(t.getName()))) {
        // A config that the source no longer targets loses each mapping from the source's service
        // id.
        config.getFederation().getInbound().getServiceIdMapping().removeIf(m -> m.getFrom().equals(sourceServiceId));
        return;
      }

      // A targeted config gets a mapping from the source's service id to its own. The mapping is
      // added on every apply.
      String to = federalizableJpdsByName.get(key).getArtifactoryServiceId().getFormattedString();
      config.getFederation().getInbound().getServiceIdMapping().add(new FederationConfig.ServiceIdMapping(
          sourceServiceId, to));
    });
  }

  /**
   * Throws IllegalStateException for a name that was not collected instead of returning null.
   */
  private FederationConfig getConfig(String name) {
    if (!configsByName.containsKey(name)) {
      throw new IllegalStateException(String.format("Federation config '%s' should have been collected", name));
    }
    return configsByName.get(name);
  }
}
