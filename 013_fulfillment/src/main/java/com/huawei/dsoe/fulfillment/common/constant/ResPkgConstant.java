package com.huawei.dsoe.fulfillment.common.constant;

/**
 * Resource package constant definition.
 */
public interface ResPkgConstant {

	//The impl is normal action
	String ACTION_IMPL_NORMAL = "normal";
	
	//The impl is check action
	String ACTION_IMPL_CHECK = "check";
	
	//The impl is rollback action
	String ACTION_IMPL_ROLLBACK = "rollback";

	//The impl is pending check action
	String ACTION_PENDING_CHECK = "pendcheck";

	//The impl is pending script action
	String ACTION_PENDING_SCRIPT = "pendscript";

	//The impl is dry run action
	String ACTION_IMPL_DRYRUN = "dryrun";
	
	//The impl is dry run commit action
	String ACTION_IMPL_DRYRUNCOMMIT = "dryrunCommit";

	//The impl is dry run rollback action
	String ACTION_IMPL_DRYRUNROLLBACK = "dryrunRollback";
	
}
