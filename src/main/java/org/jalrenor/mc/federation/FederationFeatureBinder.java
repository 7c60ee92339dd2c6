/*
 * Registers the federation feature's services with the HK2 injector. The JDBC facade serves as the
 * singleton implementation of the repository contract, and the given client supplier instance is
 * bound under its own type. The three services are bound to their own types as singletons.
 */
package org.jalrenor.mc.federation;

import jakarta.inject.Singleton;

import lombok.AllArgsConstructor;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.jalrenor.mc.federation.repository.FederalizableJpdRepository;
import org.jalrenor.mc.federation.ui.AccessFederationResourceService;
import org.jalrenor.mc.jdbc.repositories.FederalizableJpdRepositoryFacade;

@AllArgsConstructor
public class FederationFeatureBinder extends AbstractBinder {
    private final FederationClientSupplier federationClientSupplier;

    @Override
    protected void configure() {
        bind(FederalizableJpdRepositoryFacade.class)
            .to(FederalizableJpdRepository.class)
            .in(Singleton.class);
        // Binds the existing instance, so every injection receives this same supplier.
        bind(federationClientSupplier).to(FederationClientSupplier.class);
        bindAsContract(StarFederalizationService.class).in(Singleton.class);
        bindAsContract(MeshFederalizationService.class).in(Singleton.class);
        bindAsContract(AccessFederationResourceService.class).in(Singleton.class);
    }
}
