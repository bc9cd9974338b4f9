/*
 * Runs a call file against the three extensions inside a Robolectric Android app, one call a line,
 * and prints each call with its result or its error. Each line has ${name} placeholders filled
 * from values, is split into typed words, and is handed to call. call either installs another app,
 * calls UnityBridge, or starts the app once through startApp and then runs a built-in command or
 * an extension function. After every line, settle drains the main looper and launches the
 * activities the code asked for. The activities list is the screen stack: the last entry is the
 * top that back, screenshot and click work on.
 */
package com.seltevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;

import dalvik.system.CloseGuard;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.AppEntry;
import com.seltevel.ane.AirSelteVel.providers.TutoProvider;
import com.seltevel.ane.AirSelteVel.receivers.InstallReceiver;
import com.seltevel.ane.AirSelteVel.unity.UnityBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the AIR runtime (and Unity, for UnityBridge) for the three extensions while Robolectric
 * plays Android, and runs the calls of the file named by the system property airhost.calls, one a
 * line. AirHost runs this class through JUnit; the README describes the call file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirHostSession {
    /**
     * Each pair gives the name a call line uses as its first word and the class created by
     * reflection in startApp. The order here is the order the contexts are initialised and stored
     * in.
     */
    private static final String[][] EXTENSIONS = {
            {"AirSelteVel", "com.seltevel.ane.AirSelteVel.AirSelteVelExtension"},
            {"CTWManager", "com.miratra.ctwmanager.CTWManager"},
            {"Chartboost", "com.miratra.ads.chartboost.Main"}};
    /**
     * Group 1 is the inside of a double-quoted run, with the quotes dropped; group 2 is any other
     * run of non-spaces. For example, click "a b" gives click and a b.
     */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    /**
     * Keyed by the first element of each EXTENSIONS pair and filled once by startApp. Before that
     * it is empty, so callFunction reports every function as missing.
     */
    private final Map<String, FREContext> contexts = new LinkedHashMap<>();
    /** What ${name} stands for in a call: adserver, event (the last event's level) and event.<key> of a JSON level. */
    private final Map<String, String> values = new ConcurrentHashMap<>();
    /**
     * Controllers in launch order; settle appends new ones and removes finished ones.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Application app;
    /**
     * Stays null until startApp has run, so it also serves as the flag that the app has started.
     */
    private Activity airActivity;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // When the property is unset, ${adserver} becomes an empty string.
        values.put("adserver", System.getProperty("airhost.adserver", ""));
        // Logger.d writes through android.util.Log at debug level; the framework's warnings and the
        // test harness's lifecycle lines are left out.
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                // Only debug lines pass, and the test monitor's debug lines are dropped as well.
                if (line.startsWith("D/") && !line.startsWith("D/LifecycleMonitor")) {
                    super.println(line);
                }
            }
        };
        // Discards CloseGuard leak reports instead of printing them.
        CloseGuard.setReporter((message, allocationSite) -> { });
        // Frames (layout, drawing, animations) come as the main looper's clock moves, as on a
        // device, so a screen with an endless animation still lets the looper go idle.
        ShadowChoreographer.setPaused(true);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("airhost.calls")))) {
            line = line.trim();
            // Blank lines and comment lines are echoed unchanged, so the output keeps the call
            // file's layout.
            if (line.isEmpty() || line.startsWith("#")) {
                System.out.println(line);
                continue;
            }
            // Values come from earlier lines' events, so a line can use what a previous call
            // reported. For example, after an event whose level is {"id":"7"}, ${event.id} becomes
            // 7. A placeholder with no value yet is left as written.
            for (Map.Entry<String, String> value : values.entrySet()) {
                line = line.replace("${" + value.getKey() + "}", value.getValue());
            }
            System.out.println("> " + line);
            try {
                // A null result means the call has nothing to show, so no = line is printed.
                String result = call(words(line));
                if (result != null) {
                    System.out.println("  = " + result);
                }
            } catch (Throwable e) {
                // method.invoke in unity wraps whatever UnityBridge throws; printing the cause
                // shows that exception rather than the wrapper.
                System.out.println("  ! " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            // Runs even when the call failed, so activities started before the failure are still
            // launched and finished ones are torn down.
            try {
                settle();
            } catch (Throwable e) {
                System.out.println("  ! " + e);
            }
        }
    }

    /** Whole numbers become Integer, true and false Boolean, the rest (and anything quoted) String. */
    private static List<Object> words(String line) {
        // For example, Unity SetDebugMode true gives the String Unity, the String SetDebugMode and
        // Boolean.TRUE, while "12" in quotes stays the String 12.
        List<Object> words = new ArrayList<>();
        Matcher m = WORD.matcher(line);
        while (m.find()) {
            String w = m.group(2);
            // At most nine digits are turned into an Integer, so Integer.valueOf cannot overflow.
            // A ten-digit word such as 1234567890 stays a String.
            words.add(w == null ? m.group(1) : w.matches("-?\\d{1,9}") ? Integer.valueOf(w)
                    : w.equals("true") || w.equals("false") ? Boolean.valueOf(w) : w);
        }
        return words;
    }

    private String call(List<Object> words) throws Exception {
        // The line is non-empty after trimming, so there is always a first word. A first word that
        // parsed as a number or boolean fails this cast, and run prints the ClassCastException.
        String command = (String) words.get(0);
        List<Object> args = words.subList(1, words.size());
        // install and Unity return before startApp, so they can run before the app exists. An
        // install line placed first therefore puts the other app on the device before the app
        // starts.
        if (command.equals("install")) {
            install((String) args.get(0), args);
            return null;
        }
        if (command.equals("Unity")) {
            return unity(String.valueOf(args.get(0)), args.subList(1, args.size()));
        }
        // Every other command needs the app, so the first such line starts it.
        startApp();
        switch (command) {
            case "wait":
                // The argument may be an Integer or an unquoted word such as 1.5, so it goes
                // through text to get a double.
                waitFor(Double.parseDouble(String.valueOf(args.get(0))));
                return null;
            case "click":
                return click(String.valueOf(args.get(0)));
            case "back":
                top().onBackPressed();
                return null;
            case "tap-notification":
                // The id must have been written as a whole number; anything else fails this cast.
                tapNotification((Integer) args.get(0));
                return null;
            case "broadcast-referrer":
                // Sent explicitly to InstallReceiver with the referrer text as the extra, as the
                // store would deliver it after an install.
                app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                        .setComponent(new ComponentName(app, InstallReceiver.class))
                        .putExtra("referrer", String.valueOf(args.get(0))));
                return null;
            case "screenshot":
                return screenshot(String.valueOf(args.get(0)));
            default:
                // Any other first word names an extension, for example AirSelteVel IsInstalled
                // com.example.game; the next word is the function name.
                return callFunction(command, args);
        }
    }

    /** As Android starts the app: its provider first, then the AIR activity; then AIR loads the extensions. */
    private void startApp() throws Exception {
        // Returns at once after the first run, so the provider, activity and contexts are created
        // only once.
        if (airActivity != null) {
            return;
        }
        // The device's store and browser, so the links the ads open resolve.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("market");
        links.addDataScheme("http");
        links.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);

        // The provider is created under authority <package>.tutoprovider before the activity
        // exists, in the same order Android uses.
        Robolectric.buildContentProvider(TutoProvider.class).create(app.getPackageName() + ".tutoprovider");
        // setup takes the activity through create, start and resume, so it is on screen as the
        // first entry of activities.
        ActivityController<AppEntry> controller = Robolectric.buildActivity(AppEntry.class).setup();
        activities.add(controller);
        airActivity = controller.get();
        // Gives Unity-side code the AIR activity as the current activity.
        UnityPlayer.currentActivity = airActivity;
        for (String[] extension : EXTENSIONS) {
            // Each extension class needs a public no-argument constructor. initialize must run
            // before createContext, and the context gets the activity before any of its functions
            // are called.
            FREExtension initializer = (FREExtension) Class.forName(extension[1]).getDeclaredConstructor().newInstance();
            initializer.initialize();
            FREContext context = initializer.createContext("");
            context.setActivity(airActivity);
            String name = extension[0];
            // name is captured per extension, so every printed event shows which extension sent
            // it.
            context.setStatusListener((c, code, level) -> {
                System.out.println("[event] " + name + " " + code + " " + level);
                values.put("event", level);
                try {
                    // For a JSON object level, every key is also stored as event.<key>, with
                    // numbers turned into text by getString. For example, {"n":2} stores event.n
                    // as 2. A level that is not JSON leaves only event, and keys from earlier JSON
                    // events keep their old values.
                    JSONObject json = new JSONObject(level);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put("event." + key, json.getString(key));
                    }
                } catch (JSONException notJson) {
                }
            });
            // A later extension with the same name would replace the earlier one; the three names
            // here are distinct.
            contexts.put(name, context);
        }
    }

    /** Another of the maker's apps: a package with a provider "<bundle>.tutoprovider", holding a row for this app. */
    private void install(String bundle, List<Object> args) {
        // args still holds the bundle at index 0. The optional referrer is at index 1 and the
        // production app id, which must be a whole number, is at index 2, as in install
        // com.example.game ref42 7.
        OtherAppProvider standIn = OtherAppProvider.install(app, bundle);
        // With fewer than three words after install, the package is installed with an empty
        // referrers table.
        if (args.size() >= 3) {
            standIn.addReferrer(app.getPackageName(), (Integer) args.get(2), String.valueOf(args.get(1)));
        }
    }

    private String callFunction(String extension, List<Object> args) throws Exception {
        FREContext context = contexts.get(extension);
        // args.get(0) is the function name. An unknown extension or function ends in the
        // IllegalArgumentException below, and a line with no function name fails at get(0).
        FREFunction function = context == null ? null : context.getFunctions().get(String.valueOf(args.get(0)));
        if (function == null) {
            throw new IllegalArgumentException("no function " + extension + " " + args.get(0));
        }
        // The words after the function name become its arguments, converted by type: Integer to an
        // int object, Boolean to a boolean object, and everything else to a string object.
        FREObject[] objects = new FREObject[args.size() - 1];
        for (int i = 0; i < objects.length; i++) {
            Object arg = args.get(i + 1);
            objects[i] = arg instanceof Integer ? FREObject.newObject((Integer) arg)
                    : arg instanceof Boolean ? FREObject.newObject((Boolean) arg) : FREObject.newObject((String) arg);
        }
        // The returned object is shown as text; a null return shows as null.
        return String.valueOf(function.call(context, objects));
    }

    /**
     * The UnityBridge method of that name whose other parameters take the given arguments. Only one
     * that takes a Context or Activity starts the app, so "Unity SetDebugMode true" as the first
     * line shows what the app logs while it starts.
     */
    private String unity(String name, List<Object> args) throws Exception {
        // The label lets the inner loop give up on one overload and move on to the next.
        search:
        for (Method method : UnityBridge.class.getMethods()) {
            // getMethods lists only public methods, so only public static ones are candidates.
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] parameters = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                // Context and Activity parameters are filled by the session, not from words, and
                // starting the app here is why only such methods start it.
                if (types[i] == Activity.class || types[i] == Context.class) {
                    startApp();
                    parameters[i] = types[i] == Activity.class ? airActivity : app;
                } else if (next == args.size()) {
                    continue search;
                } else {
                    String arg = String.valueOf(args.get(next++));
                    // Each word is converted to the parameter type. An int parameter with a
                    // non-number word throws NumberFormatException, and the word null becomes a
                    // null String. For example, SetDebugMode(boolean) with true receives
                    // Boolean.TRUE.
                    parameters[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == boolean.class ? Boolean.valueOf(arg)
                            : arg.equals("null") ? null : arg;
                }
            }
            // The overload is taken only if it used every word; one with fewer parameters than
            // words falls through to the next candidate.
            if (next == args.size()) {
                Object result = method.invoke(null, parameters);
                return method.getReturnType() == void.class ? null : String.valueOf(result);
            }
        }
        // Reached when no public static method of that name fits the number of words after the
        // Context and Activity parameters are filled.
        throw new IllegalArgumentException("no UnityBridge." + name + " taking " + args.size() + " arguments");
    }

    /** Background threads run in real time while the main looper's clock moves by the same steps. */
    private void waitFor(double seconds) throws Exception {
        // For example, 0.25 seconds is 250 ms, run as steps of 100, 100 and 50.
        long total = Math.round(seconds * 1000);
        for (long done = 0; done < total; done += 100) {
            // Sleeping in real time lets background threads, such as network loads, make progress.
            Thread.sleep(Math.min(100, total - done));
            // The main looper's clock then moves forward by the same step, so posted delays and
            // timeouts come due in step with the sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, total - done)));
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // The alarm list is copied because firing an alarm can add or remove alarms while the
            // loop runs.
            for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                // Wall-clock alarms are compared with System.currentTimeMillis; the others are
                // compared with elapsedRealtime, which follows the looper clock.
                boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
                if (alarm.getTriggerAtMs() <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                    System.out.println("[alarm] fired");
                    alarms.fireAlarm(alarm);
                }
            }
            // Activities that an alarm or a delayed message started are launched inside the wait,
            // not only after it.
            settle();
        }
    }

    /** Runs what the main thread has due, launches the activities the code started and destroys finished ones. */
    private void settle() throws Exception {
        // Runs every message the main thread has due at the current looper time, without moving
        // the clock.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Drains the queue of activity starts that the app has recorded since the last settle.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            // Starts with no explicit component, or for another package such as the browser, are
            // only printed and never launched.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("[activity] started outside the app: " + intent.getAction() + " " + intent.getDataString());
                continue;
            }
            // Throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            System.out.println("[activity] started " + type.getSimpleName());
            activities.add(Robolectric.buildActivity(type, intent).setup());
            // Idling after each launch lets the new activity start others, and the loop picks
            // those up too.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list is copied because finished controllers are removed while it is iterated.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                // The activity is taken from resumed through pause and stop to destroyed, the same
                // order a device uses.
                controller.pause().stop().destroy();
                activities.remove(controller);
                System.out.println("[activity] finished " + controller.get().getClass().getSimpleName());
            }
        }
    }

    private Activity top() {
        // This is the activity launched last that is still alive. It is never empty once startApp
        // has run, and every command that uses it runs after startApp.
        return activities.get(activities.size() - 1).get();
    }

    private String click(String idName) {
        // getIdentifier returns 0 for an unknown name, which skips the loop and leads to the error
        // below.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // Searches from the top activity down, so a view on the newest screen wins over one with
        // the same id underneath it.
        for (int i = activities.size() - 1; id != 0 && i >= 0; i--) {
            View view = activities.get(i).get().findViewById(id);
            if (view != null) {
                // performClick reports whether a click listener handled the click.
                return String.valueOf(view.performClick());
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on screen");
    }

    private void tapNotification(int id) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (shown.getId() == id) {
                // Sends the notification's content intent as a tap would; a cancelled
                // PendingIntent throws CanceledException.
                shown.getNotification().contentIntent.send();
                // Only auto-cancel notifications disappear on tap, as on a device.
                if ((shown.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(shown.getTag(), id);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + id + " shown");
    }

    private String screenshot(String file) throws Exception {
        // One frame, so a screen that just opened is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        View view = top().getWindow().getDecorView();
        // A decor view that has not been laid out has zero width, and createBitmap rejects a zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // For example, shot.png (320x470, AppEntry): the file, the bitmap size and the top
        // activity's class.
        return file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ", " + top().getClass().getSimpleName() + ")";
    }
}
