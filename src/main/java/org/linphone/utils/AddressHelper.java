/*
 * Chooses a readable label for an Address; only a null display name falls back, so an empty
 * display name still wins over the username.
 */
package org.linphone.utils;

import org.linphone.core.Address;

public class AddressHelper {
    /** The address's display name, else its username. */
    public static String displayName(Address address) {
        return address.getDisplayName() != null ? address.getDisplayName() : address.getUsername();
    }
}
