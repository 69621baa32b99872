-- Management service schema, part 2: service implementations (impls), their fulfillment nodes and
-- indexes, design-time nodes, requests, service configurations, resource mappings, refer counts,
-- shared references and domain division. Run at start by jdbc:initialize-database, so every
-- statement is idempotent. Columns are named after the Po fields in snake_case, ids are bytea.

-- Service configuration entries (ConfigInfoPo), keyed by domain and name.
CREATE TABLE IF NOT EXISTS service_configurations (
    domain        VARCHAR(128) NOT NULL,
    name          VARCHAR(256) NOT NULL,
    value         TEXT,
    default_value TEXT,
    validator     TEXT,
    description   TEXT,
    create_time   BIGINT,
    update_time   BIGINT,
    PRIMARY KEY (domain, name)
);

-- Basic row of an impl (ImplBasicPo). node_save_mode: 0 total, 1 diff.
CREATE TABLE IF NOT EXISTS impl_basic (
    id               BYTEA NOT NULL PRIMARY KEY,
    service_id       BYTEA,
    root_service_id  BYTEA,
    drafting_impl    BYTEA,
    fulfillment_impl BYTEA,
    work_plan        BYTEA,
    inc_impl_id      BIGINT,
    node_save_mode   SMALLINT NOT NULL DEFAULT 0,
    package_version  TEXT
);
CREATE INDEX IF NOT EXISTS idx_impl_basic_service_id ON impl_basic (service_id);
CREATE INDEX IF NOT EXISTS idx_impl_basic_root_service_id ON impl_basic (root_service_id);

-- Fulfillment nodes of an impl (ImplNodePo). impl_state: 0 current, 1 history, 2 history without
-- index, 3 default (ImplStateEnum).
CREATE TABLE IF NOT EXISTS tbl_impl_fulfill_node (
    impl_id         BYTEA NOT NULL,
    service_id      BYTEA,
    root_service_id BYTEA,
    node_id         BYTEA NOT NULL,
    node_info       BYTEA,
    node_type       VARCHAR(255),
    node_unique_id  VARCHAR(255),
    min_inc_impl_id BIGINT,
    max_inc_impl_id BIGINT,
    update_time     BIGINT,
    impl_state      SMALLINT NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_impl_fulfill_node_impl_id ON tbl_impl_fulfill_node (impl_id, node_id);
CREATE INDEX IF NOT EXISTS idx_impl_fulfill_node_service_id ON tbl_impl_fulfill_node (service_id);
CREATE INDEX IF NOT EXISTS idx_impl_fulfill_node_unique_id ON tbl_impl_fulfill_node (node_unique_id);
CREATE INDEX IF NOT EXISTS idx_impl_fulfill_node_state ON tbl_impl_fulfill_node (impl_state);

-- Typed index rows of impl nodes (IndexPO), one table per IndexType impl.int / impl.str / impl.uuid.
CREATE TABLE IF NOT EXISTS tbl_impl_fulfill_node_index_int (
    root_id         BYTEA NOT NULL,
    root_service_id BYTEA,
    json_path_id    BYTEA NOT NULL,
    node_unique_id  VARCHAR(255),
    node_id         BYTEA,
    value           BIGINT,
    impl_state      SMALLINT NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_impl_index_int_root ON tbl_impl_fulfill_node_index_int (root_id);
CREATE INDEX IF NOT EXISTS idx_impl_index_int_root_srv ON tbl_impl_fulfill_node_index_int (root_service_id);
CREATE INDEX IF NOT EXISTS idx_impl_index_int_path ON tbl_impl_fulfill_node_index_int (json_path_id, value);
CREATE INDEX IF NOT EXISTS idx_impl_index_int_unique ON tbl_impl_fulfill_node_index_int (node_unique_id);

CREATE TABLE IF NOT EXISTS tbl_impl_fulfill_node_index_str_255 (
    root_id         BYTEA NOT NULL,
    root_service_id BYTEA,
    json_path_id    BYTEA NOT NULL,
    node_unique_id  VARCHAR(255),
    node_id         BYTEA,
    value           TEXT,
    impl_state      SMALLINT NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_impl_index_str_root ON tbl_impl_fulfill_node_index_str_255 (root_id);
CREATE INDEX IF NOT EXISTS idx_impl_index_str_root_srv ON tbl_impl_fulfill_node_index_str_255 (root_service_id);
CREATE INDEX IF NOT EXISTS idx_impl_index_str_path ON tbl_impl_fulfill_node_index_str_255 (json_path_id);
CREATE INDEX IF NOT EXISTS idx_impl_index_str_unique ON tbl_impl_fulfill_node_index_str_255 (node_unique_id);

CREATE TABLE IF NOT EXISTS tbl_impl_fulfill_node_index_uuid (
    root_id         BYTEA NOT NULL,
    root_service_id BYTEA,
    json_path_id    BYTEA NOT NULL,
    node_unique_id  VARCHAR(255),
    node_id         BYTEA,
    value           BYTEA,
    impl_state      SMALLINT NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_impl_index_uuid_root ON tbl_impl_fulfill_node_index_uuid (root_id);
CREATE INDEX IF NOT EXISTS idx_impl_index_uuid_root_srv ON tbl_impl_fulfill_node_index_uuid (root_service_id);
CREATE INDEX IF NOT EXISTS idx_impl_index_uuid_path ON tbl_impl_fulfill_node_index_uuid (json_path_id, value);
CREATE INDEX IF NOT EXISTS idx_impl_index_uuid_unique ON tbl_impl_fulfill_node_index_uuid (node_unique_id);

-- Which intent fields (json_path of the intent) feed which special index table column
-- (ImplIntentSpecialIndexPo).
CREATE TABLE IF NOT EXISTS impl_intent_special_index (
    special_index_table     VARCHAR(255) NOT NULL,
    intent_index_field_name VARCHAR(255) NOT NULL,
    json_path               TEXT,
    PRIMARY KEY (special_index_table, intent_index_field_name)
);

-- The per-node-type special index tables are created at run time by ImplSpecialIndexMapper
-- (createBaseTable / create / addField); their columns are rootId, serviceId, rootServiceId,
-- nodeUniqueId, nodeId, updateTime, implState plus one column per special index field.

-- Design-time nodes (ImplNodePo without state).
CREATE TABLE IF NOT EXISTS designed_node (
    impl_id         BYTEA,
    service_id      BYTEA,
    root_service_id BYTEA,
    node_id         BYTEA NOT NULL,
    node_info       BYTEA,
    node_type       VARCHAR(255),
    node_unique_id  VARCHAR(255),
    min_inc_impl_id BIGINT,
    max_inc_impl_id BIGINT,
    update_time     BIGINT
);
CREATE INDEX IF NOT EXISTS idx_designed_node_root_srv ON designed_node (root_service_id);
CREATE INDEX IF NOT EXISTS idx_designed_node_service_id ON designed_node (service_id);
CREATE INDEX IF NOT EXISTS idx_designed_node_unique_id ON designed_node (node_unique_id);

-- Typed index rows of design-time nodes (IndexPO), one table per impl index type.
CREATE TABLE IF NOT EXISTS tbl_impl_designed_node_index_int (
    root_id         BYTEA NOT NULL,
    root_service_id BYTEA,
    json_path_id    BYTEA NOT NULL,
    node_unique_id  VARCHAR(255),
    node_id         BYTEA,
    value           BIGINT,
    impl_state      SMALLINT NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_designed_node_index_int_root_srv ON tbl_impl_designed_node_index_int (root_service_id);
CREATE INDEX IF NOT EXISTS idx_designed_node_index_int_path ON tbl_impl_designed_node_index_int (json_path_id, value);

CREATE TABLE IF NOT EXISTS tbl_impl_designed_node_index_str_255 (
    root_id         BYTEA NOT NULL,
    root_service_id BYTEA,
    json_path_id    BYTEA NOT NULL,
    node_unique_id  VARCHAR(255),
    node_id         BYTEA,
    value           TEXT,
    impl_state      SMALLINT NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_designed_node_index_str_root_srv ON tbl_impl_designed_node_index_str_255 (root_service_id);
CREATE INDEX IF NOT EXISTS idx_designed_node_index_str_path ON tbl_impl_designed_node_index_str_255 (json_path_id);

CREATE TABLE IF NOT EXISTS tbl_impl_designed_node_index_uuid (
    root_id         BYTEA NOT NULL,
    root_service_id BYTEA,
    json_path_id    BYTEA NOT NULL,
    node_unique_id  VARCHAR(255),
    node_id         BYTEA,
    value           BYTEA,
    impl_state      SMALLINT NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_designed_node_index_uuid_root_srv ON tbl_impl_designed_node_index_uuid (root_service_id);
CREATE INDEX IF NOT EXISTS idx_designed_node_index_uuid_path ON tbl_impl_designed_node_index_uuid (json_path_id, value);

-- Requests and their progress (RequestInfoPo).
CREATE TABLE IF NOT EXISTS request_info (
    id                    BYTEA NOT NULL PRIMARY KEY,
    parent_id             BYTEA,
    service_id            BYTEA,
    root_service_id       BYTEA,
    action_type           SMALLINT NOT NULL DEFAULT 1,
    intent_provison_state SMALLINT NOT NULL DEFAULT 1,
    req_start_time        BIGINT,
    req_fini_time         BIGINT,
    req_timeout           INTEGER,
    auto_rollback         SMALLINT NOT NULL DEFAULT 0,
    force_rollback        SMALLINT NOT NULL DEFAULT 0,
    delete_to_recycle_bin SMALLINT NOT NULL DEFAULT 0,
    version_upgrade_mode  SMALLINT NOT NULL DEFAULT 0,
    req_comment           TEXT,
    req_uri               TEXT,
    finished              SMALLINT NOT NULL DEFAULT 1,
    progress              SMALLINT NOT NULL DEFAULT 0,
    progress_info         TEXT,
    result_http_code      INTEGER NOT NULL DEFAULT 0,
    error_info            TEXT
);
CREATE INDEX IF NOT EXISTS idx_request_info_parent_id ON request_info (parent_id);
CREATE INDEX IF NOT EXISTS idx_request_info_service_id ON request_info (service_id);
CREATE INDEX IF NOT EXISTS idx_request_info_finished ON request_info (finished);

-- Bodies of a request (RequestInfoExPo), same id as request_info.
CREATE TABLE IF NOT EXISTS request_info_ex (
    id                     BYTEA NOT NULL PRIMARY KEY,
    root_service_id        BYTEA,
    req_body               BYTEA,
    rsp_body               BYTEA,
    drafting_body          BYTEA,
    customized_param       BYTEA,
    changed_member_service TEXT,
    req_header             BYTEA,
    member_requests        TEXT
);

-- Resource mappings (ResourceMappingPo). mapping_type is the DAO's type ("intent" / "impl"),
-- commit_type the CommitType name ("committed" / "uncommitted"). root_id is the service id for
-- intent mappings and the impl id for impl mappings. id orders the rows for batch refreshes.
CREATE TABLE IF NOT EXISTS resource_mapping (
    id                BIGSERIAL PRIMARY KEY,
    mapping_type      VARCHAR(16) NOT NULL,
    commit_type       VARCHAR(16) NOT NULL,
    root_id           BYTEA NOT NULL,
    parent_service_id BYTEA,
    root_service_id   BYTEA,
    resource_type     VARCHAR(255),
    resource_id       VARCHAR(255),
    controlled        SMALLINT NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS idx_resource_mapping_root ON resource_mapping (root_id, mapping_type, commit_type);
CREATE INDEX IF NOT EXISTS idx_resource_mapping_root_srv ON resource_mapping (root_service_id);
CREATE INDEX IF NOT EXISTS idx_resource_mapping_res ON resource_mapping (resource_id, resource_type);

-- Reference counts of box entries: resource id, entry alias and entry primary key.
CREATE TABLE IF NOT EXISTS hw_tm_refer_count (
    uuid        BYTEA NOT NULL,
    nickname    VARCHAR(255) NOT NULL,
    primary_key VARCHAR(1024) NOT NULL,
    ref_count   BIGINT NOT NULL DEFAULT 0,
    PRIMARY KEY (uuid, nickname, primary_key)
);

-- Shared references (SharedReferencePo) and their operation state (SharedReferenceOperPo).
CREATE TABLE IF NOT EXISTS shared_reference (
    uuid         BYTEA NOT NULL PRIMARY KEY,
    target_type  VARCHAR(36) NOT NULL,
    target_id    BYTEA,
    patch_target TEXT,
    undo_patch   TEXT,
    request_id   BYTEA
);
CREATE INDEX IF NOT EXISTS idx_shared_reference_target ON shared_reference (target_type, target_id);

CREATE TABLE IF NOT EXISTS shared_reference_oper (
    uuid         BYTEA NOT NULL PRIMARY KEY,
    curr_oper    INTEGER NOT NULL DEFAULT 0,
    next_oper    INTEGER NOT NULL DEFAULT 0,
    stamp        BIGINT NOT NULL DEFAULT 0,
    patch_target TEXT,
    undo_patch   TEXT
);

-- Domain division: which resources (NE ids) belong to which user group.
CREATE TABLE IF NOT EXISTS domain_division (
    group_id VARCHAR(255) NOT NULL,
    res_id   VARCHAR(255) NOT NULL,
    PRIMARY KEY (group_id, res_id)
);
CREATE INDEX IF NOT EXISTS idx_domain_division_res ON domain_division (res_id);
