package com.zalvidor.cs.internal.mgm;

/**
 * Each add method has a matching remove method. The all-groups and MyGroups registrations share
 * the IGroupsListener type but are separate. A listener added with addMyGroupsListener must be
 * removed with removeMyGroupsListener, and one added with addGroupsListener with
 * removeGroupsListener. Mixing them leaves the original registration in place.
 */
public interface IMgmPersistenceHelper {
   
   /**
    * Register listener that will receive update notification when all Mgm groups in database change.
    * @param listener
    * @return <code> true </code>, if the listener is attached to MGM otherwise <code> false </code>.
    */
   boolean addGroupsListener(IGroupsListener listener);

   /**
    * Register listener that will receive update notification when MyGroups MGM groups change.
    * @param listener
    * @return <code> true </code>, if the listener is attached to MGM otherwise <code> false </code>.
    */
   boolean addMyGroupsListener(IGroupsListener listener);

   /**
    * Register listener that will receive update notification when Individual MGM entities in database change.
    * @param listener
    * @return <code> true </code>, if the listener is attached to MGM otherwise <code> false </code>.
    */
   boolean addIndividualsListener(IIndividualsListener listener);

   /**
    * Register listener that will receive update notification when any group membership is changed. 
    * @param listener
    * @return <code> true </code>, if the listener is attached to MGM otherwise <code> false </code>.
    */
   boolean addGroupMembershipListener(IGroupMembershipChangeListener listener);
   
   /**
    * Remove registered listener.
    * @param listener
    * @return the result
    */
   boolean removeGroupsListener(IGroupsListener listener);

   /**
    * Remove registered listener.
    * @param listener
    * @return the result
    */
   boolean removeMyGroupsListener(IGroupsListener listener);

   /**
    * Remove registered listener.
    * @param listener
    * @return the result
    */
   boolean removeIndividualsListener(IIndividualsListener listener);

   /**
    * Remove registered listener.
    * @param listener
    * @return the result
    */
   boolean removeGroupMembershipListener(IGroupMembershipChangeListener listener);
   
}
