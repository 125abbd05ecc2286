/*
 * A recipient-entry view that shows chosen contacts as removable badges in a horizontal strip,
 * followed by a text field where addresses are typed. The field is kept starting with one space,
 * and deleting that space removes the last badge. Each text change strips leading whitespace and
 * reports the last unfinished token as a contact search query. When the text ends with a
 * separator, it also starts a background task that resolves the typed tokens to contacts, removes
 * those tokens from the text and adds badges for them. Badge additions and removals go to a single
 * RecipientsListChangeListener, which must be set before any text or badge change because it is
 * called without a null check.
 */
package com.zalvidor.messaging.ui.newmessage;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.contacts.AvatarView;
import com.zalvidor.messaging.ui.contacts.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class RecipientsContainer extends RelativeLayout {

    /**
     * Notified after each badge is added or removed and whenever the unfinished query text
     * changes; an empty query string means no query is pending.
     */
    public interface RecipientsListChangeListener {
        void onContactAdd(Contact contact);
        void onContactDelete(Contact contact);
        void onSearchContactQueryChanged(String searchQueryWritten);
    }

    public static final String EMPTY_STRING = "";
    /**
     * Matches text ending in one or more separators after a word character, such as "bob;" or
     * "bob, "; text made only of separators, such as " ", does not match.
     */
    public static final String ENDS_WITH_SEPARATOR_REGEX = ".*\\b[;,\\s]+$";
    public static final String[] EMPTY_STRINGS_ARRAY = new String[] {};
    /**
     * Runs of ';', ',' or whitespace separate typed addresses; rebuilt text always uses
     * ADDRESS_SEPARATOR.
     */
    public static final String TYPED_ADDRESS_SEPARATORS_REGEX = "[;,\\s]+";
    public static final String ADDRESS_SEPARATOR = ";";
    /**
     * Kept as the first character of the query field, so a backspace with no typed text still
     * produces a change that can remove the last badge.
     */
    private static final String EMPTY_SPACE_AFTER_CONTACT_BADGE = " ";
    private LinearLayout mSelectedContactsLayout;
    private HorizontalScrollView mSelectedContactsScrollView;
    private ContactQueryEditText mContactQueryEditText;
    private TextView mHintForRecipient;
    private LayoutInflater mLayoutInflater;
    private RecipientsListChangeListener mRecipientsListChangeListener;
    /**
     * Badges in display order; each index matches the badge view's position at the front of
     * mSelectedContactsLayout.
     */
    private List<ContactBadge> mSelectedRecipientsList = Collections.synchronizedList(new ArrayList<ContactBadge>());
    /**
     * The badge view currently showing its remove icon, or null; a second click on this badge
     * removes it.
     */
    private View mSelectedBadge;
    /**
     * The last text, without leading whitespace, that afterTextChanged processed. It stays null until the first
     * non-blank text arrives.
     */
    private String mBeforeTextChanged;

    public RecipientsContainer(Context context) {
        super(context);
        inflate();
    }

    public RecipientsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public EditText getContactQueryEditText() {
        return mContactQueryEditText;
    }

    private void inflate() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.recipient_container, this);

        mContactQueryEditText = (ContactQueryEditText)findViewById(R.id.contact_query);
        mHintForRecipient = (TextView)findViewById(R.id.to_hint);
        mSelectedContactsLayout = (LinearLayout) findViewById(R.id.selected_contacts);
        mSelectedContactsScrollView = (HorizontalScrollView)findViewById(R.id.selected_contacts_scroll_view);

        // Runs before the text watcher is added, so setting the initial space does not reach the
        // listener, which is still unset.
        clearSearchText();

        setOnScrollViewTouchListener();
        setTextChangedListener();

        setBackgroundColor(getResources().getColor(R.color.recipients_container));
    }

    private void setOnScrollViewTouchListener() {
        mSelectedContactsScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Forwards touches on the badge strip to the query field, and returns false so the
                // scroll view keeps handling the gesture.
                mContactQueryEditText.onTouchEvent(motionEvent);
                return false;
            }
        });
    }

    public void setRecipientsListChangeListener(RecipientsListChangeListener recipientsListChangeListener) {
        mRecipientsListChangeListener = recipientsListChangeListener;
    }

    public void addContactBadge(final Contact contact) {
        // Contacts that already have a badge are ignored, compared with Contact.equals.
        if (!checkIfAdded(contact)) {
            hideHintForRecipient();

            View contactBadgeView = mLayoutInflater.inflate(R.layout.contact_badge, null, false);
            setOnBadgeClickListener(contactBadgeView);

            TextView contactNameTextView = (TextView)contactBadgeView.findViewById(R.id.contact_name);
            contactNameTextView.setText(contact.getName());

            AvatarView avatarView = (AvatarView) contactBadgeView.findViewById(R.id.badge_icon);
            avatarView.configureAvatar(contact);

            // Inserting at the badge count keeps badge views ahead of any later children and keeps
            // layout and list positions equal.
            int index = mSelectedRecipientsList.size();
            mSelectedContactsLayout.addView(contactBadgeView, index);
            mSelectedRecipientsList.add(index, new ContactBadge(contactBadgeView, contact));

            // Notifies before clearing the query; clearSearchText then drops the unfinished last
            // token from the text.
            mRecipientsListChangeListener.onContactAdd(contact);

            clearSearchText();
        }
    }

    private boolean checkIfAdded(Contact contact) {
        for (ContactBadge contactBadge : mSelectedRecipientsList) {
            if (contactBadge.mContact.equals(contact)) {
                return true;
            }
        }
        return false;
    }

    private void setOnBadgeClickListener(View contactBadgeView) {
        contactBadgeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A first click selects the badge by swapping its avatar for the remove icon and
                // deselects any other badge; a click on the badge already selected removes it.
                View badgeIcon = view.findViewById(R.id.badge_icon);
                if (isBadgeSelected(view)) {
                    removeContactBadge(view);
                } else {
                    deselectSelectedBadge();
                    selectBadge(badgeIcon, view);
                }
            }
        });
    }

    private boolean isBadgeSelected(View removeBadgeIcon) {
        return removeBadgeIcon.equals(mSelectedBadge);
    }

    private void selectBadge(View badgeIcon, View clickedView) {
        badgeIcon.setVisibility(View.GONE);
        clickedView.findViewById(R.id.remove_badge_icon).setVisibility(View.VISIBLE);
        mSelectedBadge = clickedView;
    }

    private void deselectSelectedBadge() {
        if (mSelectedBadge != null) {
            mSelectedBadge.findViewById(R.id.badge_icon).setVisibility(View.VISIBLE);
            mSelectedBadge.findViewById(R.id.remove_badge_icon).setVisibility(View.GONE);
            mSelectedBadge = null;
        }
    }

    /**
     * Finds the badge entry by its view and delegates to the contact-based removal.
     */
    private void removeContactBadge(View view) {
        for (ContactBadge contactBadge : mSelectedRecipientsList) {
            if (contactBadge.mView.equals(view)) {
                removeContactBadge(contactBadge.mContact);
                break;
            }
        }
    }

    /**
     * The index must be within 0..size-1, or get throws.
     */
    public void removeContactBadge(int index) {
        ContactBadge contactBadge = mSelectedRecipientsList.get(index);

        mSelectedContactsLayout.removeView(contactBadge.mView);
        mSelectedRecipientsList.remove(index);

        // The hint returns only when the last badge is gone and the field holds nothing beyond the
        // space.
        showHintForRecipient();

        mRecipientsListChangeListener.onContactDelete(contactBadge.mContact);
    }

    public void removeContactBadge(Contact contact) {
        // The contact must have a badge; getContactBadge returns null otherwise, and the next line
        // dereferences the result.
        ContactBadge contactBadge = getContactBadge(contact);

        mSelectedContactsLayout.removeView(contactBadge.mView);
        mSelectedRecipientsList.remove(contactBadge);

        showHintForRecipient();

        mRecipientsListChangeListener.onContactDelete(contact);
    }

    private ContactBadge getContactBadge(Contact contact) {
        for (ContactBadge contactBadge : mSelectedRecipientsList) {
            if (contactBadge.mContact.equals(contact)) {
                return contactBadge;
            }
        }
        return null;
    }

    private void showHintForRecipient() {
        // The contains test is true only when the field text is "" or exactly " ".
        if (mSelectedRecipientsList.isEmpty() && EMPTY_SPACE_AFTER_CONTACT_BADGE.contains(mContactQueryEditText.getText().toString())) {
            mHintForRecipient.setVisibility(View.VISIBLE);
        }
    }

    private void hideHintForRecipient() {
        mHintForRecipient.setVisibility(View.GONE);
    }

    private void setTextChangedListener() {
        mContactQueryEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int startOfTextChange, int countOfCharsBefore, int countOfCharsAfter) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int countOfCharsBefore, int countOfCharsAfter) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The backspace handling may call setText, which re-enters this watcher. The
                // comparison below stops repeated processing when the text without leading
                // whitespace is unchanged, for example " abc" versus "abc". A typed trailing
                // separator is a change.
                checkAndUpdateIfBackspaceClicked();
                updateHintForRecipientVisibility();

                // Leading whitespace, including the kept space, is removed before comparing and
                // before extracting the query.
                String afterTextChanged = s.toString().replaceFirst("^\\s+", EMPTY_STRING);

                // Skips processing while the text is blank and nothing has been recorded yet.
                if (mBeforeTextChanged != null || afterTextChanged.length() != 0) {
                    if (mBeforeTextChanged != null && afterTextChanged.contentEquals(mBeforeTextChanged)) {
                        return;  // Nothing changed compared to the previous state
                    } else {
                        mBeforeTextChanged = afterTextChanged;
                        // For " bob;al" the query is "al"; for " bob;" it is empty, since the last
                        // token is complete.
                        String searchQueryWritten = extractLastTypedAddressFromAddressesField(mBeforeTextChanged);
                        mRecipientsListChangeListener.onSearchContactQueryChanged(searchQueryWritten);
                        replaceTypedAddressesWithBadges(s);
                    }
                }
            }
        });

        mContactQueryEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // Losing focus clears any badge selection, so the remove icon does not stay
                // visible.
                if (!isFocus) {
                    deselectSelectedBadge();
                }
            }
        });
    }

    private void replaceTypedAddressesWithBadges(Editable s) {
            // Separator has been typed
            if (s.toString().matches(ENDS_WITH_SEPARATOR_REGEX)) {
                // Passes the whole text as a string, so the background task works on a snapshot
                // while typing continues.
                replaceAddressesWithBadges(s.toString());
            }
    }

    private void replaceAddressesWithBadges(String addressesText) {
        AsyncReplaceAddressWithBadges asyncReplaceAddressesWithBadges = new RecipientsContainer.AsyncReplaceAddressWithBadges();
        // The thread-pool executor lets several of these tasks run at the same time, one per typed
        // separator.
        asyncReplaceAddressesWithBadges.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addressesText);
    }

    /**
     * Returns the last token unless the text ends with a separator; in that case no query is
     * pending and the result is empty.
     */
    private static String extractLastTypedAddressFromAddressesField(String addressesText) {
        String result = EMPTY_STRING;

        String[] addresses = splitQueryTextToSeparateAddresses(addressesText);
        if (addresses.length != 0) {
            boolean addressEndsWithSeparator = addressesText.matches(ENDS_WITH_SEPARATOR_REGEX);
            if (!addressEndsWithSeparator) {
                result = addresses[addresses.length - 1];
            }
        }
        return result;
    }

    public static String[] splitQueryTextToSeparateAddresses(String addressesText) {
        // Null or empty text gives no tokens, but whitespace-only text trims to "" and splits into
        // one empty token, so " " gives [""]; split drops trailing empty tokens.
        return (addressesText == null || addressesText.isEmpty()) ?
                EMPTY_STRINGS_ARRAY :
                addressesText.trim().split(TYPED_ADDRESS_SEPARATORS_REGEX);
    }

    // Check if user pressed backspace and deleted " " EMPTY_SPACE_AFTER_CONTACT_BADGE, then delete last recipient.
    private void checkAndUpdateIfBackspaceClicked() {
        // An empty field means the kept space was deleted: the space is restored and the last
        // badge removed.
        if (TextUtils.isEmpty(mContactQueryEditText.getText())) {
            clearSearchText();
            backspaceClicked();
        } else if (mContactQueryEditText.getSelectionStart() == 0
                && !mContactQueryEditText.getText().toString().startsWith(EMPTY_SPACE_AFTER_CONTACT_BADGE)) {
            // A caret at the start without the leading space means the space was deleted in front
            // of typed text; the space is reinserted and the last badge removed.
            mContactQueryEditText.setText(EMPTY_SPACE_AFTER_CONTACT_BADGE + mContactQueryEditText.getText());
            backspaceClicked();
        }
    }

    private void backspaceClicked() {
        if (!mSelectedRecipientsList.isEmpty()) {
            // Removes the most recently added badge; does nothing when there are none.
            removeContactBadge(mSelectedRecipientsList.size() - 1);
        }
    }

    private void updateHintForRecipientVisibility() {
        // A blank field (empty or the single space) may show the hint, but only if there are no
        // badges; any other text hides it.
        if (EMPTY_SPACE_AFTER_CONTACT_BADGE.contains(mContactQueryEditText.getText().toString())) {
            showHintForRecipient();
        } else {
            hideHintForRecipient();
        }
    }

    public void clearSearchText() {
        // Rebuilds the field as the space plus every complete address. For " a, b" the result is "
        // a;", since "b" is an unfinished query; for " a, b " it is " a;b;". A blank field becomes
        // " ".
        String addressesText = mContactQueryEditText.getText().toString();
        addressesText = removeQueryFromAddressText(addressesText);
        addressesText = EMPTY_SPACE_AFTER_CONTACT_BADGE + addressesText;
        mContactQueryEditText.setText(addressesText);
        setCursorAndScrollToTheEndOfTheRecipientsView();
    }

    public void setCursorAndScrollToTheEndOfTheRecipientsView() {
        // Moves the caret to the end and scrolls the strip fully right, so the newest badge stays
        // visible.
        mContactQueryEditText.setSelection(mContactQueryEditText.length());
        mSelectedContactsScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        showHintForRecipient();
    }

    private String removeQueryFromAddressText(String addressesText) {
        String[] addresses = splitQueryTextToSeparateAddresses(addressesText);
        StringBuilder addressesWithoutQuery = new StringBuilder();

        // Every token but the last is complete, since something follows each of them; the last is
        // kept only when a separator ends the text.
        for (int i = 0; i < addresses.length - 1; i++) {
            addressesWithoutQuery.append(addresses[i]);
            addressesWithoutQuery.append(ADDRESS_SEPARATOR);
        }

        if (addresses.length > 0 && addressesText.matches(ENDS_WITH_SEPARATOR_REGEX)) {
            addressesWithoutQuery.append(addresses[addresses.length - 1]);
            addressesWithoutQuery.append(ADDRESS_SEPARATOR);
        }


        return addressesWithoutQuery.toString();
    }

    private void removeTypedAddressesFromAddresses(String[] typedAddress) {
        String currentTypedAddresses = mContactQueryEditText.getText().toString();
        for (String address : typedAddress) {
            // The typed address is matched literally, not as a pattern
            String replacementRegex = "(?<![^;,\\s])" + Pattern.quote(address) + TYPED_ADDRESS_SEPARATORS_REGEX;
            // The lookbehind requires the start of text or a separator before the address, and one
            // or more separators must follow it. Removing "bob" from " bob;jimbob;ann" therefore
            // gives " jimbob;ann" and leaves "jimbob" alone. The match is case-sensitive.
            currentTypedAddresses = currentTypedAddresses.replaceAll(replacementRegex, EMPTY_STRING);
        }

        // setText re-enters the text watcher, which can start another resolution task if the
        // remaining text still ends with a separator.
        mContactQueryEditText.setText(currentTypedAddresses);
        setCursorAndScrollToTheEndOfTheRecipientsView();
    }

    /**
     * Pairs a badge view with its contact, so a clicked view can be mapped back to its contact and
     * a contact to the view to remove.
     */
    private static class ContactBadge {
        private View mView;
        private Contact mContact;

        public ContactBadge(View view, Contact contact) {
            mView = view;
            mContact = contact;
        }
    }

    /**
     * Resolves typed tokens to contacts on a worker thread and applies the results on the main
     * thread in onPostExecute.
     */
    private class AsyncReplaceAddressWithBadges extends AsyncTask<String, Void, Void> {

        /**
         * Filled together: the token at each index produced the contact at the same index.
         */
        private List<String> addressStringReplaces = new ArrayList<String>();
        private List<Contact> contactReplaces = new ArrayList<Contact>();

        @Override
        protected Void doInBackground(String... params) {
            String currentQueryText = params[0];
            String[] addresses = splitQueryTextToSeparateAddresses(currentQueryText);

            for (String address : addresses) {
                // Tries the UnsId form first and falls back to the JID form, the reverse of the
                // order RecipientFragment uses.
                MsiAddress typedAddress = MsiAddressFactory.createAddressUsingUnsIdFormat(address);
                if (Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED.equals(typedAddress.getAddressType())) {
                    typedAddress = MsiAddressFactory.createAddressUsingJidFormat(address);
                }

                if (!Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED.equals(typedAddress.getAddressType())) {
                    Contact contact = getContactForMsiAddress(typedAddress);

                    // Tokens with a valid address but no matching individual or group stay in the
                    // text as typed.
                    if (contact != null) {
                        addressStringReplaces.add(address);
                        contactReplaces.add(contact);
                    }
                }
            }
            return null;
        }

        private Contact getContactForMsiAddress(MsiAddress typedAddress) {
            Contact contact = null;
            // Groups and individuals are looked up through separate Mgm queries by the address's
            // UnsId; these queries run on the task's worker thread.
            if (typedAddress.isGroup()) {
                MgmGroup mgmGroup = Mgm.getMgmGroupByUnsId(getContext().getContentResolver(), typedAddress.getMessagingUnsId());
                if (mgmGroup != null) {
                    contact = Contact.createContactFromMgmObject(getContext().getContentResolver(), mgmGroup);
                }
            } else {
                MgmIndividual mgmIndividual = Mgm.getIndividualByUnsId(getContext().getContentResolver(), typedAddress.getMessagingUnsId());
                if (mgmIndividual != null) {
                    contact = Contact.createContactFromMgmObject(mgmIndividual);
                }
            }
            return contact;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Tokens are removed from the text before the badges are added; each addContactBadge
            // then clears the unfinished query and skips contacts that already have a badge.
            removeTypedAddressesFromAddresses(addressStringReplaces.toArray(new String[]{}));
            for (Contact contact : contactReplaces) {
                addContactBadge(contact);
            }
        }
    }
}
