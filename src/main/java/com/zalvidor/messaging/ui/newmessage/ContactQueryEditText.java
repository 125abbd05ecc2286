package com.zalvidor.messaging.ui.newmessage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit text that keeps the selection from starting or ending before the first character
 * while it has text. Other properties are the same.
 */
public class ContactQueryEditText extends EditText {

	public ContactQueryEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContactQueryEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Instantiates a new contact query edit text.
     *
     * @param context the context
     */
    public ContactQueryEditText(final Context context) {
        super(context);
    }

    @Override
    protected void onSelectionChanged(final int selStart, final int selEnd) {
        // Any selection touching position 0 collapses to a cursor after the first character. The
        // resulting (1,1) selection does not trigger this again, and empty text is left alone.
        if ((selStart == 0 || selEnd == 0) && !TextUtils.isEmpty(getText())) {
            setSelection(1);
        }
    }

}
