/*
 * Carries a mesh request: the entity types to federate, the JPD ids taking part, and the
 * permission filter that MeshFederalization gives every target. Lombok generates accessors, and
 * only the filter is null-checked.
 */
package org.jalrenor.mc.federation.mesh;

import java.util.Set;
import java.util.SortedSet;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.PermissionFilters;
import org.jalrenor.mc.federation.TopologySetup;
import org.jalrenor.primitives.JpdId;

/** Mesh topology setup. */
@Data
@AllArgsConstructor
public class MeshTopologySetup implements TopologySetup {
  private SortedSet<EntityType> entities;
  private Set<JpdId> selected;
  @NonNull private PermissionFilters permissionsFilter;
}
