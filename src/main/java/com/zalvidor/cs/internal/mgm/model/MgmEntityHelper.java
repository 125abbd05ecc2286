package com.zalvidor.cs.internal.mgm.model;

import com.zalvidor.cs.internal.mgm.MgmContract;

public class MgmEntityHelper {

    //UNSID matching
    private static final String REGEX_BY_DOT = "\\.";
    private static final String AT = "@";

    private MgmEntityHelper() { }

    /**
     * Extract the individual display name from the UNS ID.
     * @param individual the individual from which the name must be extracted from UNS ID.
     * @return name of the individual
     */
    public static String getIndividualNameFromUnsId(MgmIndividual individual) {
        switch (individual.getResourceType()) {
            case USER:
                String userId = individual.getUnsIdNoPrefix();
                // Only an '@' after the first character cuts the id, so "alice@host" gives "alice"
                // while "@host" stays whole.
                if (userId.indexOf(AT)>0) {
                    userId = userId.substring(0, userId.indexOf(AT));
                }
                return userId;


            case LMR_ASTRO_DEVICE:
            case LMR_TETRA_DEVICE:
                String name = individual.getUnsIdNoPrefix();
                String[] split = name.split(AT);
                // Only an id with exactly one '@' is trimmed, to the last dot segment before it:
                // "a.b.radio7@sys" gives "radio7".
                if (split.length == 2) {
                    split = split[0].split(REGEX_BY_DOT);
                    return split[split.length - 1];
                }
                return name;

            default:
                return individual.getUnsIdNoPrefix();
        }
    }

    /**
     * Extract the group display name from the UNS ID.
     * @param group the group from which the name must be extracted from UNS ID.
     * @return name of the group
     */
    public static String getGroupNameFromUnsId(MgmGroup group) {
        switch (group.getGroupResourceType()) {
            case APPLICATION_GROUP:
            case STATIC_GROUP:
                String userId = group.getUnsIdNoPrefix();
                if (userId.indexOf(AT)>0) {
                    userId = userId.substring(0, userId.indexOf(AT));
                }
                return userId;

            case P25_SITEGROUP:
            case TETRA_SITEGROUP:
                String[] split = group.getUnsIdNoPrefix().split(REGEX_BY_DOT);
                // Site groups keep their last two segments: "r.s.site1.zone2" gives "site1.zone2",
                // and two or fewer segments return the whole id.
                if (split.length > 2) {
                    return split[split.length - 2] + "." + split[split.length - 1];
                }
                return group.getUnsIdNoPrefix();

            case P25_TALKGROUP:
            case TETRA_TALKGROUP:
                split = group.getUnsIdNoPrefix().split(REGEX_BY_DOT);
                if (split.length > 1) {
                    return split[split.length - 1];
                }
                return group.getUnsIdNoPrefix();

            case UNDEFINED:
            default:
                return group.getUnsIdNoPrefix();
        }
    }
}
