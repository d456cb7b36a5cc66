/*
 * Splits a "code$KEY" message into a numeric log code and a resource bundle key, falling back to
 * 9000 and INTERNAL_SERVER_ERROR, and formats the localized text on demand.
 */
package com.esri.discovery;

import com.esri.rf.util.RUtil;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class DiscoveryMessageCode {
	private static ResourceBundle messageBundle;

    private String messageKey;
    private int logCode;
    private String [] params;
    private String message;

    static{
    	messageBundle = ResourceBundle.getBundle("com.esri.discovery.rest.messages");
    }

    /**
     * For example, "9040$ERROR_SERVICE_NOT_STARTED" gives code 9040 and that key. A leading "$",
     * no "$", a non-numeric prefix or an empty message all use the defaults.
     */
    public DiscoveryMessageCode(String message, String [] params) {
        this.params = params;
        boolean isLogSet = false;
        if (!RUtil.isEmptyString(message)) {
            int dollarIndex = message.indexOf("$");
            if (dollarIndex > 0) {
                try {
                    logCode = Integer.parseInt(message.substring(0, dollarIndex));
                    messageKey = message.substring(dollarIndex + 1);
                    isLogSet = true;
                } catch (Exception e) {
                    // ignore code set if any to default
                }
            }
        }

        if (!isLogSet) {
            logCode = 9000;
            messageKey = "INTERNAL_SERVER_ERROR";
        }

    }

    public int value() {
        return logCode;
    }

    @Override
    public String toString() {
        return messageKey;
    }

    /**
     * Formats the bundle pattern with params once and memoizes it. A key missing from the bundle
     * makes getString throw MissingResourceException.
     */
    public String message() {

        if(this.message == null){
            String pattern = messageBundle.getString(messageKey);
            this.message = MessageFormat.format(pattern, (Object[])params);
        }
        return this.message;
    }

}
