/*
 * Subclass of HookServiceInformation whose getters read from a wrapped instance instead of the
 * inherited state. The constants give the property names for id, name and service type version.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.huawei.dsoe.plugincbb.model.HookServiceInformation;

public class HookServiceInformationWrapper
	extends HookServiceInformation
{
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String SERVICE_TYPE_VERSION = "serviceTypeVersion";
	/**
	 * If this is null, every getter throws NullPointerException.
	 */
	private final HookServiceInformation hookServiceInformation;

	public HookServiceInformationWrapper(HookServiceInformation hookServiceInformation)
	{
		this.hookServiceInformation = hookServiceInformation;
	}

	public String getId()
	{
		return hookServiceInformation.getId();
	}

	public String getName()
	{
		return hookServiceInformation.getName();
	}

	public String getServiceType()
	{
		return hookServiceInformation.getServiceType();
	}

	public String getServiceTypeVersion()
	{
		return hookServiceInformation.getServiceTypeVersion();
	}
}
