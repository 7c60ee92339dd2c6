/*
 * Immutable, builder-made request body for configuring a mesh across several instances, mapped to
 * snake_case JSON keys such as jpd_ids and permissions_filter.
 */
package org.jalrenor.mc.federation.pub;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.SortedSet;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@Builder
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public final class ConfigureMeshRequest {

    @NotEmpty
    private final SortedSet<EntityTypeDto> entities;
    @Size(min = 2)
    private final List<String> jpdIds;
    private final PermissionFiltersDto permissionsFilter;

}
