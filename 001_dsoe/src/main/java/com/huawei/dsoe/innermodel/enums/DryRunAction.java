/*
 * Two plain constants that separate a dry run from a commit.
 */
package com.huawei.dsoe.innermodel.enums;

public enum DryRunAction {
    DRYRUN,
    COMMIT
}
