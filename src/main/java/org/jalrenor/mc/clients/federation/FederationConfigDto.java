/*
 * Mirrors a JPD's federation config for Jackson. The federation part holds an inbound part with
 * service-id mappings and an outbound part with the default entity types and the target servers.
 * Each server carries its own types and permission filters. Every nested class leaves null fields
 * out of the JSON, so a config built with only some parts set writes just those parts. Servers and
 * mappings sit in HashSets, so the equals generated by @Data over all fields decides which entries
 * count as duplicates.
 */
package org.jalrenor.mc.clients.federation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A JPD's federation config as JSON on the wire. Absent parts are left out of the JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FederationConfigDto {

    /**
     * Never null: a config read from JSON without a federation gets an empty one.
     */
    @JsonSetter(nulls = Nulls.SKIP)
    private FederationDto federation = new FederationDto();

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class FederationDto {
        /**
         * Null when the JSON has no inbound part.
         */
        private InboundDto inbound;
        private OutboundDto outbound;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class InboundDto {
        private Set<ServiceIdMappingDto> serviceIdMapping;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class OutboundDto {
        /**
         * A SortedSet keeps the enum's declared order, users, groups, permissions, tokens,
         * whatever order the types were added in.
         */
        private SortedSet<EntityTypeDto> entityTypesToSync;
        private Set<ServerDto> servers;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ServerDto {
        private String name;
        private String url;
        /**
         * These are per-server types, separate from the outbound entityTypesToSync; when null they
         * are left out of the JSON.
         */
        private SortedSet<EntityTypeDto> entityTypesToSync;
        private PermissionFiltersDto permissionFilters;

        /**
         * A mutable HashSet, so two servers whose fields are all equal collapse into one entry.
         */
        public static Set<ServerDto> newSet() {
            return new HashSet<>();
        }
    }

    /**
     * The third field is not held by the service model and passes through untouched.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ServiceIdMappingDto {
        private String from;
        private String to;
        private String description;

        /**
         * Same as ServerDto.newSet: mappings equal in from, to and description collapse into one
         * entry.
         */
        public static Set<ServiceIdMappingDto> newSet() {
            return new HashSet<>();
        }
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class PermissionFiltersDto {
        /**
         * Lists keep order and duplicates, unlike the sets above.
         */
        private List<String> includePatterns;
        private List<String> excludePatterns;
    }
}
