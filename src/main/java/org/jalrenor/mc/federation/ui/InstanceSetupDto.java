/*
 * A mutable bean for one JPD as the UI's JSON carries it, with the id as plain text and entities
 * in a sorted set; it can be made by the builder or by the no-arg constructor.
 */
package org.jalrenor.mc.federation.ui;

import java.util.SortedSet;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One JPD in the UI's JSON.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InstanceSetupDto {
  private String id;
  private String name;
  private String code;
  private String url;
  private SortedSet<EntityTypeDto> entities;
  private PermissionsFilterDto permissionsFilter;
}
