/*
 * Stand-in for the Facebook SDK's AppEventsLogger, under its minified name p1.o_2: static e is
 * newLogger, b is logEvent. Events are recorded in memory (LOGGED), not sent.
 */
package p1;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class o_2 {
    /** Every event logged, as "name value {params}". */
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<>());

    public static o_2 e(Context context) {
        return new o_2();
    }

    public void b(String eventName, double valueToSum, Bundle parameters) {
        LOGGED.add(eventName + " " + valueToSum + " " + parameters);
    }
}
