/* Stand-in for Firebase Authentication's sign-in result; nothing reads its members. */
package com.google.firebase.auth;

/**
 * Declares no getUser, unlike Firebase's AuthResult.
 */
public interface AuthResult {
}
