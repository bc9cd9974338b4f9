/* Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions), which is not served by any registry. */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
    public FREInvalidObjectException(String message) {
        super(message);
    }
}
