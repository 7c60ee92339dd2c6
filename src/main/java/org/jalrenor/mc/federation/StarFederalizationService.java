/*
 * Makes one source JPD federate outbound to a set of target JPDs. applyStar resolves the source
 * and the known targets, runs a circle-of-trust check for the source and reads every config into
 * an insertion-ordered map keyed by JPD name. It also reads the configs of the source's current
 * outbound targets, so that a JPD dropped from the star is still present when StarFederalization
 * applies the new setup. Before apply, the source's outbound section is emptied in both the DTO
 * and the service config. The modified configs are pushed last.
 */
package org.jalrenor.mc.federation;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.federation.FederationConfigDto;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.federation.repository.FederalizableJpdRepository;
import org.jalrenor.mc.federation.star.StarFederalization;
import org.jalrenor.mc.federation.star.StarTopologySetup;
import org.jalrenor.mc.federation.ui.SetupOperationResultDto;
import org.jalrenor.mc.federation.ui.SetupReportDto;
import org.jalrenor.primitives.JpdId;

@Slf4j
public class StarFederalizationService extends FederalizationService {


    @Inject
    public StarFederalizationService(FederalizableJpdRepository federalizableJpdRepository,
                                     FederationClientSupplier federationClientSupplier) {
        super(federalizableJpdRepository, federationClientSupplier);
    }

    public void applyStar(StarTopologySetup starSetup, SetupReportDto report) throws FederationConfigInterruptedException {
        Map<JpdId, FederalizableJpd> instances = collectJpds(starSetup, report);
        // The source is looked up by id in the map that collectJpds filled with the source id
        // first.
        FederalizableJpd sourceInstance = instances.get(starSetup.getSource().getId());

        // check if circle of trust is still valid
        checkCircleOfTrust(sourceInstance, exclude(instances.values(), sourceInstance), report);

        // We need to collect federation configs of old targets to be able to clean them correctly
        Map<String, FederationInfos> infos = new LinkedHashMap<>(); // use LinkedHashMap to keep JPD order
        collectFederationConfigs(instances.values(), infos, report);
        // The infos map is keyed by JPD name, so the source's config is found under its name.
        FederationConfig sourceConfig = infos.get(starSetup.getSource().getName()).getNewConfig();
        // This reads the source's existing outbound servers. It must run before the outbound is
        // reset further down, or the old targets could no longer be found.
        for (FederationConfig.Server s: sourceConfig.getFederation().getOutbound().getServers()) {
            // An old target is matched either by access service id, taken from the server name, or
            // by its custom URL. Servers that match no known JPD are skipped.
            Optional<FederalizableJpd> oldTargetInstance = federalizableJpdRepository.findByAccessServiceIdOrCustomJpdUrl(
                    s.getName(), CustomJpdUrlHelper.of(s.getUrl()));

            // collect config of old target instances
            if (oldTargetInstance.isPresent()) {
                collectFederationConfigs(Collections.singleton(oldTargetInstance.get()), infos, report);
            }
        }

        // Built after the old targets were added, so the star sees both current and former
        // targets.
        StarFederalization star = new StarFederalization(extractFederalizableJpds(infos), extractNewConfigs(infos));

        // clean outbound config
        FederationConfigDto sourceConfigDto = infos.get(starSetup.getSource().getName()).getDtoConfig();
        // FederationConfigDtoTranslator.toDto only adds or replaces servers by name and never
        // removes them, so emptying the DTO set here is what stops a dropped target from staying
        // in the pushed outbound list.
        if (sourceConfigDto.getFederation().getOutbound() != null
                && sourceConfigDto.getFederation().getOutbound().getServers() != null) {
            sourceConfigDto.getFederation().getOutbound().getServers().clear();
            sourceConfigDto.getFederation().getOutbound().setEntityTypesToSync(null);
        }
        // A fresh Outbound replaces the new config's outbound section.
        sourceConfig.getFederation().setOutbound(new FederationConfig.Outbound());

        star.apply(starSetup);
        pushModifiedConfigs(report, infos);
    }

    /**
     * Builds the id list with the source first, followed by the targets that have an id. For
     * example, targets A (with an id) and B (no id, URL u) give [source, A] plus the warning
     * "Ignoring unknown target u".
     */
    private Map<JpdId, FederalizableJpd> collectJpds(StarTopologySetup setup, SetupReportDto report) throws JpdGoneException {
        List<JpdId> instanceIds = new ArrayList<>();
        instanceIds.add(setup.getSource().getId());

        setup.getTargets().stream()
                .filter(t -> t.getId() == null)
                .forEach(t -> report.getOperations().add(SetupOperationResultDto
                        .createWarning(String.format("Ignoring unknown target %s", t.getUrl()))));

        setup.getTargets().stream()
                .filter(t -> t.getId() != null)
                .forEach(t -> instanceIds.add(t.getId()));
        return collectJpds(instanceIds);
    }
}
