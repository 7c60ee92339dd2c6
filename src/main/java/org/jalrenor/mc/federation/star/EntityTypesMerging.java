/*
 * Merges entity type selections for a federation source: a global set plus per-target sets, where
 * a null per-target entry means the target follows the global set. Each merge intersects the two
 * globals, then rebuilds the per-target map, storing null wherever a set equals the new global.
 */
package org.jalrenor.mc.federation.star;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.Getter;

import org.jalrenor.mc.federation.EntityType;

@Getter
final class EntityTypesMerging {

  private SortedSet<EntityType> global;
  private Map<String, SortedSet<EntityType>> perTarget;

  EntityTypesMerging(SortedSet<EntityType> initialGlobal, Map<String, SortedSet<EntityType>> initialPerTarget) {
    this.global = initialGlobal;
    this.perTarget = initialPerTarget;
  }

  void merge(Set<EntityType> globalToMerge, Map<String, SortedSet<EntityType>> perTargetToMerge) {
    SortedSet<EntityType> newGlobal = new TreeSet<>(Sets.intersection(global, globalToMerge));
    Map<String, SortedSet<EntityType>> newPerTarget = new HashMap<>();

    // Incoming entries take precedence over existing entries with the same key. A null incoming
    // entry is resolved against the incoming global.
    perTargetToMerge.forEach((key, value) -> {
      if (value == null) {
        value = new TreeSet<>(globalToMerge);
      }
      if (value.equals(newGlobal)) {
        newPerTarget.put(key, null);
      } else {
        newPerTarget.put(key, value);
      }
    });

    perTarget.forEach((key, value) -> {
      if (newPerTarget.containsKey(key)) {
        return;
      }
      // A null resolves against the old global, so a target that followed it becomes explicit when
      // the global shrinks. For example, global {USERS, GROUPS} merged with {USERS} leaves that
      // target at {USERS, GROUPS}.
      if (value == null) {
        value = new TreeSet<>(global);
      }
      if (value.equals(newGlobal)) {
        newPerTarget.put(key, null);
      } else {
        newPerTarget.put(key, value);
      }
    });

    this.global = newGlobal;
    this.perTarget = newPerTarget;
  }
}
