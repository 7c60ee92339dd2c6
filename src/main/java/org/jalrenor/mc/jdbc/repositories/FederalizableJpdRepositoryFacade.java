/*
 * Reads federation candidates from JDBC. Each public finder appends a WHERE clause to one shared
 * join query and passes it to find, which runs it as a read job on the DataSource. Each row
 * becomes a FederalizableJpdRow through the nested mapper. FederalizableJpdRowMapper then merges
 * rows per JPD and drops those that fail the license checks, and find de-duplicates the result and
 * sorts it by JPD key.
 */
package org.jalrenor.mc.jdbc.repositories;

import jakarta.inject.Inject;

import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.intellij.lang.annotations.Language;
import org.jalrenor.mc.clients.InvalidJpdBaseUrlException;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.federation.model.FederalizableJpd;
import org.jalrenor.mc.federation.repository.FederalizableJpdRepository;
import org.jalrenor.mc.license.JpdLicense;
import org.jalrenor.primitives.HttpUrl;
import org.jalrenor.primitives.JpdId;
import org.jalrenor.primitives.ServiceId;

@Slf4j
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class FederalizableJpdRepositoryFacade implements FederalizableJpdRepository {

    /**
     * Every join except the last is an inner join. A JPD that lacks an ACCESS token, an ACCESS
     * service with an ONLINE node, an ARTIFACTORY service, a custom URL or a license with a node
     * id therefore returns no rows. The LEFT JOIN leaves iss_message NULL when no
     * LICENSE_DUPLICATE issue exists. Several licenses or nodes give several rows per JPD, which
     * is why rows are grouped later. Callers append the WHERE clause.
     */
    @Language("SQL")
    private static final String FIND_ALL_QUERY =
            "SELECT DISTINCT jpd.jpd_id, jpd.jpd_name, jpd.url, jpd.saas, jpd.legacy, sac.service_id AS sac_service_id, srt.service_id AS srt_service_id, cju.url AS cju_url, lic.license_type, lic.license_valid_through, lic.license_to, lic.license_hash, lic.node_id, iss.issue_message AS iss_message " +
                "FROM mc_jpd jpd " +
                "INNER JOIN mc_token tok          ON tok.jpd_base_url = jpd.url AND tok.service_type = 'ACCESS'" +
                "INNER JOIN mc_service sac        ON sac.jpd_id_ref = jpd.jpd_id AND sac.service_type = 'ACCESS' " +
                "INNER JOIN mc_service_node snac  ON snac.service_id_ref = sac.service_id AND snac.node_state = 'ONLINE' " +
                "INNER JOIN mc_service srt        ON srt.jpd_id_ref = jpd.jpd_id AND srt.service_type = 'ARTIFACTORY' " +
                "INNER JOIN mc_custom_jpd_url cju ON cju.jpd_id_ref = jpd.jpd_id " +
                "INNER JOIN mc_jpd_license lic    ON jpd.jpd_id = lic.jpd_ref AND lic.node_id IS NOT NULL " +
                "LEFT JOIN mc_jpd_issue iss       ON jpd.jpd_id = iss.jpd_id_ref AND iss.issue_type = 'LICENSE_DUPLICATE'";


    private final DataSource dataSource;

    private final DatabaseJobRunner databaseJobRunner;

    @Inject
    public FederalizableJpdRepositoryFacade(DataSource dataSource) {
        // Lombok's package-level constructor takes both fields, and this injected constructor
        // supplies a default DatabaseJobRunner.
        this(dataSource, new DatabaseJobRunner());
    }

    /**
     * The HashSet drops JPDs that are equal under FederalizableJpd.equals. Sorting by JPD key then
     * fixes the order, which the grouping step leaves undefined, so keys 9, 2, 5 come back as 2,
     * 5, 9.
     */
    private List<FederalizableJpd> find(String findQuery, SqlParameters parameters) {
        DatabaseReadJob<List<FederalizableJpd>> findJob = connection -> {
            JdbcOperations jdbcOperations = new JdbcOperations(connection);

            List<FederalizableJpdRow> jpds = jdbcOperations.query(
                    findQuery, parameters, new MinimalFederalizableJpdRowMapper());

            return FederalizableJpdRowMapper.map(jpds);
        };

        List<FederalizableJpd> result = new ArrayList<>(new HashSet<>(databaseJobRunner.runJob(dataSource, findJob)));
        result.sort(Comparator.comparing(jpd -> jpd.getJpdId().getKey()));
        return result;
    }

    @Override
    public List<FederalizableJpd> findAll() {
        // Excludes legacy JPDs by binding the integer form of false to the legacy column.
        return find(FIND_ALL_QUERY + " WHERE jpd.legacy = ?",
                SqlParameters.of(SqlTypeConverter.toInteger(Boolean.FALSE)));
    }

    @Override
    public List<FederalizableJpd> findByJpdIds(JpdId... jpdIds) {
        // An empty array would produce "IN ()", which is not valid SQL, so no query is run.
        if (jpdIds.length == 0) {
            return List.of();
        }

        // The ids are inlined as text rather than bound, so keys 3 and 7 give "... AND jpd.jpd_id
        // IN (3, 7)". The legacy flag stays the only parameter.
        String findByJpdIdQuery = FIND_ALL_QUERY + " WHERE jpd.legacy = ? AND jpd.jpd_id IN (" +
                Arrays.stream(jpdIds)
                        .map(jpdId -> String.valueOf(jpdId.getKey()))
                        .collect(Collectors.joining(", ")) +
                ")";

        return find(findByJpdIdQuery, SqlParameters.of(SqlTypeConverter.toInteger(Boolean.FALSE)));
    }

    @Override
    public Optional<FederalizableJpd> findByAccessServiceIdOrCustomJpdUrl(
            String accessServiceId, URL customJpdUrl) {
        // There is no legacy filter here, and a match on either the access service id or the
        // custom URL's toString text is enough.
        String findByAccessServiceIdOrCustomJpdUrlQuery = FIND_ALL_QUERY +
                " WHERE sac.service_id = ? OR cju.url = ?";

        // find drops JPDs that fail the license checks, so an empty result can also mean a match
        // that did not qualify.
        List<FederalizableJpd> result = find(
                findByAccessServiceIdOrCustomJpdUrlQuery, SqlParameters.of(accessServiceId, customJpdUrl.toString()));
        return optionalOfSingletonList(result);
    }

    /**
     * Two or more JPDs left after de-duplication throw IllegalStateException, for example when the
     * service id matches one JPD and the URL matches another.
     */
    private Optional<FederalizableJpd> optionalOfSingletonList(List<FederalizableJpd> jpds) {
        if (jpds.isEmpty()) {
            return Optional.empty();
        }
        if (jpds.size() > 1) {
            throw new IllegalStateException("There cannot be several matches");
        }
        return Optional.of(jpds.get(0));
    }

    /**
     * Reads one row by the column aliases of FIND_ALL_QUERY, so any alias change must be mirrored
     * here. InvalidJpdBaseUrlException is rethrown as UnrecoverableRepositoryException, while
     * SQLException propagates unchanged.
     */
    private static class MinimalFederalizableJpdRowMapper implements RowMapper<FederalizableJpdRow> {

        @Override
        public FederalizableJpdRow mapRow(ResultSet rs, int rowNum, int startColumn) throws SQLException {
            try {
                return FederalizableJpdRow.builder()
                        .federalizableJpd(FederalizableJpd.builder()
                                .jpdId(JpdId.of(rs.getInt("jpd_id")))
                                .name(rs.getString("jpd_name"))
                                .accessServiceId(ServiceId.of(rs.getString("sac_service_id")))
                                .artifactoryServiceId(ServiceId.of(rs.getString("srt_service_id")))
                                .baseUrl(getUrl(rs))
                                .customJpdUrl(new HttpUrl(rs.getString("cju_url")))
                                .isSaas(SqlTypeConverter.parseBoolean(rs.getInt("saas")))
                                .build())
                        .license(JpdLicense.builder()
                                .type(getLicenseType(rs.getString("license_type")))
                                .licensedTo(rs.getString("license_to"))
                                .validThrough(SqlTypeConverter.parseDate(rs.getLong("license_valid_through")))
                                .artifactoryNodeId(rs.getString("node_id"))
                                .hash(rs.getString("license_hash"))
                                .build())
                        .duplicatedLicenseIssueMessage(rs.getString("iss_message"))
                        .build();
            } catch (InvalidJpdBaseUrlException e) {
                throw new UnrecoverableRepositoryException(e);
            }
        }

        private JpdBaseUrl getUrl(ResultSet rs) throws InvalidJpdBaseUrlException, SQLException {
            return JpdBaseUrl.create(rs.getString("url"), SqlTypeConverter.parseBoolean(rs.getInt("legacy")));
        }

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown stored name and
         * NullPointerException for NULL. The parsed value is then converted to the license
         * module's enum.
         */
        private org.jalrenor.mc.license.LicenseType getLicenseType(String licenseType) {
            return FederationFeatureLicenseTypeMapper.INSTANCE.map(LicenseType.valueOf(licenseType));
        }

    }
}
