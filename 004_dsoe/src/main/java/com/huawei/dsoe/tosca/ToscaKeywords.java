package com.huawei.dsoe.tosca;

/**
 * 该类定义了 TOSCA 里面多个部分公用的常量字符串。
 */
public final class ToscaKeywords {

    /**
     * These values are compared with YAML keys as they are written, so changing one changes which
     * files are accepted. ServicePkgLoader uses string literals for the data_types, node_types,
     * topology_templates, event_templates and alarm_templates sections, so those literals and the
     * matching constants here must change together. TARGET, FILTER, INPUTS, ACTIVITIES, ON_SUCCESS
     * and ON_FAILURE make up the step keys that StepTemplateParser accepts.
     */
    private ToscaKeywords() {
        // just constant, no instance
    }

    /**
     * 字符串 action
     */
    public static final String ACTION = "action";

    /**
     * 字符串 activities
     */
    public static final String ACTIVITIES = "activities";

    /**
     * 字符串 attributes
     */
    public static final String ATTRIBUTES = "attributes";

    /**
     * 字符串 allow_additional
     */
    public static final String ALLOW_ADDITIONAL = "allow_additional";

    /**
     * 字符串 auto_convert
     */
    public static final String AUTO_CONVERT = "auto_convert";

    /**
     * 字符串 capabilities
     */
    public static final String CAPABILITIES = "capabilities";

    /**
     * 字符串 capability
     */
    public static final String CAPABILITY = "capability";

    /**
     * 字符串 capability_mapping
     */
    public static final String CAPABILITY_MAPPING = "capability_mapping";

    /**
     * 字符串 capability_types
     */
    public static final String CAPABILITY_TYPES = "capability_types";

    /**
     * 字符串 case
     */
    public static final String CASE = "case";

    /**
     * 字符串 condition
     */
    public static final String CONDITION = "condition";

    /**
     * 字符串 constraints
     */
    public static final String CONSTRAINTS = "constraints";

    /**
     * 字符串 csar
     */
    public static final String CSAR = "csar";

    /**
     * 字符串 data_provider
     */
    public static final String DATA_PROVIDER = "data_provider";

    /**
     * 字符串 data_provider_backup
     */
    public static final String DATA_PROVIDER_BACKUP = "data_provider_backup";

    /**
     * 字符串 data_types
     */
    public static final String DATA_TYPES = "data_types";

    /**
     * 字符串 default
     */
    public static final String DEFAULT = "default";

    /**
     * 字符串 deletion_policy
     */
    public static final String DELETION_POLICY = "deletion_policy";

    /**
     * 字符串 derived_from
     */
    public static final String DERIVED_FROM = "derived_from";

    /**
     * 字符串 description
     */
    public static final String DESCRIPTION = "description";

    /**
     * 字符串 entry_schema
     */
    public static final String ENTRY_SCHEMA = "entry_schema";

    /**
     * 字符串 equal
     */
    public static final String EQUAL = "equal";

    /**
     * 字符串 file
     */
    public static final String FILE = "file";

    /**
     * 字符串 filter
     */
    public static final String FILTER = "filter";

    /**
     * 字符串 for_each
     */
    public static final String FOR_EACH = "for_each";

    /**
     * 字符串 fulfill_ignore
     */
    public static final String FULFILL_IGNORE = "fulfill_ignore";

    /**
     * 字符串 greater_or_equal
     */
    public static final String GREATER_OR_EQUAL = "greater_or_equal";

    /**
     * 字符串 greater_than
     */
    public static final String GREATER_THAN = "greater_than";

    /**
     * 字符串 implements
     */
    public static final String IMPLEMENTS = "implements";

    /**
     * 字符串 imports
     */
    public static final String IMPORTS = "imports";

    /**
     * 字符串 inputs
     */
    public static final String INPUTS = "inputs";

    /**
     * 字符串 instance_policy
     */
    public static final String INSTANCE_POLICY = "instance_policy";

    /**
     * 字符串 interfaces
     */
    public static final String INTERFACES = "interfaces";

    /**
     * 字符串 in_range
     */
    public static final String IN_RANGE = "in_range";

    /**
     * 字符串 key
     */
    public static final String KEY = "key";

    /**
     * 字符串 length
     */
    public static final String LENGTH = "length";

    /**
     * 字符串 less_or_equal
     */
    public static final String LESS_OR_EQUAL = "less_or_equal";

    /**
     * 字符串 less_than
     */
    public static final String LESS_THAN = "less_than";

    /**
     * 字符串 mappings
     */
    public static final String MAPPINGS = "mappings";

    /**
     * 字符串 metadata
     */
    public static final String METADATA = "metadata";

    /**
     * 字符串 max_length
     */
    public static final String MAX_LENGTH = "max_length";

    /**
     * 字符串 min_length
     */
    public static final String MIN_LENGTH = "min_length";

    /**
     * 字符串 name
     */
    public static final String NAME = "name";

    /**
     * 字符串 node
     */
    public static final String NODE = "node";

    /**
     * 字符串 node_filter
     */
    public static final String NODE_FILTER = "node_filter";

    /**
     * 字符串 node_templates
     */
    public static final String NODE_TEMPLATES = "node_templates";

    /**
     * 字符串 node_types
     */
    public static final String NODE_TYPES = "node_types";

    /**
     * 字符串 occurrences
     */
    public static final String OCCURRENCES = "occurrences";

    /**
     * 字符串 on_failure
     */
    public static final String ON_FAILURE = "on_failure";

    /**
     * 字符串 on_success
     */
    public static final String ON_SUCCESS = "on_success";

    /**
     * 字符串 outputs
     */
    public static final String OUTPUTS = "outputs";

    /**
     * 字符串 path
     */
    public static final String PATH = "path";

    /**
     * 字符串 pattern
     */
    public static final String PATTERN = "pattern";

    /**
     * 字符串 policies
     */
    public static final String POLICIES = "policies";

    /**
     * 字符串 preconditions
     */
    public static final String PRECONDITIONS = "preconditions";

    /**
     * 字符串 primary_key
     */
    public static final String PRIMARY_KEY = "primary_key";

    /**
     * 字符串 privacy_protection
     */
    public static final String PRIVACY_PROTECTION = "privacy_protection";

    /**
     * 字符串 properties
     */
    public static final String PROPERTIES = "properties";

    /**
     * 字符串 quantity
     */
    public static final String QUANTITY = "quantity";

    /**
     * 字符串 relationship
     */
    public static final String RELATIONSHIP = "relationship";

    /**
     * 字符串 relationship_types
     */
    public static final String RELATIONSHIP_TYPES = "relationship_types";

    /**
     * 字符串 repository
     */
    public static final String REPOSITORY = "repository";

    /**
     * 字符串 required
     */
    public static final String REQUIRED = "required";

    /**
     * 字符串 requirement_types
     */
    public static final String REQUIREMENT_TYPES = "requirement_types";

    /**
     * 字符串 requirements
     */
    public static final String REQUIREMENTS = "requirements";

    /**
     * 字符串 resource_mapping
     */
    public static final String RESOURCE_MAPPING = "resource_mapping";

    /**
     * 字符串 resource_type
     */
    public static final String RESOURCE_TYPE = "resource_type";

    /**
     * 字符串 resource_version
     */
    public static final String RESOURCE_VERSION = "resource_version";

    /**
     * 字符串 resource_package
     */
    public static final String RESOURCE_PACKAGE = "resource_package";

    /**
     * 字符串 route_pattern
     */
    public static final String ROUTE_PATTERN = "route_pattern";

    /**
     * 字符串 route_result
     */
    public static final String ROUTE_RESULT = "route_result";

    /**
     * 字符串 schema
     */
    public static final String SCHEMA = "schema";

    /**
     * 字符串 steps
     */
    public static final String STEPS = "steps";

    /**
     * 字符串 switch
     */
    public static final String SWITCH = "switch";

    /**
     * 字符串 target
     */
    public static final String TARGET = "target";

    /**
     * 字符串 targets
     */
    public static final String TARGETS = "targets";

    /**
     * 字符串 topology_templates
     */
    public static final String TOPOLOGY_TEMPLATES = "topology_templates";

    /**
     * 字符串 event_templates
     */
    public static final String EVENT_TEMPLATES = "event_templates";

    /**
     * 字符串 alarm_templates
     */
    public static final String ALARM_TEMPLATES = "alarm_templates";

    /**
     * 字符串 triggers
     */
    public static final String TRIGGERS = "triggers";

    /**
     * 字符串 type
     */
    public static final String TYPE = "type";

    /**
     * 字符串 UNBOUNDED
     */
    public static final String UNBOUNDED = "UNBOUNDED";
    
    /**
     * 字符串 valid_source_types
     */
    public static final String VALID_SOURCE_TYPES = "valid_source_types";

    /**
     * 字符串 valid_target_types
     */
    public static final String VALID_TARGET_TYPES = "valid_target_types";

    /**
     * 字符串 valid_values
     */
    public static final String VALID_VALUES = "valid_values";

    /**
     * 字符串 value
     */
    public static final String VALUE = "value";

    /**
     * 字符串 volatile
     */
    public static final String VOLATILE = "volatile";

    /**
     * 字符串 synchronize_policy
     */
    public static final String SYNC_POLICY = "synchronize_policy";

    /**
     * 字符串 bottom_to_top
     */
    public static final String SYNC_POLICY_BOTTOM = "bottom_to_top";

    /**
     * 字符串 manual_confirm
     */
    public static final String SYNC_POLICY_MANUAL = "manual_confirm";

    /**
     * 字符串 workflows
     */
    public static final String WORKFLOWS = "workflows";

}
