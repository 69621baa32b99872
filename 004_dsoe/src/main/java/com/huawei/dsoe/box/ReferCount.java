/*
 * Pairs a service implementation ID with its reference count; two sentinel values at the top of
 * the int range mark an implementation that is being created or deleted.
 */
package com.huawei.dsoe.box;

public final class ReferCount
{
    public static final int CREATING = Integer.MAX_VALUE;
    
    public static final int DELETING = CREATING - 1;
    
    // 服务实现ID
    private final String serviceId;
    
    // 被引用数
    private final int count;
    
    public ReferCount()
    {
        this.serviceId = null;
        this.count = -1;
    }
    
    public String getServiceID()
    {
        return serviceId;
    }
    
    /**
     * A count is working only when it is non-negative and is neither sentinel; for example, -1
     * from the no-argument constructor is not working.
     */
    public static boolean isWorking(int count)
    {
        return count >= 0 && count != CREATING && count != DELETING;
    }
    
    public boolean isWorking()
    {
        return ReferCount.isWorking(count);
    }
    
    public ReferCount(String serviceId, int count)
    {
        this.serviceId = serviceId;
        this.count = count;
    }
    
    public int getCount()
    {
        return count;
    }
    
}
