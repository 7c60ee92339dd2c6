/*
 * Looks up federalizable instance records: all of them, a subset by id, or one matched by access
 * service id or custom URL.
 */
package org.jalrenor.mc.federation.repository;

import java.net.URL;
import java.util.List;
import java.util.Optional;

import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.primitives.JpdId;

public interface FederalizableJpdRepository {

  List<FederalizableJpd> findAll();

  List<FederalizableJpd> findByJpdIds(JpdId... jpdIds);

  Optional<FederalizableJpd> findByAccessServiceIdOrCustomJpdUrl(String accessServiceId, URL customJpdUrl);
}
