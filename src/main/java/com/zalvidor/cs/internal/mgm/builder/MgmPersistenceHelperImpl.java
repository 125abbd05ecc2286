/*
 * Turns content-provider change notifications for groups, "my groups", individuals and group
 * memberships into callbacks on four listener sets. Each add method registers the matching
 * ContentObserver when its notifier goes from empty to one listener, and each remove method
 * unregisters it when the last listener leaves, so a URI is observed only while someone listens.
 * On a change, the observer re-reads the changed URI through the weakly held resolver and builds
 * model objects from the rows. The private notify methods then wrap those objects in task objects
 * that each GenericNotifier runs against its listeners. Once the resolver is gone, add calls
 * return false and changes that carry a row id are dropped.
 */
package com.zalvidor.cs.internal.mgm.builder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.zalvidor.cs.internal.messaging.design.GenericNotifier;
import com.zalvidor.cs.internal.mgm.IGroupMembershipChangeListener;
import com.zalvidor.cs.internal.mgm.IGroupsListener;
import com.zalvidor.cs.internal.mgm.IIndividualsListener;
import com.zalvidor.cs.internal.mgm.IMgmPersistenceHelper;
import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

import java.lang.ref.WeakReference;

/**
 * Watches the MGM content provider and notifies registered listeners of changes
 */
public class MgmPersistenceHelperImpl implements IMgmPersistenceHelper {
    
    /**
     * Listeners for the whole groups URI; whether this notifier is empty decides whether
     * mGroupsObserver is registered.
     */
    GenericNotifier<IGroupsListener> mGroupsNotifier = new GenericNotifier<IGroupsListener>();
    
    /**
     * Paired with mMyGroupsObserver on MY_GROUPS_URI; notifyGroupUpdate runs the same task on this
     * notifier and on mGroupsNotifier.
     */
    GenericNotifier<IGroupsListener> mMyGroupsNotifier = new GenericNotifier<IGroupsListener>();
    
    GenericNotifier<IGroupMembershipChangeListener> mGroupMembershipNotifier = new GenericNotifier<IGroupMembershipChangeListener>();

    /**
     * Listeners fed by mIndividualObserver; each gets one MgmIndividual, or null, per change.
     */
    GenericNotifier<IIndividualsListener> mIndividualsNotifier = new GenericNotifier<IIndividualsListener>();
    
    /**
     * Weak, so this helper does not keep the resolver reachable; every method calls get() again
     * and treats null as "no resolver", skipping registration and queries.
     */
    private WeakReference<ContentResolver> mContentResolverRef;
    
    /**
     * Each observer is one long-lived instance because unregisterContentObserver removes by
     * instance; the null Handler means no Handler is given for dispatching onChange.
     */
    private IndividualsObserver mIndividualObserver = new IndividualsObserver(null);
    
    private GroupsObserver mGroupsObserver = new GroupsObserver(null);

    /**
     * A second GroupsObserver instance, not a shared one, so unregistering it cannot drop the
     * registration on the groups CONTENT_URI.
     */
    private GroupsObserver mMyGroupsObserver = new GroupsObserver(null);
    
    private GroupMembershipObserver mMembershipObserver = new GroupMembershipObserver(null);
    
    
    /**
     * A null ctx leaves an empty reference, so every add call on this helper returns false and no
     * observer is ever registered.
     */
    public MgmPersistenceHelperImpl(Context ctx) {
        setContext(ctx);
    }
    
    /**
     * mContentResolverRef itself is never null after this, so callers can call get() without a
     * null check.
     */
    private void setContext(Context ctx) {
        if (ctx == null) {
            mContentResolverRef = new WeakReference<ContentResolver>(null);
        } else {
            mContentResolverRef = new WeakReference<ContentResolver>(ctx.getContentResolver());
        }
    }

    /**
     * Example: adding listener A to an empty notifier registers mGroupsObserver and then adds A;
     * adding B afterwards only adds B. Returns the notifier's result, or false without touching it
     * when the resolver is gone.
     */
    @Override
    public boolean addGroupsListener(IGroupsListener groupsListener) {
        ContentResolver ctxResolver = mContentResolverRef.get();
        boolean addListener = false;
        if (ctxResolver != null) {
            if (!mGroupsNotifier.hasListeners()){
                ctxResolver.registerContentObserver(MgmContract.MgmGroups.CONTENT_URI, true, mGroupsObserver);
            }
            addListener = mGroupsNotifier.addListener(groupsListener);
        }
        return addListener;
    }

    /**
     * Unregisters the observer only when this call removed a listener and left the notifier empty;
     * removing a listener that was never added returns false and keeps the observer. Without a
     * resolver the listener is still dropped, but nothing is unregistered.
     */
    @Override
    public boolean removeGroupsListener(IGroupsListener groupsListener) {
        ContentResolver ctxResolver = mContentResolverRef.get();
        boolean removed = false;
        if (ctxResolver != null) {
            removed = mGroupsNotifier.removeListener(groupsListener);
            if (removed) {
                if (!mGroupsNotifier.hasListeners()){
                    ctxResolver.unregisterContentObserver(mGroupsObserver);
                }
                removed = true;
            }
        } else {
            // weak reference to resolver is lost but still a removal should
            // succeed
            removed = mGroupsNotifier.removeListener(groupsListener);
        }
        return removed;
    }

    /**
     * Same pattern as addGroupsListener, on the my-groups notifier and URI.
     */
    @Override
    public boolean addMyGroupsListener(IGroupsListener groupsListener) {
        ContentResolver ctxResolver = mContentResolverRef.get();
        boolean addListener = false;
        if (ctxResolver != null) {
            if (!mMyGroupsNotifier.hasListeners()){
                // An observer of its own, so removing the last listener of one kind leaves the
                // other kind's registration; notifyGroupUpdate feeds both group notifiers, so a
                // change on either URI reaches both kinds of group listener.
                ctxResolver.registerContentObserver(MgmContract.MgmGroups.MY_GROUPS_URI, true, mMyGroupsObserver);
            }
            addListener = mMyGroupsNotifier.addListener(groupsListener);
        }
        return addListener;
    }

    @Override
    public boolean removeMyGroupsListener(IGroupsListener groupsListener) {
        ContentResolver ctxResolver = mContentResolverRef.get();
        boolean removed = false;
        if (ctxResolver != null) {
            removed = mMyGroupsNotifier.removeListener(groupsListener);
            if (removed) {
                if (!mMyGroupsNotifier.hasListeners()){
                    ctxResolver.unregisterContentObserver(mMyGroupsObserver);
                }
                removed = true;
            }
        } else {
            // weak reference to resolver is lost but still a removal should
            // succeed
            removed = mMyGroupsNotifier.removeListener(groupsListener);
        }
        return removed;
    }

    /**
     * Registers mIndividualObserver on the individuals CONTENT_URI before the first listener;
     * false when the resolver is gone.
     */
    @Override
    public boolean addIndividualsListener(IIndividualsListener individualsListener) {
        ContentResolver ctxResolver = mContentResolverRef.get();
        boolean addListener = false;
        if (ctxResolver != null) {
            if (!mIndividualsNotifier.hasListeners()){
                ctxResolver.registerContentObserver(MgmContract.MgmIndividuals.CONTENT_URI, true, mIndividualObserver);
            }
            addListener = mIndividualsNotifier.addListener(individualsListener);
        }
        return addListener;
    }

    /**
     * Unregisters mIndividualObserver only after a real removal that empties the notifier.
     */
    @Override
    public boolean removeIndividualsListener(IIndividualsListener individualsListener) {
        ContentResolver ctxResolver = mContentResolverRef.get();
        boolean removed = false;
        if (ctxResolver != null) {
            removed = mIndividualsNotifier.removeListener(individualsListener);
            if (removed) {
                if (!mIndividualsNotifier.hasListeners()){
                    ctxResolver.unregisterContentObserver(mIndividualObserver);
                }
                removed = true;
            }
        } else {
            // weak reference to resolver is lost but still a removal should
            // succeed
            removed = mIndividualsNotifier.removeListener(individualsListener);
        }
        return removed;
    }

    /**
     * Observes GROUP_MEMBERSHIP only while membership listeners exist; false when the resolver is
     * gone.
     */
    @Override
    public boolean addGroupMembershipListener(IGroupMembershipChangeListener groupMembershipChangeListener) {
        ContentResolver ctxResolver = mContentResolverRef.get();
        boolean addListener = false;
        if (ctxResolver != null) {
            if (!mGroupMembershipNotifier.hasListeners()){
                ctxResolver.registerContentObserver(MgmContract.MgmGroups.GROUP_MEMBERSHIP, true, mMembershipObserver);
            }
            addListener = mGroupMembershipNotifier.addListener(groupMembershipChangeListener);
        }
        return addListener;
    }

    @Override
    public boolean removeGroupMembershipListener(IGroupMembershipChangeListener groupMembershipChangeListener) {
        ContentResolver ctxResolver = mContentResolverRef.get();
        boolean removed = false;
        if (ctxResolver != null) {
            removed = mGroupMembershipNotifier.removeListener(groupMembershipChangeListener);
            if (removed) {
                if (!mGroupMembershipNotifier.hasListeners()){
                    ctxResolver.unregisterContentObserver(mMembershipObserver);
                }
                removed = true;
            }
        } else {
            // weak reference to resolver is lost but still a removal should
            // succeed
            removed = mGroupMembershipNotifier.removeListener(groupMembershipChangeListener);
        }
        return removed;
    }
    /**
     * i is null when the changed URI named no row or its row could not be read.
     */
    private void notifyIndividualUpdate(MgmIndividual i){
        mIndividualsNotifier.runTasksOnListeners(new NotifyIndividualUpdateTask(i));
    }
    
    /**
     * One task instance serves both notifiers; my-groups listeners run before the general group
     * listeners.
     */
    private void notifyGroupUpdate(MgmGroup g){
        NotifyGroupUpdateTask notifyTask = new NotifyGroupUpdateTask(g);
        mMyGroupsNotifier.runTasksOnListeners(notifyTask);
        mGroupsNotifier.runTasksOnListeners(notifyTask);

    }
    
    /**
     * Choosing the individual constructor leaves nestedGroup null, so run fires only the
     * individual callback.
     */
    private void notifyGroupMembershipUpdate(MgmGroup g, MgmIndividual i){       
        mGroupMembershipNotifier.runTasksOnListeners(new NotifyGroupMembershipUpdateTask(g, i));
     }
    
    /**
     * Choosing the group constructor leaves individual null, so run fires only the nested-group
     * callback.
     */
    private void notifyGroupMembershipUpdate(MgmGroup g, MgmGroup i){
        mGroupMembershipNotifier.runTasksOnListeners(new NotifyGroupMembershipUpdateTask(g, i));
    }
    
    private class GroupMembershipObserver extends ContentObserver {
        public GroupMembershipObserver(Handler handler) {
            super(handler);
        }

        /**
         * Forwards a null URI, which the two-argument onChange treats as nothing to report.
         */
        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }
        
        /**
         * The changed URI holds the membership rows of one group; each member is reported with its
         * parent group, as an individual or as a nested group. If the resolver is gone, no
         * listener is notified.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            ContentResolver cR = mContentResolverRef.get();
            if (uri != null && cR != null) {
                // All columns, no selection: every row at the changed URI is reported.
                Cursor cursor = cR.query(uri, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Two resolver lookups per row, one for the parent group and one for the
                        // member.
                        MgmGroup parent = Mgm.getMgmGroupByUnsId(cR, cursor.getString(
                                cursor.getColumnIndex(MgmContract.MgmGroupMembershipColumns.PARENT_GROUP_UID)));
                        String member = cursor.getString(
                                cursor.getColumnIndex(MgmContract.MgmGroupMembershipColumns.MEMBER_UNS_ID));
                        // CHILD_TYPE holds an ordinal; GROUP means a nested group, and any other
                        // type is looked up as an individual.
                        if (MgmContract.MembershipType.getFromOrdinal(cursor.getInt(cursor.getColumnIndex(
                                MgmContract.MgmGroupMembershipColumns.CHILD_TYPE))) == MgmContract.MembershipType.GROUP) {
                            notifyGroupMembershipUpdate(parent, Mgm.getMgmGroupByUnsId(cR, member));
                        } else {
                            notifyGroupMembershipUpdate(parent, Mgm.getIndividualByUnsId(cR, member));
                        }
                    }
                    cursor.close();
                }
            }
        }
    };
    
    /**
     * Used for both the groups URI and MY_GROUPS_URI; the last path segment of the changed URI
     * marks a single group row.
     */
    private class GroupsObserver extends ContentObserver {
        public GroupsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }
        
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // A null URI, or one with no path segments, gives a null id and a null update to all
            // group listeners.
            String groupId = uri != null ? uri.getLastPathSegment() : null;
            if (groupId != null) {
                ContentResolver cR = mContentResolverRef.get();
                if (cR != null) {
                    Cursor cursor = cR.query(uri, null, null, null, null);
                    // A null cursor or an empty result both reach listeners as a null group.
                    if (cursor == null) {
                        notifyGroupUpdate(null);
                    } else {
                        if (cursor.getCount() == 0){
                            notifyGroupUpdate(null);
                            cursor.close();
                        } else{
                            // Only row 0 is turned into a group; any further rows are ignored.
                            MgmGroup group = MgmGroup.getFromCursor(cursor, 0);
                            notifyGroupUpdate(group);
                            cursor.close();
                        }
                    }
                }
            } else {
                // Runs even without a resolver, since no query is needed to send null.
                MgmPersistenceHelperImpl.this.notifyGroupUpdate(null);
            }
        }
    };
    
    /**
     * Same flow as GroupsObserver, producing MgmIndividual updates for the individuals notifier.
     */
    private class IndividualsObserver extends ContentObserver {
        public IndividualsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String individualId = uri != null ? uri.getLastPathSegment() : null;
            if (individualId != null) {
                ContentResolver cR = mContentResolverRef.get();
                if (cR != null) {
                    // A null cursor or zero rows are reported as a null individual; otherwise only
                    // row 0 is read.
                    Cursor cursor = cR.query(uri, null, null, null, null);
                    if (cursor == null) {
                        notifyIndividualUpdate(null);
                    }else{
                        if (cursor.getCount() == 0){
                            notifyIndividualUpdate(null);
                            cursor.close();
                        } else{
                            MgmIndividual ind = MgmIndividual.getFromCursor(cursor, 0);
                            notifyIndividualUpdate(ind);
                            cursor.close();
                        }
                    }
                }
            } else {
                MgmPersistenceHelperImpl.this.notifyIndividualUpdate(null);
            }
        }
    };
    
    /**
     * Carries one individual, possibly null, to every individuals listener.
     */
    class NotifyIndividualUpdateTask implements GenericNotifier.IGenericTask<IIndividualsListener>{
        MgmIndividual individual;
        
        public NotifyIndividualUpdateTask(MgmIndividual individual) {
            this.individual = individual;
        }

        @Override
        public void run(IIndividualsListener listener) {
            listener.onIndividualUpdated(individual);
        }
    };
    
    /**
     * Carries one group, possibly null; the same instance runs on the listeners of both group
     * notifiers.
     */
    class NotifyGroupUpdateTask implements GenericNotifier.IGenericTask<IGroupsListener>{
        MgmGroup group;
        
        public NotifyGroupUpdateTask(MgmGroup group) {
            this.group = group;
        }

        @Override
        public void run(IGroupsListener listener) {
            listener.onGroupUpadted(group);
        }
    };

    /**
     * Each constructor sets parent and one member field; the other member field stays null.
     */
    class NotifyGroupMembershipUpdateTask implements GenericNotifier.IGenericTask<IGroupMembershipChangeListener>{
        MgmGroup nestedGroup;
        MgmIndividual individual;
        MgmGroup parent;

        public NotifyGroupMembershipUpdateTask(MgmGroup parent, MgmIndividual member) {
            individual = member;
            this.parent = parent;
        }
        
        public NotifyGroupMembershipUpdateTask(MgmGroup parent, MgmGroup member) {
            nestedGroup = member;
            this.parent = parent;
        }
        
        /**
         * If the member passed in was null, both member fields are null and no callback fires.
         */
        @Override
        public void run(IGroupMembershipChangeListener listener) {
            if (individual != null){
                listener.onIndividualGroupMembershipChanged(parent, individual); 
            }
            if(nestedGroup != null){
            	listener.onNestedGroupMembershipChanged(parent, nestedGroup);
            }
        }
    };
}
