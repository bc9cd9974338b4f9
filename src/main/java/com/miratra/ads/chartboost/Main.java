/*
 * Extension entry point whose createContext builds a LibraryContext and keeps it in the static
 * field that EventDispatcher sends events through.
 */
package com.miratra.ads.chartboost;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Main implements FREExtension {
    public static FREContext context;

    public Main() {
    }

    public FREContext createContext(String contextType) {
        Main.context = new LibraryContext();
        return Main.context;
    }

    public void initialize() {
    }

    public void dispose() {
    }
}
