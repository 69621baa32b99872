-- Closed-loop (ECA) tables of part 012: dynamic rules with their per-service-type latest change
-- time, closed-loop records with their matched rules, and the events with their index rows.
-- Run at every start, so each statement is idempotent.

-- Dynamic DRL rules of a service type (rule package name without version).
CREATE TABLE IF NOT EXISTS tbl_closedloop_rule (
    id           bigserial PRIMARY KEY,
    service_type varchar   NOT NULL,
    version      varchar,
    rule_name    varchar,
    content      text,
    create_time  bigint
);
CREATE INDEX IF NOT EXISTS idx_closedloop_rule_type_time ON tbl_closedloop_rule (service_type, create_time);

-- Latest time the dynamic rules of a service type changed.
CREATE TABLE IF NOT EXISTS tbl_closedloop_rule_global_time (
    service_type varchar PRIMARY KEY,
    latest_time  bigint
);

-- Reported events; the details are the event's JSON text.
CREATE TABLE IF NOT EXISTS tbl_closedloop_event (
    id                varchar PRIMARY KEY,
    native_id         varchar,
    owner_id          varchar,
    event_type        varchar,
    event_level       varchar,
    affect_service_id varchar,
    service_type      varchar,
    occur_time        bigint,
    clear_time        bigint,
    resource_id       varchar,
    resource_name     varchar,
    event_details     text
);
CREATE INDEX IF NOT EXISTS idx_closedloop_event_native_id ON tbl_closedloop_event (native_id);
CREATE INDEX IF NOT EXISTS idx_closedloop_event_occur_time ON tbl_closedloop_event (occur_time);

-- Values found in an event's details under an index definition (json_path).
CREATE TABLE IF NOT EXISTS tbl_closedloop_event_index (
    event_id  varchar NOT NULL,
    json_path varchar NOT NULL,
    value     text
);
CREATE INDEX IF NOT EXISTS idx_closedloop_event_index_event ON tbl_closedloop_event_index (event_id);
CREATE INDEX IF NOT EXISTS idx_closedloop_event_index_path ON tbl_closedloop_event_index (json_path, value);

-- Closed-loop records, one per handled event; enum fields are stored as their byte codes.
CREATE TABLE IF NOT EXISTS tbl_closedloop_record (
    id                 bytea PRIMARY KEY,
    event_id           varchar,
    affect_service_id  varchar,
    service_type       varchar,
    affect_description text,
    closed_loop_type   smallint,
    closed_loop_state  smallint,
    action_type        smallint,
    action_options     text,
    action_selected    varchar,
    action_start_time  bigint,
    action_fini_time   bigint,
    action_operator    varchar,
    action_result      text,
    rule_name          varchar,
    operation_records  text,
    pkg                varchar
);
CREATE INDEX IF NOT EXISTS idx_closedloop_record_event ON tbl_closedloop_record (event_id);
CREATE INDEX IF NOT EXISTS idx_closedloop_record_state ON tbl_closedloop_record (closed_loop_state);

-- Rules matched by a record, each with its own action choice.
CREATE TABLE IF NOT EXISTS tbl_closedloop_record_rule (
    id                bigserial PRIMARY KEY,
    record_id         bytea NOT NULL,
    rule_name         varchar,
    rule_auto_mode    smallint,
    action_type       smallint,
    action_selected   varchar,
    action_start_time bigint,
    action_fini_time  bigint,
    action_operator   varchar,
    action_result     text,
    action_options    text
);
CREATE INDEX IF NOT EXISTS idx_closedloop_record_rule_record ON tbl_closedloop_record_rule (record_id, rule_name);
