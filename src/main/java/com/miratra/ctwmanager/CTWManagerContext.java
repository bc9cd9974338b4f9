/*
 * Exposes the app download, removal, path and status features to ActionScript by mapping the
 * function names the runtime calls to their FREFunction handlers.
 */
package com.miratra.ctwmanager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.miratra.ctwmanager.functions.DownloadAppFunction;
import com.miratra.ctwmanager.functions.GetAppsPathFunction;
import com.miratra.ctwmanager.functions.IsAppDownloadedFunction;
import com.miratra.ctwmanager.functions.RemoveAppFunction;

import java.util.HashMap;
import java.util.Map;

public class CTWManagerContext extends FREContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Each call builds a fresh map with new handler instances. The string keys are the names
        // ActionScript code must use, so renaming a key breaks existing callers.
        Map<String,FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put( "DownloadApp", new DownloadAppFunction() );
        functionMap.put( "RemoveApp", new RemoveAppFunction() );
        functionMap.put( "GetAppsPath", new GetAppsPathFunction() );
        functionMap.put( "IsAppDownloaded", new IsAppDownloadedFunction() );
        return functionMap;
    }

    @Override
    public void dispose() {

    }
}
