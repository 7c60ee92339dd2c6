/*
 * Brings every selected JPD into a full mesh federation. applyMesh runs the steps in a fixed
 * order: it resolves the selected JPDs, runs a circle-of-trust check for each one, and reads their
 * federation configs into an insertion-ordered map. It then builds a MeshFederalization from that
 * map, applies the setup and pushes the modified configs. Each step records its outcome in the
 * shared SetupReportDto. Every step uses the same infos map, and the push comes last, after the
 * mesh has been applied.
 */
package org.jalrenor.mc.federation;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.jalrenor.mc.federation.mesh.MeshFederalization;
import org.jalrenor.mc.federation.mesh.MeshTopologySetup;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.federation.repository.FederalizableJpdRepository;
import org.jalrenor.mc.federation.ui.SetupReportDto;
import org.jalrenor.primitives.JpdId;

@Slf4j
public class MeshFederalizationService extends FederalizationService {

    @Inject
    public MeshFederalizationService(FederalizableJpdRepository federalizableJpdRepository,
                                     FederationClientSupplier federationClientSupplier) {
        super(federalizableJpdRepository, federationClientSupplier);
    }

    public void applyMesh(MeshTopologySetup meshSetup, SetupReportDto report) throws FederationConfigInterruptedException {

        // Only the resolved JPDs are used from here on; the map keys are dropped.
        Collection<FederalizableJpd> instances = collectJpds(meshSetup).values();

        // check if circle of trust is still valid
        for (FederalizableJpd instance : instances) {
            // Each instance is checked against all the other selected instances, so n instances
            // give n checks, each against n-1 peers.
            checkCircleOfTrust(instance, exclude(instances, instance), report);
        }

        Map<String, FederationInfos> infos = new LinkedHashMap<>(); // use LinkedHashMap to keep JPD order
        collectFederationConfigs(instances, infos, report);
        // The JPD list and the new configs are both taken from the same infos map, so they line up
        // in the map's insertion order.
        MeshFederalization mesh = new MeshFederalization(extractFederalizableJpds(infos), extractNewConfigs(infos));
        mesh.apply(meshSetup);
        // Runs after apply so it sees the configs that the mesh has changed.
        pushModifiedConfigs(report, infos);
    }

    private Map<JpdId, FederalizableJpd> collectJpds(MeshTopologySetup setup) {
        // Copies the selection into a list before handing it to the shared id-based lookup.
        return collectJpds(new ArrayList<>(setup.getSelected()));
    }

}
