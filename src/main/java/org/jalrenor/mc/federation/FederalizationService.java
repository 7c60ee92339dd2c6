/*
 * Provides the shared steps of federation setup between JPDs. collectJpds loads JPDs by id, and
 * collectFederationConfigs pulls each one's federation config into a map keyed by JPD name,
 * holding the raw DTO plus an old and a new translation. extractNewConfigs exposes the new configs
 * for editing. pushModifiedConfigs then sends each changed config and afterwards asks sources to
 * run full syncs toward servers picked from the old/new difference. Each remote call goes through
 * SetupOperationExecutor.run with a description and the shared report, using a client obtained for
 * the relevant base URL.
 */
package org.jalrenor.mc.federation;

import jakarta.validation.constraints.NotNull;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.clients.federation.FederationClient;
import org.jalrenor.mc.clients.federation.FederationConfigDto;
import org.jalrenor.mc.clients.rest.Urls;
import org.jalrenor.mc.federation.access.FederationConfigDtoTranslator;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.federation.repository.FederalizableJpdRepository;
import org.jalrenor.mc.federation.ui.SetupReportDto;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.ServiceType;

@AllArgsConstructor
@Slf4j
abstract class FederalizationService {

    protected final FederalizableJpdRepository federalizableJpdRepository;
    /**
     * Called anew for each remote operation; no client is kept between calls.
     */
    private final FederationClientSupplier federationClientSupplier;

    /**
     * Fetch current federation configurations from all selected JPDs.
     *
     * @throws FederationConfigInterruptedException if a critical error occur (up to a point to prevent further
     *                                              processing.
     */
    void collectFederationConfigs(Collection<FederalizableJpd> instances, Map<String, FederationInfos> infos, SetupReportDto report) throws FederationConfigInterruptedException {
        for (FederalizableJpd instance : instances) {
            // Entries already in infos are kept as they are, so calling again with overlapping
            // instances fetches each name only once and never overwrites earlier fetched or edited
            // state.
            if (infos.containsKey(instance.getName())) {
                continue;
            }

            // A failed fetch propagates out and stops the loop, leaving infos with the entries
            // gathered before it.
            FederationConfigDto dto = fetchFederationConfig(instance, report);
            infos.put(instance.getName(), new FederationInfos(instance, dto));
        }
    }

    /**
     * Check if target trusts source (source has been registered has a trusted server from target).
     *
     * @throws FederationConfigInterruptedException if a critical error occur (up to a point to prevent further
     *                                              processing.
     */
    void checkCircleOfTrust(FederalizableJpd source, Collection<FederalizableJpd> targets, SetupReportDto report) throws FederationConfigInterruptedException {
        // Check trust between the source and each target
        for (FederalizableJpd target : targets) {
            // checkTrust reports distrust by throwing, and that failure is handed to
            // SetupOperationExecutor.run together with this description and the report.
            SetupOperationExecutor.run(() -> checkTrust(source, target), String.format("Check if %s trusts %s", target.getName(), source.getName()), report);
        }
    }

    private void checkTrust(FederalizableJpd source, FederalizableJpd target) {
        FederationClient federationClient = federationClientSupplier.get(source.getBaseUrl());
        // The source JPD's client is asked about the target's access service URL, built from the
        // target's custom JPD URL with service type UNKNOWN and path "access".
        URL accessUrl = Urls.restServiceUrl(target.getCustomJpdUrl().getUrl(), ServiceType.UNKNOWN, "access");
        boolean trustWorthy = federationClient.checkTrustworthyFor(accessUrl);
        if (!trustWorthy) {
            throw new IllegalArgumentException(String.format("%s does not trust %s", target.getName(), source.getName()));
        }
    }

    @NotNull
    Map<String, FederationConfig> extractNewConfigs(Map<String, FederationInfos> infos) {
        // The map holds the same FederationConfig objects as infos, so edits made through it
        // change each entry's newConfig as later read by pushModifiedConfigs.
        return infos.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getNewConfig()));
    }

    Map<String, FederalizableJpd> extractFederalizableJpds(Map<String, FederationInfos> infos) {
        return infos.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getInstance()));
    }

    /**
     * Helper throwing method to fetch federation config.
     *
     * @param report the report to update with progression info
     * @return the config
     * @throws FederationConfigInterruptedException if not ok.
     */
    private FederationConfigDto fetchFederationConfig(FederalizableJpd instance, SetupReportDto report) throws FederationConfigInterruptedException {
        return SetupOperationExecutor.run(() -> {
            FederationClient federationClient = federationClientSupplier.get(instance.getBaseUrl());
            return federationClient.pullFederationConfig();
        }, String.format("Fetching federation config for %s", instance.getName()), report);
    }

    /**
     * Saves new federation configuration by difference and request full import using the provided federation config
     * diff.
     *
     * @throws FederationConfigInterruptedException if not ok.
     */
    void pushModifiedConfigs(SetupReportDto report, Map<String, FederationInfos> infos) throws FederationConfigInterruptedException {

        // First push new configs if modified
        for (FederationInfos info : infos.values()) {
            FederationConfig oldConfig = info.getOldConfig();
            FederationConfig newConfig = info.getNewConfig();
            // Instances whose new config still equals the fetched one are not pushed.
            if (oldConfig.equals(newConfig)) {
                continue;
            }

            pushConfig(info, report);
        }

        // Second trigger sync required following server config diffs
        for (FederationInfos info : infos.values()) {
            FederationConfigDiffBroadcast diff = new FederationConfigDiffBroadcast(info.getOldConfig(), info.getNewConfig());
            triggerFullBroadcastOnSource(info, report, diff.getTargetsToBroadcast());
        }
    }

    private void triggerFullBroadcastOnSource(FederationInfos info, SetupReportDto report, Collection<FederationConfig.Server> targets) throws FederationConfigInterruptedException {
        for (FederationConfig.Server target : targets) {
            SetupOperationExecutor.run(() -> {
                FederationClient federationClient = federationClientSupplier.get(info.getInstance().getBaseUrl());
                // The sync is started on the source instance and names the target server, one
                // operation per target.
                federationClient.invokeFullSync(target.getName());
            }, getFullBroadcastMessage(info.getInstance(), target), report);
        }
    }

    private String getFullBroadcastMessage(FederalizableJpd instance, FederationConfig.Server target) {
        // Looks up a registered JPD whose access service id equals the server name or whose custom
        // JPD URL matches the server URL reduced by CustomJpdUrlHelper; when none is found the raw
        // server name is shown.
        Optional<FederalizableJpd> targetInstance = federalizableJpdRepository.findByAccessServiceIdOrCustomJpdUrl(target.getName(), CustomJpdUrlHelper.of(target.getUrl()));
        String targetName = targetInstance.isPresent() ? targetInstance.get().getName() : target.getName();
        return String.format("Triggering full broadcast on %s for %s", instance.getName(), targetName);
    }

    private void pushConfig(FederationInfos infos, SetupReportDto report) throws FederationConfigInterruptedException {
        SetupOperationExecutor.run(() -> {
                    // toDto receives the originally fetched DTO and its return value is unused;
                    // that same DTO object is then pushed.
                    FederationConfigDtoTranslator.toDto(infos.getNewConfig(), infos.getDtoConfig());
                    FederationClient federationClient = federationClientSupplier.get(infos.getInstance().getBaseUrl());
                    federationClient.pushFederationConfig(infos.getDtoConfig());
                }, String.format("Sending new config to %s", infos.getInstance().getName())
                , report);
    }

    Collection<FederalizableJpd> exclude(Collection<FederalizableJpd> selected, FederalizableJpd instance) {
        // Drops every element sharing the instance's JpdId and returns a new list, leaving
        // selected unchanged.
        return selected.stream()
                .filter(other -> !instance.getJpdId().equals(other.getJpdId()))
                .collect(Collectors.toList());
    }

    Map<JpdId, FederalizableJpd> collectJpds(Collection<JpdId> ids) throws JpdGoneException {
        // Insertion order follows the repository's results, and results with the same JpdId
        // collapse to one entry.
        LinkedHashMap<JpdId, FederalizableJpd> instances = new LinkedHashMap<>();
        for (FederalizableJpd instance : federalizableJpdRepository.findByJpdIds(ids.toArray(new JpdId[0]))) {
            instances.put(instance.getJpdId(), instance);
        }
        // Any id the repository does not return leaves the map short; duplicate ids do too, e.g.
        // ids [a, a] give one entry, 1 ≠ 2, and throw even though a exists.
        if (instances.size() != ids.size()) {
            throw new JpdGoneException("Unknown source or target jpd");
        }
        return instances;
    }

    @Data
    static final class FederationInfos {
        private final FederalizableJpd instance;
        private final FederationConfigDto dtoConfig;
        private final FederationConfig oldConfig;
        private final FederationConfig newConfig;

        FederationInfos(FederalizableJpd instance, FederationConfigDto dtoConfig) {
            this.instance = instance;
            this.dtoConfig = dtoConfig;
            // Each config comes from its own toServiceObj call on the same DTO.
            this.oldConfig = FederationConfigDtoTranslator.toServiceObj(dtoConfig);
            this.newConfig = FederationConfigDtoTranslator.toServiceObj(dtoConfig);
        }
    }
}
