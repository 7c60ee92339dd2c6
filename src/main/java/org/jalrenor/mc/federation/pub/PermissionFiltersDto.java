/*
 * Immutable value holding include and exclude permission pattern lists, read and written as
 * snake_case JSON; the no-argument constructor starts both lists empty, not null.
 */
package org.jalrenor.mc.federation.pub;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class PermissionFiltersDto {
    List<String> include;
    List<String> exclude;

    public PermissionFiltersDto() {
        this(Collections.emptyList(), Collections.emptyList());
    }
}
