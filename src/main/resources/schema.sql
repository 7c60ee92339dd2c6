-- The JPD inventory that FederalizableJpdRepositoryFacade reads. Flags are 0/1 integers and
-- license_valid_through is in epoch milliseconds.
CREATE TABLE IF NOT EXISTS mc_jpd (
    jpd_id   INTEGER PRIMARY KEY,
    jpd_name TEXT    NOT NULL,
    url      TEXT    NOT NULL,
    saas     INTEGER NOT NULL DEFAULT 0,
    legacy   INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS mc_token (
    jpd_base_url TEXT NOT NULL,
    service_type TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS mc_service (
    service_id   TEXT    PRIMARY KEY,
    jpd_id_ref   INTEGER NOT NULL,
    service_type TEXT    NOT NULL
);

CREATE TABLE IF NOT EXISTS mc_service_node (
    service_id_ref TEXT NOT NULL,
    node_state     TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS mc_custom_jpd_url (
    jpd_id_ref INTEGER NOT NULL,
    url        TEXT    NOT NULL
);

CREATE TABLE IF NOT EXISTS mc_jpd_license (
    jpd_ref               INTEGER NOT NULL,
    license_type          TEXT    NOT NULL,
    license_valid_through BIGINT  NOT NULL,
    license_to            TEXT,
    license_hash          TEXT,
    node_id               TEXT
);

CREATE TABLE IF NOT EXISTS mc_jpd_issue (
    jpd_id_ref    INTEGER NOT NULL,
    issue_type    TEXT    NOT NULL,
    issue_message TEXT
);
