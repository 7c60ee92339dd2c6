/*
 * Accumulates permission filters by union. Each merge replaces the held filters with new ones
 * whose include and exclude patterns are the sorted union of both sides, with duplicates dropped.
 */
package org.jalrenor.mc.federation.star;

import java.util.TreeSet;

import lombok.Getter;

import org.jalrenor.mc.federation.PermissionFilters;

@Getter
final class PermissionFiltersMerging {

  private PermissionFilters filters;

  PermissionFiltersMerging(PermissionFilters filters) {
    this.filters = filters;
  }

  void merge(PermissionFilters filtersToMerge) {
    TreeSet<String> newIncludes = new TreeSet<>();
    TreeSet<String> newExcludes = new TreeSet<>();

    newExcludes.addAll(filters.getExcludePatterns());
    newExcludes.addAll(filtersToMerge.getExcludePatterns());
    newIncludes.addAll(filters.getIncludePatterns());
    newIncludes.addAll(filtersToMerge.getIncludePatterns());

    this.filters = new PermissionFilters(newIncludes, newExcludes);
  }
}
