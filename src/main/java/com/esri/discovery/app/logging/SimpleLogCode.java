package com.esri.discovery.app.logging;

import com.esri.arcgis.discovery.logging.LogCode;
import com.esri.client.util.ClientUtil;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Parses a log code, message key and optional user name from messages of the form
 * "code$key", "code$key@user" or "code@user$key". Anything else is used as the
 * message key with log code 9000.
 */
public class SimpleLogCode implements LogCode {

    private static ResourceBundle messageBundle;
    private int value;
    private String messageKey;
    private String translatedMessage;
    private Object[] params;
    private String user;

    static {
        messageBundle = ResourceBundle.getBundle("com.esri.discovery.rest.messages");
    }

    public SimpleLogCode(String messageKey, Object... params) {
        boolean validLogCode = false;
        params(params);
        if (!ClientUtil.isEmptyString(messageKey)) {
            int dollarCharIndex = messageKey.indexOf("$");
            int atCharIndex = messageKey.indexOf("@");
            // A '$' at index 0 or no '$' at all falls through to code 9000 with the whole string
            // as the key.
            if (dollarCharIndex > 0) {
                try {
                    // The code ends at the first '$' or '@'. A non-numeric code throws here and is
                    // caught, so nothing below runs and the defaults apply.
                    value = Integer.parseInt(messageKey.substring(0, atCharIndex > 0 && atCharIndex < dollarCharIndex ? atCharIndex : dollarCharIndex));
                    if (atCharIndex > 0) {
                        // Only the first '$' and '@' count. For example, "1001$key@bob" and
                        // "1001@bob$key" both give code 1001, key "key" and user "bob".
                        if (dollarCharIndex < atCharIndex) {
                            this.messageKey = messageKey.substring(dollarCharIndex + 1, atCharIndex);
                            user = messageKey.substring(atCharIndex + 1);
                        } else {
                            this.messageKey = messageKey.substring(dollarCharIndex + 1);
                            user = messageKey.substring(atCharIndex + 1, dollarCharIndex);
                        }
                    } else {
                        this.messageKey = messageKey.substring(dollarCharIndex + 1);
                    }
                    validLogCode = true;
                } catch (Exception e) {
                    // not a coded message; the defaults below apply
                }
            }
        }
        if (!validLogCode) {
            value = 9000;
            this.messageKey = messageKey;
        }
    }

    public int value() {
        return value;
    }

    @Override
    public String toString() {
        return messageKey;
    }

    public String message() {
        // The first translation is cached, so calling params() after message() does not change the
        // returned text.
        if (translatedMessage == null) {
            if (messageBundle.containsKey(messageKey)) {
                String localizedMessage = messageBundle.getString(messageKey);
                translatedMessage = MessageFormat.format(localizedMessage, params);
            } else {
                // An unknown key is returned as is, without applying params.
                translatedMessage = messageKey;
            }
        }
        return translatedMessage;
    }

    public String username() {
        if (user == null) {
            return "";
        }
        return user;
    }

    public LogCode params(Object... params) {
        this.params = params;
        return this;
    }

}
