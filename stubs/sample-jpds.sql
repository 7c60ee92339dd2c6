-- Sample rows for the JPD stand-in (stubs/jpds.json): they register its JPDs in the service's
-- database. jpd1 to jpd4 qualify for federation; jpd5 (only an expired licence), jpd6 (a licence
-- that is not Enterprise+) and jpd7 (a duplicate-licence issue) must be left out.

INSERT INTO mc_jpd (jpd_id, jpd_name, url, saas, legacy) VALUES
    (1, 'jpd1', 'http://localhost:18081/jpd1/', 0, 0),
    (2, 'jpd2', 'http://localhost:18081/jpd2/', 0, 0),
    (3, 'jpd3', 'http://localhost:18081/jpd3/', 0, 0),
    (4, 'jpd4', 'http://localhost:18081/jpd4/', 0, 0),
    (5, 'jpd5', 'http://localhost:18081/jpd5/', 0, 0),
    (6, 'jpd6', 'http://localhost:18081/jpd6/', 0, 0),
    (7, 'jpd7', 'http://localhost:18081/jpd7/', 0, 0);

INSERT INTO mc_token (jpd_base_url, service_type) VALUES
    ('http://localhost:18081/jpd1/', 'ACCESS'),
    ('http://localhost:18081/jpd2/', 'ACCESS'),
    ('http://localhost:18081/jpd3/', 'ACCESS'),
    ('http://localhost:18081/jpd4/', 'ACCESS'),
    ('http://localhost:18081/jpd5/', 'ACCESS'),
    ('http://localhost:18081/jpd6/', 'ACCESS'),
    ('http://localhost:18081/jpd7/', 'ACCESS');

INSERT INTO mc_service (service_id, jpd_id_ref, service_type) VALUES
    ('access-jpd1', 1, 'ACCESS'),
    ('artifactory-jpd1', 1, 'ARTIFACTORY'),
    ('access-jpd2', 2, 'ACCESS'),
    ('artifactory-jpd2', 2, 'ARTIFACTORY'),
    ('access-jpd3', 3, 'ACCESS'),
    ('artifactory-jpd3', 3, 'ARTIFACTORY'),
    ('access-jpd4', 4, 'ACCESS'),
    ('artifactory-jpd4', 4, 'ARTIFACTORY'),
    ('access-jpd5', 5, 'ACCESS'),
    ('artifactory-jpd5', 5, 'ARTIFACTORY'),
    ('access-jpd6', 6, 'ACCESS'),
    ('artifactory-jpd6', 6, 'ARTIFACTORY'),
    ('access-jpd7', 7, 'ACCESS'),
    ('artifactory-jpd7', 7, 'ARTIFACTORY');

INSERT INTO mc_service_node (service_id_ref, node_state) VALUES
    ('access-jpd1', 'ONLINE'),
    ('access-jpd2', 'ONLINE'),
    ('access-jpd3', 'ONLINE'),
    ('access-jpd4', 'ONLINE'),
    ('access-jpd5', 'ONLINE'),
    ('access-jpd6', 'ONLINE'),
    ('access-jpd7', 'ONLINE');

INSERT INTO mc_custom_jpd_url (jpd_id_ref, url) VALUES
    (1, 'http://localhost:18081/jpd1/'),
    (2, 'http://localhost:18081/jpd2/'),
    (3, 'http://localhost:18081/jpd3/'),
    (4, 'http://localhost:18081/jpd4/'),
    (5, 'http://localhost:18081/jpd5/'),
    (6, 'http://localhost:18081/jpd6/'),
    (7, 'http://localhost:18081/jpd7/');

INSERT INTO mc_jpd_license (jpd_ref, license_type, license_valid_through, license_to, license_hash, node_id) VALUES
    (1, 'ENTERPRISE_PLUS', 4102444800000, 'Sample Corp', 'hash-jpd1', 'node-jpd1'),
    (2, 'ENTERPRISE_PLUS', 4102444800000, 'Sample Corp', 'hash-jpd2', 'node-jpd2'),
    (3, 'ENTERPRISE_PLUS', 4102444800000, 'Sample Corp', 'hash-jpd3', 'node-jpd3'),
    (4, 'ENTERPRISE_PLUS', 4102444800000, 'Sample Corp', 'hash-jpd4', 'node-jpd4'),
    (5, 'ENTERPRISE_PLUS', 946684800000, 'Sample Corp', 'hash-jpd5', 'node-jpd5'),
    (6, 'ENTERPRISE', 4102444800000, 'Sample Corp', 'hash-jpd6', 'node-jpd6'),
    (7, 'ENTERPRISE_PLUS', 4102444800000, 'Sample Corp', 'hash-jpd7', 'node-jpd7');

INSERT INTO mc_jpd_issue (jpd_id_ref, issue_type, issue_message) VALUES
    (7, 'LICENSE_DUPLICATE', 'License already in use by another JPD');
