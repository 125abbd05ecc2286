/*
 * Maps a type key to a new contact type instance, returning null for a null or unknown key, and
 * sets the given contact as the parent of any instance it makes. The address is used only by the
 * single-contact type.
 */
package com.zalvidor.messaging.ui.contacts.types;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.messaging.ui.contacts.Contact;

public class ContactTypesManager {
	public BaseContactsType createContactByType(String contactType, Contact contact, MsiAddress address) {
		BaseContactsType returnType=null;
		if(contactType != null){
			// The case labels are the subclasses' CONTACT_TYPE constants, so they must stay
			// distinct compile-time strings.
			switch (contactType){
				case IndividualsContactsType.CONTACT_TYPE:
					returnType=new IndividualsContactsType();
					break;
				case GroupsContactsType.CONTACT_TYPE:
					returnType = new GroupsContactsType();
					break;
				case IndividualsTypeForNewMessage.CONTACT_TYPE:
					returnType = new IndividualsTypeForNewMessage();
					break;
				case GroupsTypeForNewMessage.CONTACT_TYPE:
					returnType = new GroupsTypeForNewMessage();
					break;
				case GroupMembersType.CONTACT_TYPE:
					returnType = new GroupMembersType(contact);
					break;
				case SingleContactType.CONTACT_TYPE:
					returnType = new SingleContactType(address);
					break;
			}
			if (returnType != null) {
				returnType.mParent = contact;
			}
		}
		return returnType;
	}
}
