/*
 * Checks that joining sends exactly one name, geckomythic:models, on the minecraft:register
 * channel.
 */
package com.daldelin.geckomythicclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 2: each join announces the mod's channel to the server. */
class ChannelRegistrationTest {

    @Test
    void joinSendsTheBareChannelName() {
        TestHost.join();
        // The comparison is against the whole list, so any extra entry or payload fails.
        assertEquals(List.of("geckomythic:models"), TestHost.sent("minecraft:register"));
    }
}
