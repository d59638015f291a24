package com.fenvilia;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps Firebase Auth error messages to the numeric codes shown in failure toasts. Call init()
 * once before GetCode. The codes start at 31001 so they never meet the fixed 30000-30003 codes.
 */
public class FirebaseAuthErrorToCode {

    private final Map<String, Integer> m_codes = new HashMap<>();

    /**
     * Fills the table. Each message is Firebase Auth's exact English text, so a reworded message
     * maps to nothing.
     */
    public void init() {
        m_codes.clear();
        // Account linking and sign-in with a credential.
        m_codes.put("This credential is already associated with a different user account.", 31001);
        m_codes.put("User has already been linked to the given provider.", 31002);
        m_codes.put("The supplied auth credential is malformed or has expired.", 31003);
        m_codes.put("The custom token format is incorrect. Please check the documentation.", 31004);
        m_codes.put("There is no user record corresponding to this identifier. The user may have been deleted.", 31005);
        m_codes.put("The supplied credentials do not correspond to the previously signed in user.", 31006);
        m_codes.put("This operation is sensitive and requires recent authentication. Log in again before retrying this request.", 31007);
        m_codes.put("The web operation was canceled by the user.", 31008);
        m_codes.put("A headful operation is already in progress. Please wait for that to finish.", 31009);
        m_codes.put("Please sign in before trying to get a token.", 31010);
        // Other common failures.
        m_codes.put("An account already exists with the same email address but different sign-in credentials. Sign in using a provider associated with this email address.", 31011);
        m_codes.put("The email address is badly formatted.", 31012);
        m_codes.put("The password is invalid or the user does not have a password.", 31013);
        m_codes.put("The email address is already in use by another account.", 31014);
        m_codes.put("The user account has been disabled by an administrator.", 31015);
        m_codes.put("The user's credential is no longer valid. The user must sign in again.", 31016);
        m_codes.put("A network error (such as timeout, interrupted connection or unreachable host) has occurred.", 31017);
        m_codes.put("We have blocked all requests from this device due to unusual activity. Try again later.", 31018);
        m_codes.put("An internal error has occurred.", 31019);
    }

    /**
     * Returns the code for the message, or -1 when the message is null or not in the table.
     */
    public int GetCode(String message) {
        Integer code = message == null ? null : m_codes.get(message);
        return code == null ? -1 : code;
    }
}
