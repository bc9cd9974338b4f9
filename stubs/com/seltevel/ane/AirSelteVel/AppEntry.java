/* Stand-in for the AIR application's entry activity (<package>.AppEntry), which the AIR packager
 * generates for the host app and which is not part of this repository. NotificationAction starts it
 * and the example uses it as the AIR activity. */
package com.seltevel.ane.AirSelteVel;

import android.app.Activity;

public class AppEntry extends Activity {
}
