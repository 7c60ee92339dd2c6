package org.jalrenor.mc.federation.star;

import java.util.List;
import java.util.SortedSet;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.PermissionFilters;
import org.jalrenor.mc.federation.TopologySetup;
import org.jalrenor.primitives.JpdId;

/** Star topology setup: one source federated to many targets. */
@Data
@AllArgsConstructor
public class StarTopologySetup implements TopologySetup {
  private InstanceSetup source;
  private List<InstanceSetup> targets;
  private SortedSet<EntityType> entities;

  /** One JPD of the setup; a null id is a target that is not known. */
  @Data
  @AllArgsConstructor
  public static class InstanceSetup {
    private JpdId id;
    private String name;
    private String code;
    private String url;
    private SortedSet<EntityType> entities;
    private PermissionFilters permissionsFilter;
  }
}
