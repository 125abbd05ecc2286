/*
 * Manages the recipient field of a new-message screen. It inflates a RecipientsContainer, listens
 * to its badge and query events, and answers recipient queries by combining the chosen contact
 * badges with addresses still typed as text. The container reports each added or removed contact
 * through onContactAdd and onContactDelete, which keep mSelectedContactsList in step and pass the
 * event on to the host activity. Typed text is split on the container's separator pattern, each
 * token is parsed into an MsiAddress, and tokens that parse to an undefined type are dropped. The
 * host activity must implement RecipientFragmentCallback, which onActivityCreated checks.
 */
package com.zalvidor.messaging.ui.newmessage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.SoftKeyboardController;
import com.zalvidor.messaging.ui.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.provided.RoboFragment;

public class RecipientFragment extends RoboFragment implements RecipientsContainer.RecipientsListChangeListener, IRecipientsProvider {

    /**
     * Implemented by the hosting activity; it receives every badge addition or removal and each
     * change of the search query being typed.
     */
    public interface RecipientFragmentCallback {

        public void onContactAdded(Contact contact);

        public void onContactDeleted(Contact contact);

        void onSearchContactQueryChanged(String searchQuery);
    }

    private RecipientsContainer mRecipientsContainer;
    private EditText mRecipientEditText;
    /**
     * Contacts that have badges, in the order the container added them; only onContactAdd and
     * onContactDelete keep this list in step.
     */
    private List<Contact> mSelectedContactsList = new ArrayList<Contact>();
    /**
     * Null until onActivityCreated assigns the host activity; onSearchContactQueryChanged checks
     * for that case.
     */
    private RecipientFragmentCallback mRecipientFragmentCallback;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Failing here means the other callbacks can call the host without a type check.
        if (!(getActivity() instanceof RecipientFragmentCallback)) {
            throw new ClassCastException("Activity must be instance of RecipientFragmentCallback");
        } else {
            mRecipientFragmentCallback = (RecipientFragmentCallback) getActivity();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a RecipientsContainer, or the cast fails. Registering this
        // fragment as listener right after inflation routes the container's badge and query events
        // here.
        mRecipientsContainer = (RecipientsContainer)inflater.inflate(R.layout.recipient, container, false);
        mRecipientsContainer.setRecipientsListChangeListener(this);
        initViews(mRecipientsContainer);
        return mRecipientsContainer;
    }

    private void initViews(View view) {
        // Receive recipientEditText
        mRecipientEditText = (EditText) view.findViewById(R.id.contact_query);
        final View scrollViewContainer = view.findViewById(R.id.selected_contacts_scroll_view);
        // A view holds only one touch listener, so this replaces the forwarding listener the
        // container set on the same scroll view while it was being built.
        scrollViewContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (!mRecipientEditText.hasFocus()) {
                    mRecipientEditText.requestFocus();
                }

                showKeyboard();

                // Moves the caret past any text, so touching the badge strip always resumes typing
                // at the end.
                mRecipientEditText.setSelection(mRecipientEditText.getText().length());

                // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
                return false;
            }
        });
    }

    /**
     * Appends each badge's address in badge order, filling the caller's list in place.
     */
    private void populateUnsIdsFromContactBadges(List<MsiAddress> msiAddressList) {
        for (Contact contact : mSelectedContactsList) {
            msiAddressList.add(contact.getMsiAddress());
        }
    }

    /**
     * Parses addresses that are typed but not yet turned into badges. The trimmed text is split on
     * runs of ';', ',' or whitespace; for " bob;, ann " the tokens are "bob" and "ann". A leading
     * separator yields an empty first token, which is skipped below.
     */
    private void populateUnsIdsFromWrittenAddresses(List<MsiAddress> msiAddressList) {
        String enteredRecipients = mRecipientEditText.getText().toString().trim();
        String[] jidUnsOrNameList = enteredRecipients.split(RecipientsContainer.TYPED_ADDRESS_SEPARATORS_REGEX);
        for (String address : jidUnsOrNameList) {
            if (!address.isEmpty()) {
                // Each token is tried in JID form first; the UnsId form is tried only when that
                // gives an undefined type, and a token that fails both is left out.
                MsiAddress msiAddress = MsiAddressFactory.createAddressUsingJidFormat(address);
                if (msiAddress.getAddressType() == Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED) {
                    msiAddress = MsiAddressFactory.createAddressUsingUnsIdFormat(address);
                    if (msiAddress != null && msiAddress.getAddressType() != Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED) {
                        msiAddressList.add(msiAddress);
                    }
                } else {
                    msiAddressList.add(msiAddress);
                }
            }
        }
    }

    @Override
    public List<MsiAddress> getRecipients() {
        // Badge addresses come first, then typed ones; a recipient present both ways appears
        // twice.
        List<MsiAddress> msiAddressList = new ArrayList<MsiAddress>();
        populateUnsIdsFromContactBadges(msiAddressList);
        populateUnsIdsFromWrittenAddresses(msiAddressList);
        return msiAddressList;
    }
    
    @Override
    public List<String> getRecipientsDisplayNames() {
        // Badge names come first, then names for typed addresses in the order getRecipients uses;
        // the typed lookup needs getActivity() to be non-null for its ContentResolver.
        List<String> names = new ArrayList<String>(mSelectedContactsList.size());
        
        for (Contact contact : mSelectedContactsList) {
            names.add(contact.getName());
        }
        
        List<MsiAddress> msiAddressList = new ArrayList<MsiAddress>();
        populateUnsIdsFromWrittenAddresses(msiAddressList);
        for (MsiAddress msiAddress : msiAddressList) {
            names.add(MsiAddressHelper.getNameFromMsiAddress(getActivity().getContentResolver(), msiAddress));
        }
        
        return names;
    }

    @Override
    public boolean isRecipientAttachmentCapable() {
        return false;
    }

    @Override
    public boolean isNewApplicationGroupRequested() {
        // True when more than one recipient is entered in total. Two or more badges answer without
        // parsing the text; otherwise one badge plus one valid typed address gives 1 + 1 = 2,
        // which is above 1.
        int selectedContactsSize = mSelectedContactsList.size();

        if (selectedContactsSize > 1) {
            return true;
        }

        List<MsiAddress> msiAddressList = new ArrayList<MsiAddress>();
        populateUnsIdsFromWrittenAddresses(msiAddressList);

        return selectedContactsSize + msiAddressList.size() > 1;
    }

    /**
     * Add an address to the current list of addresses, if not already present.
     */
    public void addAddress(String address) {
        // Null or empty input is ignored. The new text is the current field text, followed by the
        // address and ';' unless the address is already typed.
        if (!TextUtils.isEmpty(address)) {

            StringBuilder addresses = new StringBuilder();

            addAddessIfNotAdded(address, addresses);

            mRecipientEditText.setText(addresses.toString());
            mRecipientsContainer.setCursorAndScrollToTheEndOfTheRecipientsView();
        }
    }

    /**
     * Compares case-insensitively against each typed token; with text " bob;" and address "BOB",
     * nothing is appended and the field is set to its current text. The address is appended right
     * after the existing text, with no separator inserted before it.
     */
    private void addAddessIfNotAdded(String address, StringBuilder addresses) {

        addresses.append(mRecipientEditText.getText());

        boolean unsIdThatWeAddingIsAddedToRecipients = false;
        for (String typedAddress : mRecipientEditText.getText().toString().trim().split(RecipientsContainer.TYPED_ADDRESS_SEPARATORS_REGEX)) {
            if (typedAddress.equalsIgnoreCase(address)) {
                unsIdThatWeAddingIsAddedToRecipients = true;
            }
        }
        if (!unsIdThatWeAddingIsAddedToRecipients) {
            addresses.append(address);
            addresses.append(RecipientsContainer.ADDRESS_SEPARATOR);
        }
    }

    /**
     * Set the destination to the passed address. Does nothing if the address is empty.
     */
    void setAddress(String address) {
        // Unlike addAddress, this replaces the whole field text, including the leading space the
        // container keeps there.
        if (!TextUtils.isEmpty(address)) {
            mRecipientEditText.setText(address);
        }
    }

    /**
     * Adds a contact badge to the recipients container.
     */
    public void addContactBadge(Contact contact) {
        mRecipientsContainer.addContactBadge(contact);
    }

    public void removeContactBadge(Contact contact) {
        mRecipientsContainer.removeContactBadge(contact);
        onContactDelete(contact);
    }

    public boolean isContactChosen(Contact contact) {
        // Uses Contact.equals, the same test the container uses to reject duplicate badges.
        return mSelectedContactsList.contains(contact);
    }

    @Override
    public void onContactAdd(Contact contact) {
        // The container calls this after it adds the badge view, so this list follows the badge
        // order.
        mSelectedContactsList.add(contact);
        mRecipientFragmentCallback.onContactAdded(contact);
    }

    @Override
    public void onContactDelete(Contact contact) {
        // List.remove drops the first equal contact and does nothing if none is present.
        mSelectedContactsList.remove(contact);
        mRecipientFragmentCallback.onContactDeleted(contact);
    }

    @Override
    public void onSearchContactQueryChanged(String searchQueryChanged) {
        if (mRecipientFragmentCallback != null) {
            mRecipientFragmentCallback.onSearchContactQueryChanged(searchQueryChanged);
        }
    }

    public void onContactsScrollStateChangedHandler() {
        // Hides the keyboard only when the query field is focused.
        if (mRecipientsContainer.getContactQueryEditText().isFocused()) {
            hideKeyboard();
        }
    }

    public void hideKeyboard() {
        SoftKeyboardController.hideKeyboard(getActivity(), mRecipientsContainer.getContactQueryEditText());
        // Clearing focus also fires the container's focus listener, which deselects any badge that
        // is showing its remove icon.
        mRecipientsContainer.getContactQueryEditText().clearFocus();
    }

    public void showKeyboard() {
        SoftKeyboardController.showKeyboard(getActivity(), mRecipientsContainer.getContactQueryEditText());
    }
}
