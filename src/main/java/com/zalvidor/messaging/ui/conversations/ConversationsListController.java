/*
 * Builds and launches the Intents that open a conversation from the conversation list and from
 * contact or address pickers. Each public controller method fills a Builder with an address or
 * contact plus flags. Builder.startActivity then picks one of three screens: adding members to a
 * single application-group address, the thread screen for exactly one address or contact, or the
 * new-message screen otherwise. The controller and every Builder it creates share one weak
 * reference to the hosting Activity, so a launch does nothing once that Activity has been
 * collected.
 */
package com.zalvidor.messaging.ui.conversations;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.google.inject.Inject;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiThread;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.messaging.ui.contacts.ActivitySlideAnimationManager;
import com.zalvidor.messaging.ui.contacts.Contact;
import com.zalvidor.messaging.ui.main.BaseActivity;
import com.zalvidor.messaging.ui.newmessage.AddMembersActivity;
import com.zalvidor.messaging.ui.newmessage.NewMessageActivity;
import com.zalvidor.messaging.ui.thread.ThreadActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConversationsListController{
    /**
     * Weak, so this controller does not keep the Activity alive; it is handed to each Builder as
     * is.
     */
    private final WeakReference<Activity> mActivityRef;

    @Inject
    public ConversationsListController(final Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void onListItemClick(final ListView l, final int position) {
        onListItemClick(l, position, null);
    }

    /**
     * Reads the list row at position as a Cursor and builds an MsiThread from the cursor's current
     * row. The thread's address is opened with the sip-raise flag set when the thread has any
     * draft. searchedText may be null, in which case the extra is sent as null.
     */
    public void onListItemClick(final ListView l, final int position, final String searchedText) {
        final Cursor cursor = (Cursor) l.getItemAtPosition(position);
        final MsiThread thread = MsiThread.getFromCursor(cursor, cursor.getPosition());
        Builder builder = new Builder(mActivityRef);
        builder.withAddress(thread.getAddress())
               .withSipRise(thread.hasAnyDraft())
               .withSearchedText(searchedText)
               .startActivity();
    }

    public void startThreadActivity(Contact contact, boolean sipRaisedRequest) {
        Builder builder = new Builder(mActivityRef);
        builder.withContact(contact)
                .withSipRise(sipRaisedRequest)
                .startActivity();
    }

    /**
     * Same as startThreadActivity(Contact, boolean) but asks for the side slide-in transition,
     * which configureAnimation applies after the launch.
     */
    public void startThreadActivitySlideAnimation(Contact contact, boolean sipRaisedRequest) {
        Builder builder = new Builder(mActivityRef);
        builder.withContact(contact)
               .withSipRise(sipRaisedRequest)
               .withSlideInAnimation()
               .startActivity();
    }

    /**
     * Passes the caller's name as the title, so ThreadActivity receives it instead of a name
     * looked up from the address.
     */
    public void startThreadActivity(MsiAddress address, String name, boolean isNewApplicationGroupRequested) {
        Builder builder = new Builder(mActivityRef);
        builder.withAddress(address)
                .withTitle(name)
                .withNewApplicationGroup(isNewApplicationGroupRequested)
                .startActivity();
    }

    public void startThreadActivity(MsiAddress address, boolean sipRaiseRequest) {
        startThreadActivity(address, sipRaiseRequest, null);
    }

    public void startThreadActivity(MsiAddress address, boolean sipRaiseRequest, String searchedText) {
        Builder builder = new Builder(mActivityRef);
        builder.withAddress(address)
               .withSipRise(sipRaiseRequest)
               .withSearchedText(searchedText)
               .startActivity();
    }

    /**
     * Collects launch options through chained with-methods; startActivity reads them all at once.
     * One Builder is meant for one launch: startSingleAddressComposeMessageActivity writes a
     * resolved title back into the title field.
     */
    public static class Builder {
        private boolean              sipRaise                    = false;
        private boolean              requestNewMessageActivity   = false;
        private boolean              requestAddMembersActivity   = false;
        private boolean              withAnimation               = false;
        /**
         * Boxed Boolean, so withNewApplicationGroup can store null, which is then put into the
         * Intent as is.
         */
        private Boolean              isNewApplicationGroupRequested = false;

        private String               title;
        private String               searchedText;
        private String               messageText;
        private WeakReference<Activity> activityRef;

        private ArrayList<MsiAddress>    addresses;
        private ArrayList<Contact>       contacts;

        private Builder() {
        }

        public Builder(final Activity a) {
            activityRef = new WeakReference<>(a);
        }

        public Builder(final WeakReference<Activity> ref) {
            activityRef = ref;
        }

        /**
         * A null list leaves any earlier addresses untouched. An ArrayList is stored by reference,
         * so later changes the caller makes to it show up here; any other List is copied.
         */
        public Builder withAddresses(final List<MsiAddress> list) {
            if (list != null) {
                if (list instanceof ArrayList) {
                   addresses = (ArrayList<MsiAddress>)list;
                }
                else {
                    addresses = new ArrayList<>(list.size());
                    addresses.addAll(list);
                }
            }
            return this;
        }

        /**
         * Replaces any earlier addresses with a one-element list, which makes
         * isSingleAddressRequested true.
         */
        public Builder withAddress(final MsiAddress address) {
            addresses = new ArrayList<>(1);
            addresses.add(address);
            return this;
        }

        public Builder withContact(final Contact contact) {
            contacts = new ArrayList<>(1);
            contacts.add(contact);
            return this;
        }

        public Builder withSipRise(final boolean withSipRise) {
            sipRaise = withSipRise;
            return this;
        }

        public Builder withTitle(final String title) {
            this.title = title;
            return this;
        }

        public Builder requestNewMessageActivity() {
            this.requestNewMessageActivity = true;
            return this;
        }

        public Builder requestAddMembersActivity() {
            this.requestAddMembersActivity = true;
            return this;
        }

        public Builder withSearchedText(final String searchedText) {
            this.searchedText = searchedText;
            return this;
        }

        public Builder withMessageText(final String messageText) {
            this.messageText = messageText;
            return this;
        }

        public Builder withSlideInAnimation() {
            withAnimation = true;
            return this;
        }

        /**
         * Order of checks matters. A single application-group address with
         * requestAddMembersActivity goes to AddMembersActivity. Any other single address or
         * contact goes to ThreadActivity unless requestNewMessageActivity is set. Everything else,
         * for example two addresses or nothing at all, goes to NewMessageActivity. If the Activity
         * is gone, nothing starts.
         */
        public void startActivity() {
            Activity a = activityRef.get();
            if (a != null) {
                if (isApplicationGroupAddress() && requestAddMembersActivity) {
                    startAddMembersActivity(a);
                }
                else if (isSingleAddressRequested() && !requestNewMessageActivity) {
                    startSingleAddressComposeMessageActivity(a);
                }
                else {
                    startMultpleAddressComposeMessageActivity(a);
                }
            }
        }

        /**
         * Takes the first address when the addresses list is non-empty, otherwise the first
         * contact's address. The result is true only when exactly one address or contact was given
         * and that address is an application group.
         */
        private boolean isApplicationGroupAddress() {
            MsiAddress address = null;
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            } else if (contacts != null) {
                Contact contact = contacts.get(0);
                if (contact != null) {
                    address = contact.getMsiAddress();
                }
            }
            return (isSingleAddressRequested() && address.isApplicationGroup());
        }

        /**
         * True when addresses holds exactly one entry or contacts holds exactly one entry; either
         * list alone is enough.
         */
        private boolean isSingleAddressRequested() {
            return ((addresses != null) && (addresses.size() == 1) ||
                    (contacts != null) && (contacts.size() == 1));
        }

        private void startSingleAddressComposeMessageActivity(final Activity activity) {
            final Intent intent = new Intent(activity, ThreadActivity.class);
            MsiAddress requestedAddress;

            // Contacts are used only when no address was given. A caller-set title still wins over
            // the contact's name.
            if ((addresses == null || addresses.isEmpty()) && (contacts != null)) {
                requestedAddress = contacts.get(0).getMsiAddress();
                if (title == null) {
                    title = contacts.get(0).getName();
                }
            } else {
                requestedAddress = addresses.get(0);
            }

            // Last fallback for the title: a name looked up from the address through the
            // ContentResolver, covering both address-only and contact-based launches.
            if (title == null) {
                title = MsiAddressHelper.getNameFromMsiAddress(activity.getContentResolver(), requestedAddress);
            }

            // Null or empty compose text adds no extra. Text marks a compose request, which
            // ThreadActivity tells by its action.
            if (messageText != null && !messageText.isEmpty()) {
                intent.setAction("com.zalvidor.messaging.intent.ACTION_COMPOSE_MESSAGE");
                intent.putExtra("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_TEXT_EXTRA", messageText);
            }

            intent.putExtra("address", requestedAddress);
            intent.putExtra("sip_raised_request", sipRaise);
            intent.putExtra("searched_text_extra", searchedText);
            intent.putExtra("title", title);
            intent.putExtra("new_app_group_extra", isNewApplicationGroupRequested);

            activity.startActivity(intent);
            configureAnimation(activity);
        }

        /**
         * Unlike the single-address path, contacts win over addresses here: when both are set,
         * only "contacts.extra" is sent. Compose text is added without the compose action.
         */
        private void startMultpleAddressComposeMessageActivity(final Activity activity) {
            final Intent intent = new Intent(activity, NewMessageActivity.class);
            if (contacts != null) {
                intent.putParcelableArrayListExtra("contacts.extra", contacts);
            } else if (addresses != null) {
                intent.putParcelableArrayListExtra("addresses.extra", addresses);
            }
            if (messageText != null && !messageText.isEmpty()) {
                intent.putExtra("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_TEXT_EXTRA", messageText);
            }
            activity.startActivity(intent);
            configureAnimation(activity);
        }

        /**
         * Only BaseActivity hosts have an animation manager; other Activities keep the platform
         * default transition. Without the slide flag the manager is set to no animation, so the
         * launch appears without a transition. Called right after startActivity so the override
         * applies to the launch just made.
         */
        private void configureAnimation(Activity activity) {
            if (activity instanceof BaseActivity) {
                ActivitySlideAnimationManager activityAnimationManager = ((BaseActivity) activity).getActivitySlideAnimationManager();
                if (withAnimation) {
                    activityAnimationManager.changeAnimationDirectionSideSlideLeftSlideIn();
                } else {
                    activityAnimationManager.setNoAnimation();
                }
                activityAnimationManager.overridePendingTransition(activity);
            }
        }

        /**
         * Same contacts-before-addresses choice as the new-message path. The vertical slide is
         * applied only when the slide flag is set; otherwise the transition is not overridden
         * here.
         */
        private void startAddMembersActivity(final Activity activity) {
            final Intent intent = new Intent(activity, AddMembersActivity.class);
            if (contacts != null) {
                intent.putParcelableArrayListExtra("contacts.extra", contacts);
            } else if (addresses != null) {
                intent.putParcelableArrayListExtra("addresses.extra", addresses);
            }
            activity.startActivity(intent);
            if (withAnimation && activity instanceof BaseActivity) {
                ((BaseActivity) activity).getActivitySlideAnimationManager().changeAnimationDirectionVerticalSlideIn();
                ((BaseActivity) activity).getActivitySlideAnimationManager().overridePendingTransition(activity);
            }
        }

        public Builder withNewApplicationGroup(Boolean isNewApplicationGroupRequested) {
            this.isNewApplicationGroupRequested = isNewApplicationGroupRequested;
            return this;
        }
    }

}
