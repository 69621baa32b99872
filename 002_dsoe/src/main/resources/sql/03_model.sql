-- Model tables of the management service (model schemas, model json paths, node type to special
-- index table links, special index cache version) and the intent index tables (level-1 index rows
-- per value type, the level-2 special index tables and their statistics twins).
-- Run at every start: every statement is idempotent. Columns are the snake_case names of the
-- *Po fields (ModelPo, ModelJsonPathPo, ModelSpecialIndexPo, IndexPO, ServiceSpecialIndexPo).
-- The special index tables get their F... columns at run time (ServiceSpecialIndexMapper.addField).

-- Model schema per service type, version and node type (ModelPo).
CREATE TABLE IF NOT EXISTS tbl_model (
    service_type varchar(255) NOT NULL,
    service_type_version varchar(64) NOT NULL,
    node_type varchar(255) NOT NULL,
    json_path_schema text,
    category varchar(255),
    special_index_table varchar(64),
    model_type integer NOT NULL DEFAULT 0,
    related_intent_index text,
    PRIMARY KEY (service_type, service_type_version, node_type)
);
CREATE INDEX IF NOT EXISTS idx_model_node_type ON tbl_model (node_type);

-- Indexed json paths of the models (ModelJsonPathPo); node_type is the root node type, null for
-- service (intent) level paths; unique_key is domain_rootNodeType_jsonPath.
CREATE TABLE IF NOT EXISTS tbl_model_json_path (
    json_path_id bytea PRIMARY KEY,
    unique_key varchar(2048) NOT NULL,
    node_type varchar(255),
    json_path varchar(2048) NOT NULL,
    index_type smallint NOT NULL DEFAULT 0,
    domain varchar(255),
    special_index_table varchar(64),
    special_index_field_name varchar(64),
    index_mode smallint NOT NULL DEFAULT 0,
    fast_statistics smallint NOT NULL DEFAULT 0
);
CREATE UNIQUE INDEX IF NOT EXISTS uk_model_json_path_unique_key ON tbl_model_json_path (unique_key);
CREATE INDEX IF NOT EXISTS idx_model_json_path_node_type ON tbl_model_json_path (node_type, json_path);

-- Root node type to its special index table (ModelSpecialIndexPo); the table may be null when the
-- node type has no special fields.
CREATE TABLE IF NOT EXISTS tbl_model_special_index (
    node_type varchar(255) PRIMARY KEY,
    special_index_table varchar(64)
);

-- Version of the special index metadata; a change makes every node drop its model caches.
CREATE TABLE IF NOT EXISTS tbl_special_index_cache_version (
    id smallint PRIMARY KEY,
    version bigint NOT NULL
);
INSERT INTO tbl_special_index_cache_version (id, version) VALUES (1, 1) ON CONFLICT (id) DO NOTHING;

-- Level-1 intent index rows (IndexPO), one table per value type (IndexType intent.* and
-- intent.uncommitted.*; ServiceFieldUtil names them). root_id is the service id.
CREATE TABLE IF NOT EXISTS tbl_service_index_int (
    root_id bytea NOT NULL,
    root_service_id bytea,
    json_path_id bytea NOT NULL,
    node_unique_id varchar(255),
    value integer,
    impl_state smallint NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_service_index_int_root ON tbl_service_index_int (root_id);
CREATE INDEX IF NOT EXISTS idx_service_index_int_root_service ON tbl_service_index_int (root_service_id);
CREATE INDEX IF NOT EXISTS idx_service_index_int_value ON tbl_service_index_int (json_path_id, value);

CREATE TABLE IF NOT EXISTS tbl_service_index_uuid (
    root_id bytea NOT NULL,
    root_service_id bytea,
    json_path_id bytea NOT NULL,
    node_unique_id varchar(255),
    value bytea,
    impl_state smallint NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_service_index_uuid_root ON tbl_service_index_uuid (root_id);
CREATE INDEX IF NOT EXISTS idx_service_index_uuid_root_service ON tbl_service_index_uuid (root_service_id);
CREATE INDEX IF NOT EXISTS idx_service_index_uuid_value ON tbl_service_index_uuid (json_path_id, value);

CREATE TABLE IF NOT EXISTS tbl_service_index_str_255 (
    root_id bytea NOT NULL,
    root_service_id bytea,
    json_path_id bytea NOT NULL,
    node_unique_id varchar(255),
    value varchar(255),
    impl_state smallint NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_service_index_str_root ON tbl_service_index_str_255 (root_id);
CREATE INDEX IF NOT EXISTS idx_service_index_str_root_service ON tbl_service_index_str_255 (root_service_id);
CREATE INDEX IF NOT EXISTS idx_service_index_str_value ON tbl_service_index_str_255 (json_path_id, value);
CREATE INDEX IF NOT EXISTS idx_service_index_str_upper ON tbl_service_index_str_255 (json_path_id, upper(value));

CREATE TABLE IF NOT EXISTS tbl_uncommitted_service_index_int (LIKE tbl_service_index_int INCLUDING DEFAULTS);
CREATE INDEX IF NOT EXISTS idx_uc_service_index_int_root ON tbl_uncommitted_service_index_int (root_id);
CREATE INDEX IF NOT EXISTS idx_uc_service_index_int_root_service ON tbl_uncommitted_service_index_int (root_service_id);
CREATE INDEX IF NOT EXISTS idx_uc_service_index_int_value ON tbl_uncommitted_service_index_int (json_path_id, value);

CREATE TABLE IF NOT EXISTS tbl_uncommitted_service_index_uuid (LIKE tbl_service_index_uuid INCLUDING DEFAULTS);
CREATE INDEX IF NOT EXISTS idx_uc_service_index_uuid_root ON tbl_uncommitted_service_index_uuid (root_id);
CREATE INDEX IF NOT EXISTS idx_uc_service_index_uuid_root_service ON tbl_uncommitted_service_index_uuid (root_service_id);
CREATE INDEX IF NOT EXISTS idx_uc_service_index_uuid_value ON tbl_uncommitted_service_index_uuid (json_path_id, value);

CREATE TABLE IF NOT EXISTS tbl_uncommitted_service_index_str_255 (LIKE tbl_service_index_str_255 INCLUDING DEFAULTS);
CREATE INDEX IF NOT EXISTS idx_uc_service_index_str_root ON tbl_uncommitted_service_index_str_255 (root_id);
CREATE INDEX IF NOT EXISTS idx_uc_service_index_str_root_service ON tbl_uncommitted_service_index_str_255 (root_service_id);
CREATE INDEX IF NOT EXISTS idx_uc_service_index_str_value ON tbl_uncommitted_service_index_str_255 (json_path_id, value);
CREATE INDEX IF NOT EXISTS idx_uc_service_index_str_upper ON tbl_uncommitted_service_index_str_255 (json_path_id, upper(value));

-- Level-2 intent special index: one row per service (ServiceSpecialIndexPo), plus one column per
-- special field of the intent models (SpecialIndexType special.index.intent[.uncommitted]).
CREATE TABLE IF NOT EXISTS tbl_service_special_index (
    root_id bytea PRIMARY KEY,
    impl_id bytea,
    name varchar(255),
    intent_provison_state smallint,
    provison_state smallint
);
CREATE INDEX IF NOT EXISTS idx_service_special_index_name ON tbl_service_special_index (name);

CREATE TABLE IF NOT EXISTS tbl_uncommitted_service_special_index (
    root_id bytea PRIMARY KEY,
    impl_id bytea,
    name varchar(255),
    intent_provison_state smallint,
    provison_state smallint
);
CREATE INDEX IF NOT EXISTS idx_uc_service_special_index_name ON tbl_uncommitted_service_special_index (name);

-- Statistics twins: only the provision state and the special fields flagged as statistics fields.
CREATE TABLE IF NOT EXISTS tbl_service_statistics_special_index (
    root_id bytea PRIMARY KEY,
    provison_state smallint
);
CREATE INDEX IF NOT EXISTS idx_service_stat_special_index_state ON tbl_service_statistics_special_index (provison_state);

CREATE TABLE IF NOT EXISTS tbl_uncommitted_service_statistics_special_index (
    root_id bytea PRIMARY KEY,
    provison_state smallint
);
CREATE INDEX IF NOT EXISTS idx_uc_service_stat_special_index_state ON tbl_uncommitted_service_statistics_special_index (provison_state);
