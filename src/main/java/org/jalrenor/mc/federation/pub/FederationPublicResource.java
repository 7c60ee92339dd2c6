/*
 * Serves the admin-only REST endpoints under v1/federation that list, inspect and set up
 * federation between known JPD instances. Every endpoint first asserts admin rights on the current
 * Spring Security authentication. It then resolves JPD ids against the repository of federation
 * candidates. Read endpoints pull each instance's live configuration through a client built for
 * its base URL, then translate it into the public shape, matching outbound servers back to known
 * JPDs. Write endpoints build a star or mesh setup, pass it with a report to the matching
 * federalization service, and answer with the report's operations: 400 if any is an error,
 * otherwise 200.
 */
package org.jalrenor.mc.federation.pub;

import static jakarta.ws.rs.core.MediaType.APPLICATION_JSON;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;
import static org.jalrenor.mc.common.util.CollectionUtils.isNullOrEmpty;
import static org.jalrenor.primitives.JpdId.of;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.federation.FederationClient;
import org.jalrenor.mc.clients.federation.FederationConfigDto;
import org.jalrenor.mc.federation.CustomJpdUrlHelper;
import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.FederationClientSupplier;
import org.jalrenor.mc.federation.FederationConfig;
import org.jalrenor.mc.federation.FederationConfigInterruptedException;
import org.jalrenor.mc.federation.MeshFederalizationService;
import org.jalrenor.mc.federation.PermissionFilters;
import org.jalrenor.mc.federation.StarFederalizationService;
import org.jalrenor.mc.federation.access.FederationConfigDtoTranslator;
import org.jalrenor.mc.federation.mesh.MeshTopologySetup;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.federation.repository.FederalizableJpdRepository;
import org.jalrenor.mc.federation.star.StarTopologySetup;
import org.jalrenor.mc.federation.ui.DtoTranslationException;
import org.jalrenor.mc.federation.ui.SetupOperationResultDto;
import org.jalrenor.mc.federation.ui.SetupReportDto;
import org.jalrenor.mc.serversecurity.service.AuthorizationService;
import org.jalrenor.primitives.InvalidJpdIdException;
import org.jalrenor.primitives.JpdId;
import org.springframework.security.core.context.SecurityContextHolder;

@Slf4j
@Path("{version:v1}/federation")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
public class FederationPublicResource {
    /**
     * Builds a FederationClient for a given base URL; every config read goes to the instance
     * itself rather than to stored state.
     */
    private final FederationClientSupplier federationClientSupplier;
    private final FederalizableJpdRepository federalizableJpdRepository;
    private final StarFederalizationService starFederalizationService;
    private final MeshFederalizationService meshFederalizationService;
    private final AuthorizationService authorizationService;

    @Inject
    FederationPublicResource(FederationClientSupplier federationClientSupplier,
                             FederalizableJpdRepository federalizableJpdRepository,
                             StarFederalizationService starFederalizationService,
                             MeshFederalizationService meshFederalizationService,
                             AuthorizationService authorizationService) {
        this.federationClientSupplier = federationClientSupplier;
        this.federalizableJpdRepository = federalizableJpdRepository;
        this.starFederalizationService = starFederalizationService;
        this.meshFederalizationService = meshFederalizationService;
        this.authorizationService = authorizationService;
    }

    @GET
    public List<AccessFederationListItemResponse> getAllFederationsWithOptionalFilter(@QueryParam("include_non_configured") Boolean includeNonConfiguredServices) {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());
        // An absent include_non_configured parameter counts as false, so by default instances
        // whose outbound config is still the default are hidden.
        return getAllFederationsWithFilter(ofNullable(includeNonConfiguredServices).orElse(false));
    }

    @GET
    @Path("candidates")
    public List<String> getFederationCandidates() {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());
        // Candidates are every repository entry, returned as id strings in plain string order.
        return federalizableJpdRepository.findAll().stream()
                .map(jpd -> jpd.getJpdId().toString())
                .sorted()
                .collect(toList());
    }

    @GET
    @Path("{jpdId}")
    public AccessFederationConfiguration getFederation(@PathParam("jpdId") @NotBlank String jpdId) {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());
        // An unknown id gives 404 and a malformed one 400, both before any remote call is made.
        FederalizableJpd jpd = findByJpdIdOrFail(jpdId);
        FederationClient federationClient = federationClientSupplier.get(jpd.getBaseUrl());
        FederationConfigDto federationConfigDto = federationClient.pullFederationConfig();
        FederationConfig actualConfiguration = FederationConfigDtoTranslator.toServiceObj(federationConfigDto);
        return translateConfig(actualConfiguration);
    }

    @PUT
    @Path("{jpdId}")
    public Response configureStarFederation(@PathParam("jpdId") @NotBlank String jpdId,
                                @Valid @NotNull AccessFederationConfiguration configureRequest) {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());
        // A request with null targets or null entities is rejected with 400 before the path id is
        // even looked up.
        checkForBadRequest(configureRequest);
        try {
            FederalizableJpd source = findByJpdIdOrFail(jpdId);
            SetupReportDto report = new SetupReportDto();
            // The path JPD becomes the star's source with default, empty permission filters;
            // per-target filters come only from the request targets.
            StarTopologySetup.InstanceSetup sourceSetup = new StarTopologySetup.InstanceSetup(
                    source.getJpdId(), source.getName(), null,
                    source.getBaseUrl().getRawValue(), null, new PermissionFilters());
            // Targets that match no known JPD are dropped with a warning in the report rather than
            // failing, so a partly unknown request can still return 200.
            List<StarTopologySetup.InstanceSetup> targets = createSetupTargets(configureRequest, report);
            StarTopologySetup setup = new StarTopologySetup(sourceSetup, targets, EntityType.newSet(configureRequest.getEntities()));
            starFederalizationService.applyStar(setup, report);
            return getRestResponse(report.getOperations());
        } catch (DtoTranslationException | FederationConfigInterruptedException  e) {
            throw new BadRequestException(e.getMessage(), e);
        }
    }

    @POST
    @Path("create_mesh")
    public Response configureMeshFederation(@Valid @NotNull ConfigureMeshRequest configureRequest) {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());
        checkForBadRequest(configureRequest);
        // The report is created outside the try so the response can be built from it after the
        // mesh is applied.
        SetupReportDto report = new SetupReportDto();
        try {
            // A set, so duplicate ids in the request collapse to one member. Any unknown id aborts
            // the whole request with 404 before anything is applied.
            Set<JpdId> jpdIds = new HashSet<>();
            for (String jpdId : configureRequest.getJpdIds()) {
                FederalizableJpd jpd = findByJpdIdOrFail(jpdId);
                jpdIds.add(jpd.getJpdId());
            }
            MeshTopologySetup setup = new MeshTopologySetup(EntityTypeDtoTranslator.toServiceObj(configureRequest.getEntities(), true),
                    jpdIds, PermissionFiltersDtoTranslator.toServiceObj(configureRequest.getPermissionsFilter()));
            meshFederalizationService.applyMesh(setup, report);
        } catch (FederationConfigInterruptedException e) {
            throw new BadRequestException(e.getMessage(), e);
        }
        return getRestResponse(report.getOperations());
    }

    /**
     * Yields one entry per repository JPD unless it is filtered out as unconfigured. A failure on
     * one instance is caught so the others are still listed.
     */
    private List<AccessFederationListItemResponse> getAllFederationsWithFilter(boolean includeNonConfiguredServices) {
        List<AccessFederationListItemResponse> retval = new ArrayList<>();
        federalizableJpdRepository.findAll().forEach(jpd -> {
            try {
                FederationClient federationClient = federationClientSupplier.get(jpd.getBaseUrl());
                FederationConfigDto federationConfigDto = federationClient.pullFederationConfig();
                FederationConfig actualConfiguration = FederationConfigDtoTranslator.toServiceObj(federationConfigDto);
                // For example, an instance with no outbound servers and all entity types synced is
                // skipped unless non-configured services were asked for.
                if (includeNonConfiguredServices || isNotEmpty(actualConfiguration)) {
                    retval.add(new AccessFederationListItemResponse(jpd.getJpdId().toString(), translateConfig(actualConfiguration), null));
                }
            } catch (Exception e) {
                log.warn("Cannot get Access Federation configuration of {}", jpd.getName(), e);
                retval.add(new AccessFederationListItemResponse(jpd.getName(), null, e.getMessage()));
            }
        });

        return retval;
    }

    /**
     * Counts as configured when outbound has at least one server, or syncs a set of entity types
     * other than EntityType.all().
     */
    private boolean isNotEmpty(FederationConfig config) {
        return !isNullOrEmpty(config.getFederation().getOutbound().getServers()) ||
                !config.getFederation().getOutbound().getEntityTypesToSync().equals(EntityType.all());
    }

    /**
     * The id is parsed first, so a malformed string becomes 400 and a well-formed but unknown one
     * 404. If several entries match, the first is used.
     */
    private FederalizableJpd findByJpdIdOrFail(String jpdId) {
        try {
            List<FederalizableJpd> result = federalizableJpdRepository.findByJpdIds(of(jpdId));
            if (result.isEmpty()) {
                throw new NotFoundException(String.format("JPD with id %s not found or not a proper Federation candidate", jpdId));
            }
            return result.get(0);
        } catch (InvalidJpdIdException e) {
            throw new BadRequestException(e.getMessage(), e);
        }
    }

    /**
     * Entity types are copied into a new list, and a null set stays null. Each outbound server is
     * matched to a known JPD by its name as access service id or by its custom URL. An unmatched
     * server is still returned, with a null JPD id.
     */
    private AccessFederationConfiguration translateConfig(FederationConfig config) {
        FederationConfig.Outbound actualOutbound = config.getFederation().getOutbound();
        List<EntityType> entities = ofNullable(actualOutbound.getEntityTypesToSync()).map(ArrayList::new).orElse(null);
        List<AccessFederationConfiguration.Target> targets = actualOutbound.getServers().stream().map(t -> {
            Optional<FederalizableJpd> targetInstance = federalizableJpdRepository.findByAccessServiceIdOrCustomJpdUrl(
                    t.getName(), CustomJpdUrlHelper.of(t.getUrl()));
            String targetJpdId = targetInstance.map(jpd -> jpd.getJpdId().getValue()).orElse(null);
            return AccessFederationConfiguration.Target.from(t, targetJpdId);
        }).collect(Collectors.toList());
        // An empty target list is reported as null rather than as an empty array.
        return new AccessFederationConfiguration(entities, targets.isEmpty() ? null : targets);
    }

    /**
     * Resolves each requested target to a known JPD, adding it as a star spoke or recording a
     * warning in the report.
     */
    private List<StarTopologySetup.InstanceSetup> createSetupTargets(AccessFederationConfiguration configureRequest,
                                                                     SetupReportDto report) {
        List<StarTopologySetup.InstanceSetup> targets = new ArrayList<>();
        for (AccessFederationConfiguration.Target target : configureRequest.getTargets()) {
            Optional<FederalizableJpd> targetInstance = Optional.empty();
            // With an id, only the JPD id lookup is used. A malformed id is logged at debug level
            // and treated like an unknown target, not as a bad request.
            if (target.getId() != null) {
                try {
                    targetInstance = federalizableJpdRepository.findByJpdIds(JpdId.of(target.getId())).stream().findFirst();
                } catch (InvalidJpdIdException e) {
                    log.debug("Invalid JPD id {}", target.getId(), e);
                }
            } else {
                // This branch runs only when the id is null, so the lookup gets a null service id
                // and can match on the URL alone.
                targetInstance = federalizableJpdRepository.findByAccessServiceIdOrCustomJpdUrl(
                        target.getId(), CustomJpdUrlHelper.of(target.getUrl()));
            }
            if (targetInstance.isPresent()) {
                PermissionFilters permissionFilters = createPermissionFilters(target);
                // The URL comes from the request, not from the repository entry. Requested entity
                // types are put into a sorted set, and null is kept to mean none given.
                targets.add(new StarTopologySetup.InstanceSetup(targetInstance.get().getJpdId(),
                        targetInstance.get().getName(), null, target.getUrl(),
                        target.getEntities() == null ? null : new TreeSet<>(target.getEntities()), permissionFilters));
            } else {
                // The warning names the target by its URL when present, otherwise by its id.
                report.getOperations().add(SetupOperationResultDto.createWarning(String.format("Ignoring unknown target %s",
                        target.getUrl() != null ? target.getUrl() : target.getId())));
            }
        }
        return targets;
    }

    /**
     * Gives default filters when the target has none. A missing include or exclude side alone is
     * replaced by an empty sorted set, so PermissionFilters never receives null here.
     */
    private PermissionFilters createPermissionFilters(AccessFederationConfiguration.Target target) {
        PermissionFilters permissionFilters = new PermissionFilters();
        if (target.getPermissionFilters() != null) {
            SortedSet<String> includePatterns = target.getPermissionFilters().getIncludePatterns() == null ?
                    new TreeSet<>() : target.getPermissionFilters().getIncludePatterns();
            SortedSet<String> excludePatterns = target.getPermissionFilters().getExcludePatterns() == null ?
                    new TreeSet<>() : target.getPermissionFilters().getExcludePatterns();
            permissionFilters = new PermissionFilters(includePatterns, excludePatterns);
        }
        return permissionFilters;
    }

    /**
     * Both targets and entities must be present. An empty list passes this check.
     */
    private void checkForBadRequest(AccessFederationConfiguration configureRequest) {
        if (configureRequest.getTargets() == null) {
            throw new BadRequestException("Targets must be given");
        }
        if (configureRequest.getEntities() == null) {
            throw new BadRequestException("Entities must be given");
        }
    }

    /**
     * Only presence is checked, so an empty id list goes on to the mesh service.
     */
    private void checkForBadRequest(ConfigureMeshRequest configureRequest) {
        if (configureRequest.getJpdIds() == null) {
            throw new BadRequestException("JPDs must be given");
        }
    }

    private Response getRestResponse(List<SetupOperationResultDto> result) {
        // Any single ERROR operation turns the response into 400. Warnings alone, or an empty
        // list, give 200; either way the body holds every operation.
        int status = containsErrors(result) ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_OK;
        return Response.status(status).entity(convertResult(result)).build();
    }

    private boolean containsErrors(List<SetupOperationResultDto> result) {
        return result.stream().anyMatch(r -> r.getStatus() == SetupOperationResultDto.Status.ERROR);
    }

    private List<OperationResultResponse> convertResult(List<SetupOperationResultDto> result) {
        // Maps the operations one to one and keeps their order.
        return result.stream().map(OperationResultResponse::new).collect(Collectors.toList());
    }
}
