/*
 * Checks that SimpleLogCode reads a numeric code, a "$" key and an "@" user from a log message in
 * either order, and that it falls back when none is present.
 */
package com.esri.discovery.app.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SimpleLogCodeTest {

    @Test
    void codeKeyAndUserInEitherOrder() {
        for (String message : new String[] {"9016$ERROR_GETTING_SERVICE@bob", "9016@bob$ERROR_GETTING_SERVICE"}) {
            SimpleLogCode code = new SimpleLogCode(message);
            assertEquals("9016 ERROR_GETTING_SERVICE bob", code.value() + " " + code + " " + code.username(), message);
        }
        // Without a code, the value is 9000, the text is the whole message and the username is
        // empty.
        SimpleLogCode plain = new SimpleLogCode("no code here");
        assertEquals("9000 no code here ", plain.value() + " " + plain + " " + plain.username());
    }
}
