/*
 * Entity kinds selectable for federation in the UI, each with a fixed sort index. newSet builds
 * TreeSets, which order constants by declaration order.
 */
package org.jalrenor.mc.federation.ui;

import java.util.Arrays;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum EntityTypeDto {
  USERS(0),
  GROUPS(1),
  PERMISSIONS(2),
  TOKENS(3);

  public static SortedSet<EntityTypeDto> newSet(EntityTypeDto... objs) {
    return newSet(Arrays.asList(objs));
  }

  public static SortedSet<EntityTypeDto> newSet(Collection<EntityTypeDto> objs) {
    return new TreeSet<>(objs);
  }

  @Getter
  private final int naturalSortOrder;

}
