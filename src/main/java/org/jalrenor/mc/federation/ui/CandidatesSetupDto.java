/*
 * Carries an instance's federation setup to the UI: source, candidates, targets, shared entity
 * types and filters, and an error message when loading failed.
 */
package org.jalrenor.mc.federation.ui;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.ToString;

import org.jalrenor.mc.federation.EntityType;

@Data
@ToString
@Builder
@AllArgsConstructor
public class CandidatesSetupDto {
  private InstanceSetupDto source;
  private List<InstanceSetupDto> candidates;
  private List<InstanceSetupDto> targets;
  private Set<EntityType> entities;
  private PermissionsFilterDto permissionsFilter;
  private String error;
}
