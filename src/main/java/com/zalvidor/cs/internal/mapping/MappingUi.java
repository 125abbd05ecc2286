package com.zalvidor.cs.internal.mapping;

/**
 * Public API tags for mapping
 */
public final class MappingUi
{
    /**
     * Constants only. The private constructor blocks instantiation.
     */
    private MappingUi()
    {
    }

    /**
     * Intent action used to request that one or more UNS resources be shown
     * on the map UI.
     */
    public static final String SHOW_UNS_RESOURCE_ON_MAP_INTENT_ACTION = "com.zalvidor.mapping.intent.FIND_RESOURCE_ON_MAP";

    /**
     * Intent extra used in delivering the raw UNS ids of the resources to show,
     * together with {@link #SHOW_UNS_RESOURCE_ON_MAP_INTENT_ACTION}.
     */
    public static final String SHOW_UNS_RESOURCES_RAW_UNSIDS_EXTRA = "com.zalvidor.mapping.intent.SHOW_UNS_RAW_ID_RESOURCES";

    /**
     * Intent extra holding the address of a single resource to show.
     */
    public static final String SHOW_UNS_RESOURCE_ADDRESS_EXTRA = "com.zalvidor.mapping.intent.SHOW_UNS_RESOURCE_ADDRESS_EXTRA";

    /**
     * <p>
     * Used to set on the intent a display name for the UNS address.
     * </p>
     */
    public static final String SHOW_UNS_RESOURCE_DISPLAY_NAME_EXTRA = "com.zalvidor.mapping.intent.RESOURCE_DISPLAY_NAME_EXTRA";

    /**
     * Joins several UNS ids into one string, for example ids a and b become "a b". An id that
     * contains a space would split into two.
     */
    public static final String CONCATENATED_ADDRESSES_UNS_ID_SEPARATOR = " ";

}
