package com.zalvidor.nsc.android.identity.tools;

import java.security.SecureRandom;

/**
 * Cryptographically secure random string generator with limited set of allowed
 * symbols: [0-9][a-z][A-Z] . - ~ _ .
 */
public class RandomStringGenerator {

    /**
     * One generator is shared by every call.
     */
    private static final SecureRandom random = new SecureRandom();
    private static final char[] symbols;

    static {
        StringBuilder tmp = new StringBuilder();
        for (char ch = '0'; ch <= '9'; ++ch)
            tmp.append(ch);
        for (char ch = 'a'; ch <= 'z'; ++ch)
            tmp.append(ch);
        for (char ch = 'A'; ch <= 'Z'; ++ch)
            tmp.append(ch);
        tmp.append(".-~_");
        // There are 10 digits, 26 lower-case letters, 26 upper-case letters and 4 punctuation
        // marks, 66 symbols in all. The order of the loops fixes which index maps to which symbol.
        symbols = tmp.toString().toCharArray();
    }

    /**
     * Generate cryptographically secure random string of defined length
     * @param length random string length
     * @return generated random string
     */
    public static String getRandomString(int length) {
        final StringBuilder stringBuilder = new StringBuilder(length);
        // Each position is picked uniformly from the 66 symbols. A length of 0 gives an empty
        // string, and a negative length throws when the StringBuilder is created.
        for (int count = 0; count < length; ++count)
            stringBuilder.append(symbols[random.nextInt(symbols.length)]);
        return stringBuilder.toString();
    }
}
