/*
 * Reads one named string claim out of a JWT using jose4j. A single JwtConsumer is built in the
 * constructor and reused for every lookup; each call processes the whole token and then takes the
 * claim from the resulting claim set.
 */
package com.zalvidor.nsc.common.common.auth;

import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.jwt.consumer.JwtContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation of ITokenParser is using jose4j library in order to parse
 * JWT and get specific claim values.
 *
 */
public class JwtTokenParser implements ITokenParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(JwtTokenParser.class);
    private final JwtConsumer jwtConsumer;

    /**
     * The consumer is configured once here, so each later call only parses.
     */
    public JwtTokenParser() {
        JwtConsumerBuilder consumerBuilder = new JwtConsumerBuilder()
                .setSkipAllValidators()
                .setDisableRequireSignature()
                .setSkipSignatureVerification();
        jwtConsumer = consumerBuilder.build();
    }

    @Override
    public String getClaimFromTokenByName(String token, String claimName) throws Exception {
        // A token that jose4j cannot process makes this throw, and the exception reaches the
        // caller as the interface declares.
        JwtContext jwtContext = jwtConsumer.process(token);
        // A claim that is absent from the token gives null.
        String claim = jwtContext.getJwtClaims().getStringClaimValue(claimName);

        LOGGER.debug(String.format("claimName: %s found, equals: %s", claimName, claim));
        return claim;
    }

}
