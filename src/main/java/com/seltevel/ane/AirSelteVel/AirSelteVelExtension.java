/*
 * Entry point for this AIR native extension; each createContext call builds a new context and
 * keeps the latest one in a public static field.
 */
package com.seltevel.ane.AirSelteVel;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AirSelteVelExtension implements FREExtension {
    public static FREContext context;

    public AirSelteVelExtension() {
    }

    @Override
    public FREContext createContext(String extId) {
        context = new AirSelteVelExtensionContext();
        return context;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }
}
