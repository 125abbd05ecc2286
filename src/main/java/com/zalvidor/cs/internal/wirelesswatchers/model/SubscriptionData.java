/*
 * Pairs a resource name with a list of UnsData entries of one subtype; the list reference is
 * stored and returned as passed, without copying.
 */
package com.zalvidor.cs.internal.wirelesswatchers.model;

import java.util.List;

public class SubscriptionData<T extends UnsData>
{
    private String resourceName;
    private List<T> data;

    public SubscriptionData( final String resourceName,List<T> data )
    {
        this.resourceName = resourceName;
        this.data = data;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public List<T> getData()
    {
        return data;
    }
}
