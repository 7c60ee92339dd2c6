/*
 * Serves admin JSON endpoints under ui/v1/federation for federalizable JPD instances: it lists
 * instances with their configured targets, lists possible new targets for one source, triggers
 * full broadcasts, and applies star or mesh topology setups. Each endpoint first asserts that the
 * caller's authentication from the Spring security context is an admin. Lookups by id go through
 * getFederalizableJpd, which turns a malformed id or an unknown instance into an HTTP 400.
 * Instance DTOs come from AccessFederationResourceService; topology DTOs are translated and handed
 * to the star or mesh service, which fills the SetupReportDto returned to the client.
 */
package org.jalrenor.mc.federation.ui;

import jakarta.inject.Inject;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.federation.FederationConfigInterruptedException;
import org.jalrenor.mc.federation.MeshFederalizationService;
import org.jalrenor.mc.federation.StarFederalizationService;
import org.jalrenor.mc.federation.mesh.MeshTopologySetup;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.federation.repository.FederalizableJpdRepository;
import org.jalrenor.mc.federation.star.StarTopologySetup;
import org.jalrenor.mc.servercommon.api.JsonSchema;
import org.jalrenor.mc.serversecurity.service.AuthorizationService;
import org.jalrenor.primitives.InvalidJpdIdException;
import org.jalrenor.primitives.JpdId;
import org.springframework.security.core.context.SecurityContextHolder;

@Path("ui/{version:v1}/federation")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Slf4j
public class FederationUiResource {
    private final FederalizableJpdRepository federalizableJpdRepository;
    private final StarFederalizationService starFederalizationService;
    private final MeshFederalizationService meshFederalizationService;
    private final AccessFederationResourceService accessFederationResourceService;
    private final AuthorizationService authorizationService;

    @Inject
    public FederationUiResource(FederalizableJpdRepository federalizableJpdRepository,
                                StarFederalizationService starFederalizationService,
                                MeshFederalizationService meshFederalizationService,
                                AccessFederationResourceService accessFederationResourceService,
                                AuthorizationService authorizationService) {
        this.federalizableJpdRepository = federalizableJpdRepository;
        this.starFederalizationService = starFederalizationService;
        this.meshFederalizationService = meshFederalizationService;
        this.accessFederationResourceService = accessFederationResourceService;
        this.authorizationService = authorizationService;
    }

    /**
     * Returns one CandidatesSetupDto per stored instance, in the order findAll yields them.
     */
    @GET
    public List<CandidatesSetupDto> get() {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());

        return federalizableJpdRepository.findAll().stream()
                .map(accessFederationResourceService::getCandidatesSetupDto)
                .collect(Collectors.toList());
    }

    /**
     * Builds the source's setup DTO, then sets as candidates every stored instance that is neither
     * the source nor already a target (matched by id or code in FederationUiResourceHelper). For
     * example, with instances A, B and C where A already targets B, a request for A yields
     * candidates [C].
     */
    @GET
    @Path("{id}")
    public CandidatesSetupDto get(@PathParam("id") String id) {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());

        FederalizableJpd source = getFederalizableJpd(id);
        CandidatesSetupDto sourceFederationDto = accessFederationResourceService.getCandidatesSetupDto(source);
        List<InstanceSetupDto> candidates = federalizableJpdRepository.findAll().stream()
                .filter(candidate -> FederationUiResourceHelper.isCandidate(source, candidate, sourceFederationDto.getTargets()))
                .map(accessFederationResourceService::getAccessFederationInstanceDto)
                .collect(Collectors.toList());
        sourceFederationDto.setCandidates(candidates);
        return sourceFederationDto;
    }

    /**
     * Lists every stored instance, with no filtering against any source.
     */
    @GET
    @Path("candidates")
    public List<InstanceSetupDto> getAccessFederationCandidates() {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());

        return federalizableJpdRepository.findAll().stream()
                .map(accessFederationResourceService::getAccessFederationInstanceDto)
                .collect(Collectors.toList());
    }

    /**
     * Sends a full broadcast from the source to each requested target name and returns one
     * response per name, in request order. A name is sent only when it matches the code of a
     * configured target; an unmatched name or a thrown exception adds a failure entry and the loop
     * goes on, so one bad target does not stop the rest.
     */
    @POST
    @Path("broadcast/{sourceId}")
    public List<TriggerFullBroadcastResponse> triggerFullBroadcast(@PathParam("sourceId") String sourceId,
                                                                   @NotNull @JsonSchema TriggerFullBroadcastRequest targets) {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());

        List<TriggerFullBroadcastResponse> result = new ArrayList<>();
        FederalizableJpd sourceInstance = getFederalizableJpd(sourceId);
        // Optional.of throws NullPointerException if the service returns null, so the
        // BadRequestException is raised only when the DTO exists but its target list is null.
        List<InstanceSetupDto> configuredTargets = Optional.of(accessFederationResourceService.getCandidatesSetupDto(sourceInstance))
                .map(CandidatesSetupDto::getTargets)
                .orElseThrow(() -> new BadRequestException("No targets are configured for the source."));

        targets.getTargets().forEach(targetName -> {
            try {
                if (isValidTarget(configuredTargets, targetName)) {
                    log.debug("Triggering full broadcast from JPD {} to target {}", sourceInstance.getJpdId(), targetName);
                    accessFederationResourceService.triggerFullBroadcast(sourceInstance.getBaseUrl(), targetName);
                    result.add(TriggerFullBroadcastResponse.success(sourceInstance.getName(), targetName));
                } else {
                    log.debug("Unable to trigger full broadcast from JPD '{}' to target '{}' because it is not a configured target for the source.", sourceInstance.getJpdId(), targetName);
                    result.add(TriggerFullBroadcastResponse.failure(sourceInstance.getName(), targetName, "Not a valid target."));
                }
            } catch (Exception e) {
                log.warn("Failed to trigger full broadcast from sourceId {} to target {}", sourceId, targetName, e);
                result.add(TriggerFullBroadcastResponse.failure(sourceInstance.getName(), targetName,
                        MessageFormat.format("Trigger full broadcast failed. Cause: ''{0}''", e.getMessage())));
            }
        });

        return result;
    }

    /**
     * Matches the name against each target's code, not its id; every code must be non-null because
     * equals is called on it.
     */
    boolean isValidTarget(@NotNull List<InstanceSetupDto> targets,
                          String targetName) {
        return targets.stream().map(InstanceSetupDto::getCode).anyMatch(code -> code.equals(targetName));
    }

    /**
     * A malformed id or an id with no stored instance becomes a BadRequestException; when several
     * instances match, only the first is returned.
     */
    private FederalizableJpd getFederalizableJpd(String id) {
        JpdId jpdId;
        try {
            jpdId = JpdId.of(id);
        } catch (InvalidJpdIdException e) {
            throw new BadRequestException(e.getMessage(), e);
        }
        List<FederalizableJpd> instances = federalizableJpdRepository.findByJpdIds(jpdId);
        if (instances.isEmpty()) {
            throw new BadRequestException("Cannot find " + jpdId);
        }

        return instances.get(0);
    }

    /**
     * A MESH type goes to the mesh service and any other type to the star service. The report is
     * returned even after an interruption, so the operations recorded before it stay visible.
     */
    @POST
    public SetupReportDto configure(@Valid @NotNull(message = "No input") TopologySetupDto setup) {
        authorizationService.assertAdmin(SecurityContextHolder.getContext().getAuthentication());

        SetupReportDto report = new SetupReportDto();
        if (setup.getType().equals(TopologySetupDto.ConfigType.MESH)) {
            applyMesh(setup, report);
        } else {
            applyStar(setup, report);
        }
        return report;
    }

    /**
     * The cast relies on the translator returning a StarTopologySetup for non-mesh input.
     * Translation errors become 400s, while an interruption is only logged, leaving the report
     * with what was recorded before it.
     */
    private void applyStar(TopologySetupDto setup, SetupReportDto report) {
        try {
            StarTopologySetup starSetup = (StarTopologySetup) TopologySetupDtoTranslator.toServiceObj(setup);
            starFederalizationService.applyStar(starSetup, report);
        } catch (DtoTranslationException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch (FederationConfigInterruptedException e) {
            log.error("Error when executing {}", e.getOperationLabel(), e);
        }
    }

    /**
     * Same handling as applyStar, but with the cast and call for the mesh setup.
     */
    private void applyMesh(TopologySetupDto setup, SetupReportDto report) {
        try {
            MeshTopologySetup meshSetup = (MeshTopologySetup) TopologySetupDtoTranslator.toServiceObj(setup);
            meshFederalizationService.applyMesh(meshSetup, report);
        } catch (DtoTranslationException e) {
            throw new BadRequestException(e.getMessage(), e);
        } catch (FederationConfigInterruptedException e) {
            log.error("Error when executing {}", e.getOperationLabel(), e);
        }
    }
}
