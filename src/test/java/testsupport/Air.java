package testsupport;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Plays the AIR runtime's part for the tests: creates a context, calls its functions by key, records status events. */
public final class Air {
    /** Status events as "CODE level", in arrival order. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final FREContext context;

    public Air(FREExtension extension, Activity activity) {
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(activity);
        context.setStatusListener((ctx, code, level) -> events.add(code + " " + level));
    }

    /** Calls the function under key with Strings, Integers and Booleans wrapped as FREObjects. */
    public FREObject call(String key, Object... args) throws Exception {
        FREObject[] wrapped = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            wrapped[i] = a instanceof Integer ? FREObject.newObject((Integer) a)
                    : a instanceof Boolean ? FREObject.newObject((Boolean) a)
                    : FREObject.newObject((String) a);
        }
        return context.getFunctions().get(key).call(context, wrapped);
    }

    /** Event codes only, in arrival order. */
    public List<String> codes() {
        List<String> codes = new ArrayList<String>();
        synchronized (events) {
            for (String e : events) {
                codes.add(e.split(" ", 2)[0]);
            }
        }
        return codes;
    }
}
