package org.jalrenor.mc.federation.pub;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.FederationConfig;

/**
 * Represents the entire access federation configuration for this product
 * instance.
 */
@Builder
@Data
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class AccessFederationConfiguration {

    /**
     * The global entity types to sync across federated instances.
     */
    private final List<EntityType> entities;

    /**
     * The list of access federation targets configured for this instance.
     */
    private final List<Target> targets;

    /**
     * Represents an access federation target.
     */
    @Builder
    @AllArgsConstructor(onConstructor = @__(@JsonCreator))
    @Data
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class Target {

        private final String id;
        private final String code;
        private final String url;
        private List<EntityType> entities;
        private PermissionFilters permissionFilters;

        /**
         * Builds a target from a server entry; the id comes from the given jpdId, the code from
         * the server name.
         */
        public static Target from(FederationConfig.Server accessFederationInstance, String jpdId) {
            final String code = accessFederationInstance.getName();
            final String url = accessFederationInstance.getUrl();

            // Copies the entity types into a new list so later edits to this target leave the
            // server entry untouched; a null entry stays null rather than becoming empty.
            final List<EntityType> entities = Optional.ofNullable(accessFederationInstance.getEntityTypesToSync()).map(ArrayList::new).orElse(null);
            // Yields null when the server entry has no permission filters.
            final PermissionFilters permissionFilters = PermissionFilters.from(accessFederationInstance.getPermissionFilters());
            return new Target(jpdId, code, url, entities, permissionFilters);
        }

        /**
         * Constructor leaving entity types and permission filters unset.
         *
         * @param id   the id (jpd id)
         * @param code the code name
         * @param url  the URL
         */
        public Target(final String id, final String code, final String url) {
            // Entities and permission filters stay null here until set through the generated
            // setters.
            this.id = id;
            this.code = code;
            this.url = url;
        }
    }

    @Data
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class PermissionFilters {

        private final SortedSet<String> includePatterns;
        private final SortedSet<String> excludePatterns;

        /**
         * Null input gives null, not an empty filter, so a missing filter stays absent when
         * serialized.
         */
        public static PermissionFilters from(org.jalrenor.mc.federation.PermissionFilters permissionFilters) {
            if (permissionFilters == null) {
                return null;
            }
            return new PermissionFilters(permissionFilters.getIncludePatterns(), permissionFilters.getExcludePatterns());
        }
    }
}
