/*
 * Extension entry point: each createContext call builds a new CTWManagerContext and keeps it in
 * the static context field.
 */
package com.miratra.ctwmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class CTWManager implements FREExtension {
    /**
     * Read by EventDispatcher to send status events; null until createContext runs, and replaced
     * on each later call.
     */
    public static FREContext context;

    @Override
    public void initialize() {
    }

    @Override
    public FREContext createContext(String contextType) {
        context = new CTWManagerContext();
        return context;
    }

    @Override
    public void dispose() {
    }
}
