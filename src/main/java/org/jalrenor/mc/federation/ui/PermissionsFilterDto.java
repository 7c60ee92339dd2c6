/*
 * Immutable value holding the include and exclude pattern lists of a permission filter.
 */
package org.jalrenor.mc.federation.ui;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor
public class PermissionsFilterDto {
    List<String> include;

    List<String> exclude;
}
