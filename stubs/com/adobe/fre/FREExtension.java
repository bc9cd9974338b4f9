/* Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions), which is not served by any registry. */
package com.adobe.fre;

/** The class an extension names as its initializer; AIR calls initialize, then createContext. */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
