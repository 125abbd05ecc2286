/*
 * Shows a contact avatar inside a frame inflated from avatar_layout: either a picture with
 * overlaid initials or a group icon. configureAvatar stores the contact and picks the state. A
 * null contact hides everything and a group shows the group icon. Other contacts show a radio
 * picture if isLmrType is true, or else one of eight pictures chosen from the first character of
 * the name. Initials are derived from the name and left empty for isLmrType contacts.
 */
package com.zalvidor.messaging.ui.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.common.R;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;

public class AvatarView extends FrameLayout {
    public static final String DEFAULT_UNDEFINED_USER_AVATAR_CHAR = "?";

    /**
     * Indexed by the first character of the name, so characters eight code points apart share a
     * picture.
     */
    private static final int[] individualsAvatars = new int[] {
            R.drawable.ic_contact_picture_aiqy,
            R.drawable.ic_contact_picture_bjrz,
            R.drawable.ic_contact_picture_cks,
            R.drawable.ic_contact_picture_dlt,
            R.drawable.ic_contact_picture_emu,
            R.drawable.ic_contact_picture_fnv,
            R.drawable.ic_contact_picture_gow,
            R.drawable.ic_contact_picture_hpx
    };

    private final Context mContext;
    /**
     * Set by configureAvatar and read by the drawable and initials helpers, which are reached only
     * when it is non-null.
     */
    private Contactable mContact;

    TextView avatarNameView;
    ImageView iconView;

    public AvatarView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.avatar_layout, this);
        avatarNameView = (TextView) findViewById(R.id.avatar_name);
        iconView = (ImageView) findViewById(R.id.icon);
    }

    public void configureAvatarForIndividualContact(MsiAddress msiAddress, String name) {
        configureAvatar(Contactables.fromUser(msiAddress,name));
    }

    public void configureAvatar(Contactable contact) {
        mContact = contact;

        if (mContact == null) {
            hideIcons();
        }else if (mContact.isGroup()) {
            showGroupIcon();
        } else {
            Drawable individualAvatar = getAvatarDrawableForContact();
            // getAvatarDrawableForContact returns null only for groups, which the branch above
            // already handles.
            if (individualAvatar == null) {
                hideIcons();
            } else {
                showAvatarIcon(individualAvatar);
            }
        }
    }

    private void hideIcons() {
        iconView.setVisibility(GONE);
        avatarNameView.setVisibility(GONE);
    }

    private void showGroupIcon() {
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.ic_contact_picture_group);
        avatarNameView.setVisibility(GONE);
    }

    private void showAvatarIcon(Drawable individualAvatar) {
        avatarNameView.setVisibility(VISIBLE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(individualAvatar);
        avatarNameView.setText(getAvatarName());
    }

    private Drawable getAvatarDrawableForContact() {
        return mContact.isLmrType()
                ? mContext.getResources().getDrawable(R.drawable.ic_contact_picture_radio)
                :(!mContact.isGroup() ?
                mContext.getResources().getDrawable(getIndividualsAvatarDrawableId(mContact.getName())): null);
    }

    private int getIndividualsAvatarDrawableId(String contactName) {
        // Example: 'a' (97) gives (97-1)%8 = 0, the first picture, as does 'i'; 'b' gives 1. An
        // empty or null name uses 0x01, which also maps to index 0.
        char c = TextUtils.isEmpty(contactName) ? 0x01 : contactName.charAt(0);
        //every 8 letter displays the same avatar beginning from 'a' to 'h'
        return individualsAvatars[Math.abs(c - 1) % individualsAvatars.length];
    }

    private String getAvatarName() {
        final String avatarName;
        // isLmrType contacts show the radio picture with no letters.
        if (mContact.isLmrType() || getAvatarDrawableForContact() == null) {
            avatarName = "";

        } else {
            // The second initial follows the first space or, when there is none, the first
            // underscore; an underscore at index 0 is ignored. Example: "john smith" and
            // "john_smith" both give "JS", "anna" gives "A", and an empty name gives "?".
            String contactName = mContact.getName() == null ? "" : mContact.getName().trim();
            int whiteSpaceIndex = contactName.indexOf(" ");
            if (whiteSpaceIndex <= 0) {
                whiteSpaceIndex = contactName.indexOf("_");
            }

            int nameLength = contactName.length();

            String initials;
            if (contactName.length() > 0) {
                initials = String.valueOf(contactName.charAt(0));
            } else {
                initials = DEFAULT_UNDEFINED_USER_AVATAR_CHAR;
            }

            // The separator must not be the last character. The remainder is trimmed, so "john
            // smith" with two spaces still reaches the 's'.
            if (whiteSpaceIndex > 0 && whiteSpaceIndex + 1 < nameLength) {
                contactName = contactName.substring(whiteSpaceIndex + 1).trim();
                if (contactName.length() > 0) {
                    initials += contactName.charAt(0);
                }
            }
            avatarName = initials.toUpperCase();
        }
        return avatarName;
    }
}
