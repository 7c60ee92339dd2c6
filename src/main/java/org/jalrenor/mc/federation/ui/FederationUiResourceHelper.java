/*
 * Decides whether a stored instance may be offered as a new target for a source. It qualifies when
 * it does not equal the source and no existing target has its JPD id value as id or its access
 * service id as code; a null target collection counts as empty.
 */
package org.jalrenor.mc.federation.ui;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.federation.model.FederalizableJpd;

@UtilityClass
class FederationUiResourceHelper {
    static boolean isCandidate(FederalizableJpd source, FederalizableJpd candidate, Collection<InstanceSetupDto> existingTargets) {
        return !isTarget(candidate, existingTargets) && !candidate.equals(source);
    }

    private static boolean isTarget(FederalizableJpd candidate, Collection<InstanceSetupDto> existingTargets) {
        return Optional.ofNullable(existingTargets).orElse(Collections.emptyList()).stream()
                .anyMatch(target ->
                        candidate.getJpdId().getValue().equals(target.getId()) ||
                                candidate.getAccessServiceId().toString().equals(target.getCode()));
    }
}
