/*
 * Models the two PKCE code-challenge methods. Each challenge object creates its own random
 * verifier when it is constructed. The challenge and the method name go into the authorization
 * request, and the verifier goes into the later token request. The same instance must therefore be
 * used for both steps.
 */
package com.zalvidor.nsc.android.identity.contracts;

import android.util.Base64;

import com.zalvidor.nsc.android.identity.ReturnCodes;
import com.zalvidor.nsc.android.identity.tools.RandomStringGenerator;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChallengeTypes {
    public static abstract class CodeChallenge {
        /**
         * Fixed once per instance at construction, so creating a new challenge object yields a
         * different verifier.
         */
        protected final String codeVerifier = RandomStringGenerator.getRandomString( 128 );
        public String getVerifier() {
            return codeVerifier;
        }

        public abstract String getMethod();
        public abstract String getChallenge() throws ReturnCodes.ReturnCode;
    }

    public static class S256CodeChallenge extends CodeChallenge {
        public String getMethod() {
            return "S256";
        }
        public String getChallenge() throws ReturnCodes.ReturnCode {
            try {
                MessageDigest md = MessageDigest.getInstance( "SHA-256" );
                // The verifier's UTF-8 bytes are hashed with SHA-256, then encoded as base64url
                // without padding or line breaks; the 32-byte digest becomes 43 characters.
                byte[] encoded = md.digest( codeVerifier.getBytes( "UTF-8") );
                return Base64.encodeToString( encoded, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP );
            } catch ( NoSuchAlgorithmException | UnsupportedEncodingException e ) {
                // Both checked exceptions are turned into the app's ReturnCode through
                // createCodeErrorException, which getChallenge then throws.
                throw ReturnCodes.createCodeErrorException( e );
            }
        }
    }

    public static class PlainCodeChallenge extends CodeChallenge {
        public String getMethod() {
            return "plain";
        }
        public String getChallenge() {
            // With the plain method the challenge is the verifier itself.
            return codeVerifier;
        }
    }
}
