/*
 * Immutable value describing a requested mesh or star topology, built through a builder with
 * single-item adders; the class-level constraint decides which fields each type may or must fill.
 */
package org.jalrenor.mc.federation.ui;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Singular;
import lombok.Value;

/**
 * Topology setup information
 */
@Value
@Builder
@AllArgsConstructor
@TopologySetupDtoConstraint
public class TopologySetupDto {

  ConfigType type;

  InstanceSetupDto source;

  @Singular
  List<InstanceSetupDto> targets;

  // Used in mesh only
  @Singular("selectedId")
  Set<String> selected;

  @Singular
  SortedSet<EntityTypeDto> entities;

  PermissionsFilterDto permissionsFilter;

  public enum ConfigType {
    MESH,
    STAR
  }
}
