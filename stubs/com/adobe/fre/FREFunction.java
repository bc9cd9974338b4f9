/* Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions), which is not served by any registry. */
package com.adobe.fre;

/** One entry of a context's function map, called by its key from ActionScript. */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
