// Stand-in for Google Play Billing (a billing service, not rebuilt here): the account ids a
// purchase may carry; never set here.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private AccountIdentifiers() {
    }
}
