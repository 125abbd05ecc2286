package com.zalvidor.messaging.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.cs.internal.common.Util;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressJidHelper;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.cs.internal.mgm.model.MgmEntityHelper;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.TextUtil;
import com.zalvidor.messaging.sso.CrossProcessSsoProviderHelper;
import com.zalvidor.messaging.ui.contacts.types.BaseContactsType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for showing a list of contacts/groups. The adapter contains all business logic which
 * is needed to handle the view. There can be no assumption in this class of the cursor data that is
 * sent in. The data may be either from contacts or groups.
 */

public class ContactsListAdapter extends CursorAdapter {
    /**
     * Fully opaque alpha for rows that are active or selectable. 0.5 draws a row at half opacity
     * to mark it as not joined or not selectable.
     */
    private static final float JOINED_MEMBER_ALPHA    = 1.0f;
    private static final float NOT_JOINED_MEMBERS_ALPHA = 0.5f;

    /**
     * Cached in each row's tag so bindView does not repeat findViewById. Every field is reassigned
     * on each bind because rows are recycled.
     */
    public static class ViewHolder {
        public Contact contact;
        public TextView displayName;
        public ImageView checkedIcon;
        public ImageView groupDetails;
        public AvatarView contactAvatar;
        public View rootView;
        public View actionView;
        public boolean isFixedSelected = false;
    }

    /**
     * Provides a set of methods to control the setup of a contact list item.
     */
    public interface ContactListItemSetup {
        boolean isGroupIconVisible();
        boolean isCheckable();
        boolean isGroup();
        boolean isGroupDetailsIconVisible();
    }

    private final Context mContext;
    private BaseContactsType mContactsType;
    /**
     * Both sets rely on Contact's equals and hashCode. A contact equal to one already present is
     * not added twice.
     */
    private Set<Contact> mCheckedContacts = new HashSet<Contact>();
    private Set<Contact> mFixedCheckedContacts = new HashSet<Contact>();
    private String mTextToBold;
    private Set<String> mJoinedMembers;
    private ContactsListFragment.ContactsListFragmentCallback mContactsFragmentCallback;
    private MsiAddress ownAddress = null;


    public ContactsListAdapter(Context context, BaseContactsType type, ContactsListFragment.ContactsListFragmentCallback contactsFragmentCallback, ArrayList<String> joinedMembers) {
        // The adapter starts without a cursor, and flag 0 turns off auto-requery and the content
        // observer. getCount guards against the missing cursor.
        super(context, null, 0);
        mContext = context;
        mContactsType = type;
        mContactsFragmentCallback = contactsFragmentCallback;
        mJoinedMembers = createSetWithJoinedUsernames(joinedMembers);
        // Read once at construction. If it is null, no row is ever treated as the own device.
        ownAddress = CrossProcessSsoProviderHelper.getOwnUserAddress(context.getApplicationContext());
    }

    /**
     * Refreshes the joined members list on the fly.
     */
    public void refreshJoinedMembers(List<String> joinedMembers) {
        // The new set is only used when rows are next bound. Rows already on screen keep their
        // current alpha.
        mJoinedMembers = createSetWithJoinedUsernames(joinedMembers);
    }

    /**
     * Usernames are lowercased here and again in shallIndividualBeOpaque, so the joined check
     * ignores case. A null list gives an empty, immutable set.
     */
    private Set<String> createSetWithJoinedUsernames(Collection<String> joinedMembers) {
        final Set<String> joinedUsernames;

        if (joinedMembers == null) {
            joinedUsernames = Collections.emptySet();
        } else {
            joinedUsernames = new HashSet<String>(joinedMembers.size());
            for (String member : joinedMembers) {
                joinedUsernames.add(MsiAddressJidHelper.getUsernameFromAddressInJidFormat(member).toLowerCase());
            }
        }

        return joinedUsernames;
    }

    @Override
    public int getCount() {
        // A closed cursor counts as empty, so the list never reads from it.
        if (getCursor() == null || getCursor().isClosed()){
            return 0;
        }
        return super.getCount();
    }

    /**
     * Creates a View instance.
     *
     * This is used by the CursorAdapter class to create a View when it is first loading the cursor or when the
     * requested View was not already in the cache.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // inflate the layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false lets the parent supply layout params while leaving the attaching to the
        // list.
        View view = inflater.inflate(R.layout.contacts_list_item_layout, parent, false);

        // configure view holder
        holder.displayName = (TextView) view.findViewById(R.id.display_name);
        holder.actionView = view.findViewById(R.id.actions_container);
        holder.checkedIcon = (ImageView) view.findViewById(R.id.checked_icon);
        holder.groupDetails = (ImageView) view.findViewById(R.id.group_details);
        holder.contactAvatar = (AvatarView) view.findViewById(R.id.contact_avatar);
        holder.rootView = view.findViewById(R.id.contact_item_root);

        // store it as tag
        view.setTag(holder);
        return view;
    }

    private boolean groupMembersListType() {
        return mContactsType.getContactType().equals("GroupMembersType");
    }

    private boolean areGroupsOnlyShowingOnList() {
        return mContactsType.isGroup();
    }

    private boolean isTypeGroupContact(Cursor itemData) {
        // The column defaults to 0 when it is missing, and the check depends on the declaration
        // order of MembershipType.
        return Util.getIntFromCursor(itemData, "membership_type", 0)
                == MgmContract.MembershipType.GROUP.ordinal();
    }

    /**
     * Binds a View to the data.
     *
     * The caller should check whether the view exists or not. If the view exists, it should be reused. Otherwise,
     * a new view should be created. For optimal CPU utilization if the view is a complex structure it should
     * be cached inside a static class within the view. The view tag is used for storing this instance.
     */
    @Override
    public void bindView(View view, Context context, Cursor itemData) {
        String individualName = null;
        // This flag decides whether the row is built as a group or an individual. It must be
        // computed before createFromCursor uses it.
        boolean isContactGroupItem = isContactGroupItem(itemData);

        Contact contact = Contact.createFromCursor(mContext.getContentResolver(), itemData, itemData.getPosition(),
                isContactGroupItem);

        if (isContactGroupItem == false) {
            MgmIndividual individual = MgmIndividual.getFromCursor(itemData);
            individualName = MgmEntityHelper.getIndividualNameFromUnsId(individual);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.contact = contact;
        // Reset on every bind so a recycled row does not keep the fixed state of the previous
        // contact.
        holder.isFixedSelected = isFixedCheckedContact(contact);

        setupDisplayNameTextView(holder.displayName, contact);

        setViewVisibleWhenTrue(holder.groupDetails, mContactsType.isGroupDetailsIconVisible() && isContactGroupItem);

        holder.contactAvatar.configureAvatar(contact);

        // Order matters. The own-device step may set isFixedSelected after the fixed-set check,
        // and setListItemVisibility must run last because it reads that flag.
        setListItemCheckMark(view, contact, holder);
        setOwnListItemCheckMarkAndDisable(view, contact, holder);
        setListItemVisibility(isContactGroupItem, contact, holder, individualName);
    }

    private void setOwnListItemCheckMarkAndDisable(View view, Contact contact, ViewHolder holder) {

        MsiAddress contactAddress = contact.getMsiAddress();

        if (itemIsOwnDeviceMySelf(contact, contactAddress)) {
            checkMarkContact(view);
            holder.isFixedSelected = true;
        }
    }

    private boolean itemIsOwnDeviceMySelf(Contact contact, MsiAddress contactAddress) {
        return (contactAddress != null && ownAddress != null && contactAddress.equals(ownAddress));
    }

    private void setListItemCheckMark(View view, Contact contact, ViewHolder holder) {
        setViewVisibleWhenTrue(holder.checkedIcon, mContactsType.isCheckable());

        // When the row is not checkable, the icon is hidden and the checked set is not consulted.
        if (mContactsType.isCheckable()) {
            if (mCheckedContacts.contains(contact)) {
                checkMarkContact(view);
            } else {
                unCheckMarkContact(view);
            }
        }

        // Fixed contacts always show as checked and the row is disabled. Other rows are
        // re-enabled, because a recycled view may have been disabled before.
        if(isFixedCheckedContact(contact)) {
            checkMarkContact(view);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    private void setListItemVisibility(boolean isContactGroupItem, Contact contact, ViewHolder holder, String individualName) {

        // Defaults are applied first so a recycled row starts from full opacity and a live click
        // handler. The later steps then override them.
        setDefaultVisibilityAndClickablility(contact, holder);

        applyFixedSelectedOnListItem(holder);

        if (groupMembersListType() && isContactGroupItem) {
            setGroupMemberVisibilityAndClickability(contact, holder);
        } else if (listShowsPresence() && !isContactGroupItem) {
            setIndividualMemberPresence(holder, contact, individualName);
        }
    }

    private void setDefaultVisibilityAndClickablility(Contact contact, ViewHolder holder) {
        opaqueListItem(holder);
        enableListItemClickable(holder);
        setListItemClickHandler(contact, holder);
    }

    private void applyFixedSelectedOnListItem(ViewHolder holder) {
        if (holder.isFixedSelected) {
            grayOutListItem(holder);
            disableListItemClickable(holder);
            // A no-op listener replaces the details click, so tapping a fixed row does nothing.
            resetListItemClickHandler(holder);
        }
    }

    private void setListItemClickHandler(final Contact contact, ViewHolder holder) {
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContactsFragmentCallback.onContactListItemDetailsClick(contact);
            }
        });
    }

    private void resetListItemClickHandler(ViewHolder holder) {
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });
    }

    private boolean listShowsPresence() {
        return false;
    }

    private boolean isContactGroupItem(Cursor itemData) {
        // In a groups-only list every row is a group. In a group-members list each row is decided
        // by its membership_type.
        return areGroupsOnlyShowingOnList() || (groupMembersListType() && isTypeGroupContact(itemData));
    }

    private void setGroupMemberVisibilityAndClickability(Contact contact, ViewHolder holder) {
        if (shallGroupBeGrayedOut(contact)) {
            grayOutListItem(holder);
            disableListItemClickable(holder);
            removeListItemClickHandler(holder);
        } else if (!holder.isFixedSelected) {
            opaqueListItem(holder);
            enableListItemClickable(holder);
        }
    }

    private void opaqueListItem(ViewHolder holder) {
        holder.rootView.setAlpha(JOINED_MEMBER_ALPHA);
    }

    private void removeListItemClickHandler(ViewHolder holder) {
        // Only the group-details listener is cleared here. The action container keeps its handler.
        holder.groupDetails.setOnClickListener(null);
    }

    private void grayOutListItem(ViewHolder holder) {
        holder.rootView.setAlpha(NOT_JOINED_MEMBERS_ALPHA);
    }

    private void disableListItemClickable(ViewHolder holder) {
        holder.rootView.setClickable(true);
        holder.checkedIcon.setClickable(true);
        holder.checkedIcon.setEnabled(true);
        holder.actionView.setClickable(false);
    }

    private void enableListItemClickable(ViewHolder holder) {
        holder.rootView.setClickable(false);
        holder.checkedIcon.setClickable(false);
        holder.checkedIcon.setEnabled(false);
        holder.actionView.setClickable(true);
    }

    private boolean shallGroupBeGrayedOut(Contact contact) {
        // A group is drawn half-transparent unless it is the user's own group, a P25 talk group or
        // a P25 site group.
        return !contact.isMyGroup() && !contact.isP25TalkGroup() && !contact.isP25SiteGroup();
    }

    /**
     * Display members that have not joined yet in gray.
     */
    private void setIndividualMemberPresence(ViewHolder holder, Contact contact, String individualName) {
        // Grayed out by default and made opaque only when the member has joined or is an LMR Astro
        // device.
        grayOutListItem(holder);

        if (shallIndividualBeOpaque(contact, individualName)) {
            opaqueListItem(holder);
        }
    }

    private boolean shallIndividualBeOpaque(Contact contact, String individualName) {
        return mJoinedMembers.contains(individualName.toLowerCase()) || contact.isLmrAstroDevice();
    }

    /**
     * Marks the contact of the given view as checked in the UI.
     */
    public void checkMarkContact(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.checkedIcon.setImageResource(R.drawable.btn_checked);
    }

    /**
     * Marks the contact of the given view as not checked in the UI.
     */
    public void unCheckMarkContact(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.checkedIcon.setImageResource(R.drawable.btn_unchecked);
    }

    /**
     * The view may be null when the row is off screen. The set is still updated so the check shows
     * on the next bind.
     */
    public void checkMarkContact(Contact contact, View view) {
        if (view != null) {
            checkMarkContact(view);
        }
        mCheckedContacts.add(contact);
    }

    public void unCheckMarkContact(Contact contact, View view) {
        // Remove the contact from the checked contacts set.
        mCheckedContacts.remove(contact);
        if (view != null) {
            unCheckMarkContact(view);
        }
    }

    /**
     * Updates only the set. Any visible row keeps its icon until it is rebound.
     */
    public void unCheckMarkContact(Contact contact) {
        mCheckedContacts.remove(contact);
    }

    public void populateFixedCheckedContacts(List<Contact> contactsList) {
        // Adds to the existing fixed contacts and never clears them, so repeated calls accumulate.
        mFixedCheckedContacts.addAll(contactsList);
    }

    private void setViewVisibleWhenTrue(View view, boolean setVisible) {
        view.setVisibility(setVisible ? View.VISIBLE : View.GONE);
    }

    private void setupDisplayNameTextView(TextView displayName, Contact contactData) {
        SpannableStringBuilder stringBuilder = TextUtil.getSpannableStringWithHighlight(
                mContext, contactData.getName(), mTextToBold, R.color.search_text_span, false);
        displayName.setText(stringBuilder);
    }

    private boolean isFixedCheckedContact(Contact contact) {
        return mFixedCheckedContacts.contains(contact);
    }

    /**
     * Sets the string that we need to bold in the list. The string can be empty, or can have extra spaces
     * before and after it. Take care of all the possibilities to avoid exceptions ;)
     */
    public void setTextToBold(String textToBold) {
        // Surrounding spaces are trimmed so the highlight matches the typed text. Null stays null.
        mTextToBold = textToBold != null ? textToBold.trim() : null;
    }

    /**
     * Updates the internal parameters after toggling to a new contact type.
     */
    public void setContactTypeParameters(BaseContactsType contactsType) {
        // Takes effect only for rows bound after this call.
        mContactsType = contactsType;
    }

}
