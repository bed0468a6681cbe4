// Stand-in for the SIP engine's Java API (no registry serves it): see Core.
package org.linphone.core;

public enum RegistrationState {
    None,
    Progress,
    Ok,
    Cleared,
    Failed
}
