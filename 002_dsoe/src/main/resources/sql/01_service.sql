-- Service instance tables of the management service: committed / uncommitted service rows, member
-- services, history, their vertices and upgrade info, the fast-statistics rows, node relations and
-- the service groups. Runs at every start, so every statement is idempotent.
-- Columns are the snake_case names of the *Po fields (ServiceInfoPo, ServiceVertexPo,
-- ServiceUpgradeInfoPo, NodeRelationPo), ids are bytea. Each committed table has an uncommitted
-- twin named tbl_uncommitted_* (CommitType committed / uncommitted, see FieldTypeConstant).
-- The recycle bin is no table of its own: it is the committed services in state Terminated (13).

CREATE TABLE IF NOT EXISTS tbl_service (
    id bytea NOT NULL,
    root_service_id bytea,
    name varchar(255),
    service_type varchar(255),
    node_type varchar(255),
    service_type_version varchar(64),
    intent_provison_state smallint NOT NULL DEFAULT 1,
    provison_state smallint NOT NULL DEFAULT 4,
    consistent_state smallint NOT NULL DEFAULT 0,
    pending_state smallint NOT NULL DEFAULT 0,
    create_time bigint,
    update_time bigint,
    creator varchar(255),
    modifier varchar(255),
    uncommit_time bigint,
    request_id bytea,
    impl_id bytea,
    category varchar(255),
    parent_service_id bytea,
    role_name varchar(255),
    primary_key varchar(255),
    refer_count bigint,
    PRIMARY KEY (id)
);
CREATE INDEX IF NOT EXISTS idx_service_name ON tbl_service (name);
CREATE INDEX IF NOT EXISTS idx_service_request_id ON tbl_service (request_id);
CREATE INDEX IF NOT EXISTS idx_service_impl_id ON tbl_service (impl_id);
CREATE INDEX IF NOT EXISTS idx_service_type_version ON tbl_service (service_type, service_type_version);

CREATE TABLE IF NOT EXISTS tbl_uncommitted_service (
    id bytea NOT NULL,
    root_service_id bytea,
    name varchar(255),
    service_type varchar(255),
    node_type varchar(255),
    service_type_version varchar(64),
    intent_provison_state smallint NOT NULL DEFAULT 1,
    provison_state smallint NOT NULL DEFAULT 4,
    consistent_state smallint NOT NULL DEFAULT 0,
    pending_state smallint NOT NULL DEFAULT 0,
    create_time bigint,
    update_time bigint,
    creator varchar(255),
    modifier varchar(255),
    uncommit_time bigint,
    request_id bytea,
    impl_id bytea,
    category varchar(255),
    parent_service_id bytea,
    role_name varchar(255),
    primary_key varchar(255),
    refer_count bigint,
    PRIMARY KEY (id)
);
CREATE INDEX IF NOT EXISTS idx_uncommitted_service_name ON tbl_uncommitted_service (name);
CREATE INDEX IF NOT EXISTS idx_uncommitted_service_request_id ON tbl_uncommitted_service (request_id);
CREATE INDEX IF NOT EXISTS idx_uncommitted_service_impl_id ON tbl_uncommitted_service (impl_id);
CREATE INDEX IF NOT EXISTS idx_uncommitted_service_type_version ON tbl_uncommitted_service (service_type, service_type_version);

CREATE TABLE IF NOT EXISTS tbl_member_service (
    id bytea NOT NULL,
    root_service_id bytea,
    name varchar(255),
    service_type varchar(255),
    node_type varchar(255),
    service_type_version varchar(64),
    intent_provison_state smallint NOT NULL DEFAULT 1,
    provison_state smallint NOT NULL DEFAULT 4,
    consistent_state smallint NOT NULL DEFAULT 0,
    pending_state smallint NOT NULL DEFAULT 0,
    create_time bigint,
    update_time bigint,
    creator varchar(255),
    modifier varchar(255),
    uncommit_time bigint,
    request_id bytea,
    impl_id bytea,
    category varchar(255),
    parent_service_id bytea,
    role_name varchar(255),
    primary_key varchar(255),
    refer_count bigint,
    PRIMARY KEY (id)
);
CREATE INDEX IF NOT EXISTS idx_member_service_name ON tbl_member_service (name);
CREATE INDEX IF NOT EXISTS idx_member_service_request_id ON tbl_member_service (request_id);
CREATE INDEX IF NOT EXISTS idx_member_service_impl_id ON tbl_member_service (impl_id);
CREATE INDEX IF NOT EXISTS idx_member_service_type_version ON tbl_member_service (service_type, service_type_version);
CREATE INDEX IF NOT EXISTS idx_member_service_root_service_id ON tbl_member_service (root_service_id);
CREATE INDEX IF NOT EXISTS idx_member_service_parent_service_id ON tbl_member_service (parent_service_id);

CREATE TABLE IF NOT EXISTS tbl_uncommitted_member_service (
    id bytea NOT NULL,
    root_service_id bytea,
    name varchar(255),
    service_type varchar(255),
    node_type varchar(255),
    service_type_version varchar(64),
    intent_provison_state smallint NOT NULL DEFAULT 1,
    provison_state smallint NOT NULL DEFAULT 4,
    consistent_state smallint NOT NULL DEFAULT 0,
    pending_state smallint NOT NULL DEFAULT 0,
    create_time bigint,
    update_time bigint,
    creator varchar(255),
    modifier varchar(255),
    uncommit_time bigint,
    request_id bytea,
    impl_id bytea,
    category varchar(255),
    parent_service_id bytea,
    role_name varchar(255),
    primary_key varchar(255),
    refer_count bigint,
    PRIMARY KEY (id)
);
CREATE INDEX IF NOT EXISTS idx_uncommitted_member_service_name ON tbl_uncommitted_member_service (name);
CREATE INDEX IF NOT EXISTS idx_uncommitted_member_service_request_id ON tbl_uncommitted_member_service (request_id);
CREATE INDEX IF NOT EXISTS idx_uncommitted_member_service_impl_id ON tbl_uncommitted_member_service (impl_id);
CREATE INDEX IF NOT EXISTS idx_uncommitted_member_service_type_version ON tbl_uncommitted_member_service (service_type, service_type_version);
CREATE INDEX IF NOT EXISTS idx_uncommitted_member_service_root_service_id ON tbl_uncommitted_member_service (root_service_id);
CREATE INDEX IF NOT EXISTS idx_uncommitted_member_service_parent_service_id ON tbl_uncommitted_member_service (parent_service_id);

-- History of committed services: one row per service and request (request_id is the history key).
CREATE TABLE IF NOT EXISTS tbl_history_service (
    id bytea NOT NULL,
    root_service_id bytea,
    name varchar(255),
    service_type varchar(255),
    node_type varchar(255),
    service_type_version varchar(64),
    intent_provison_state smallint NOT NULL DEFAULT 1,
    provison_state smallint NOT NULL DEFAULT 4,
    consistent_state smallint NOT NULL DEFAULT 0,
    pending_state smallint NOT NULL DEFAULT 0,
    create_time bigint,
    update_time bigint,
    creator varchar(255),
    modifier varchar(255),
    uncommit_time bigint,
    request_id bytea,
    impl_id bytea,
    category varchar(255),
    parent_service_id bytea,
    role_name varchar(255),
    primary_key varchar(255),
    refer_count bigint,
    PRIMARY KEY (id, request_id)
);
CREATE INDEX IF NOT EXISTS idx_history_service_request_id ON tbl_history_service (request_id);
CREATE INDEX IF NOT EXISTS idx_history_service_update_time ON tbl_history_service (update_time);

-- Fast-statistics rows of the (non-member) services, kept beside tbl_service / tbl_uncommitted_service.
CREATE TABLE IF NOT EXISTS tbl_service_fast_statistics (
    id bytea NOT NULL,
    name varchar(255),
    service_type varchar(255),
    node_type varchar(255),
    service_type_version varchar(64),
    intent_provison_state smallint NOT NULL DEFAULT 1,
    provison_state smallint NOT NULL DEFAULT 4,
    consistent_state smallint NOT NULL DEFAULT 0,
    pending_state smallint NOT NULL DEFAULT 0,
    create_time bigint,
    update_time bigint,
    creator varchar(255),
    modifier varchar(255),
    request_id bytea,
    impl_id bytea,
    category varchar(255),
    PRIMARY KEY (id)
);
CREATE INDEX IF NOT EXISTS idx_service_fast_statistics_type_state ON tbl_service_fast_statistics (service_type, provison_state);
CREATE INDEX IF NOT EXISTS idx_service_fast_statistics_create_time ON tbl_service_fast_statistics (create_time);

CREATE TABLE IF NOT EXISTS tbl_uncommitted_service_fast_statistics (
    id bytea NOT NULL,
    name varchar(255),
    service_type varchar(255),
    node_type varchar(255),
    service_type_version varchar(64),
    intent_provison_state smallint NOT NULL DEFAULT 1,
    provison_state smallint NOT NULL DEFAULT 4,
    consistent_state smallint NOT NULL DEFAULT 0,
    pending_state smallint NOT NULL DEFAULT 0,
    create_time bigint,
    update_time bigint,
    creator varchar(255),
    modifier varchar(255),
    request_id bytea,
    impl_id bytea,
    category varchar(255),
    PRIMARY KEY (id)
);
CREATE INDEX IF NOT EXISTS idx_uncommitted_service_fast_statistics_type_state ON tbl_uncommitted_service_fast_statistics (service_type, provison_state);
CREATE INDEX IF NOT EXISTS idx_uncommitted_service_fast_statistics_create_time ON tbl_uncommitted_service_fast_statistics (create_time);

-- Vertices of the service instances (ServiceVertexPo): root_id is the service id, or the request id
-- for history.
CREATE TABLE IF NOT EXISTS tbl_service_vertex (
    root_id bytea NOT NULL,
    impl_id bytea,
    json_path_id bytea NOT NULL,
    value_type smallint NOT NULL DEFAULT 0,
    properties bytea
);
CREATE INDEX IF NOT EXISTS idx_service_vertex_root ON tbl_service_vertex (root_id, json_path_id);

CREATE TABLE IF NOT EXISTS tbl_uncommitted_service_vertex (
    root_id bytea NOT NULL,
    impl_id bytea,
    json_path_id bytea NOT NULL,
    value_type smallint NOT NULL DEFAULT 0,
    properties bytea
);
CREATE INDEX IF NOT EXISTS idx_uncommitted_service_vertex_root ON tbl_uncommitted_service_vertex (root_id, json_path_id);

CREATE TABLE IF NOT EXISTS tbl_history_service_vertex (
    root_id bytea NOT NULL,
    impl_id bytea,
    json_path_id bytea NOT NULL,
    value_type smallint NOT NULL DEFAULT 0,
    properties bytea
);
CREATE INDEX IF NOT EXISTS idx_history_service_vertex_root ON tbl_history_service_vertex (root_id, json_path_id);

-- Upgrade info (ServiceUpgradeInfoPo), one table per ServiceInfoType: root, member, history.
CREATE TABLE IF NOT EXISTS tbl_service_upgrade_info (
    id varchar(64) NOT NULL,
    impl_id varchar(64) NOT NULL,
    mode smallint NOT NULL,
    upgrade_data bytea,
    upgrade_command text,
    node_upgrade_command text,
    PRIMARY KEY (id, impl_id, mode)
);
CREATE INDEX IF NOT EXISTS idx_service_upgrade_info_impl_id ON tbl_service_upgrade_info (impl_id);

CREATE TABLE IF NOT EXISTS tbl_member_service_upgrade_info (
    id varchar(64) NOT NULL,
    impl_id varchar(64) NOT NULL,
    mode smallint NOT NULL,
    upgrade_data bytea,
    upgrade_command text,
    node_upgrade_command text,
    PRIMARY KEY (id, impl_id, mode)
);
CREATE INDEX IF NOT EXISTS idx_member_service_upgrade_info_impl_id ON tbl_member_service_upgrade_info (impl_id);

CREATE TABLE IF NOT EXISTS tbl_history_service_upgrade_info (
    id varchar(64) NOT NULL,
    impl_id varchar(64) NOT NULL,
    mode smallint NOT NULL,
    upgrade_data bytea,
    upgrade_command text,
    node_upgrade_command text,
    PRIMARY KEY (id, impl_id, mode)
);
CREATE INDEX IF NOT EXISTS idx_history_service_upgrade_info_impl_id ON tbl_history_service_upgrade_info (impl_id);

-- Bindings of reported resource nodes to service nodes (NodeRelationPo).
CREATE TABLE IF NOT EXISTS tbl_node_relation (
    modelid varchar(64) NOT NULL,
    node_id bytea,
    service_id varchar(64),
    root_service_id varchar(64),
    impl_id bytea,
    res_node_key varchar(1024),
    res_node_id varchar(1024),
    PRIMARY KEY (modelid)
);
CREATE INDEX IF NOT EXISTS idx_node_relation_res_node_key ON tbl_node_relation (res_node_key);
CREATE INDEX IF NOT EXISTS idx_node_relation_impl_id ON tbl_node_relation (impl_id);
CREATE INDEX IF NOT EXISTS idx_node_relation_root_service_id ON tbl_node_relation (root_service_id);

-- Service groups: which committed service belongs to which resource group, derived from its intent
-- resource mappings (resource_mapping) and the resource groups (domain_division), tagged with the
-- inventory group version of the refresh that wrote the row.
CREATE TABLE IF NOT EXISTS tbl_service_group (
    service_id bytea NOT NULL,
    group_id varchar(255) NOT NULL,
    version bigint NOT NULL,
    PRIMARY KEY (service_id, group_id)
);
CREATE INDEX IF NOT EXISTS idx_service_group_group_id ON tbl_service_group (group_id);
CREATE INDEX IF NOT EXISTS idx_service_group_version ON tbl_service_group (version);

-- Queue of service ids whose groups wait for a refresh.
CREATE TABLE IF NOT EXISTS tbl_service_group_waiting (
    id bigserial PRIMARY KEY,
    service_id bytea NOT NULL
);

-- The two version counters of the service groups: inv_group_version and last_all_refresh_version.
CREATE TABLE IF NOT EXISTS tbl_service_group_version (
    version_name varchar(64) PRIMARY KEY,
    version bigint NOT NULL
);
