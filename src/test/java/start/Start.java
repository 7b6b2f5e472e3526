package start;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the launcher under Robolectric, follows each started activity until it settles, and
 * prints each screen's visible text and writes its screenshot to target/screens/. Arguments: an activity class
 * name and key=value extras open that screen instead; --tap=WORD taps the view whose text holds WORD where a
 * screen shows one (e.g. --tap=guest signs in as a guest on the login screen), the words in order, each screen
 * taking the next ones it shows; --tap=@ID taps the view of that id name; a number value becomes an int extra.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp", shadows = Device.Pictures.class) // a tall phone: the home grid and the drawer lay out all their rows
public class Start {
    public static void main(String[] arguments) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (arguments.length == 0 && !System.getProperty("start", "").isBlank()) {
            arguments = System.getProperty("start").trim().split("\\s+"); // mvn ... -Dstart="ARGS"
        }
        System.setProperty("start.args", String.join("\u0001", arguments));
        int failures = 0;
        for (Failure f : new JUnitCore().run(Request.method(Start.class, "run")).getFailures()) {
            System.err.println(f.getTrace());
            failures++;
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String joined = System.getProperty("start.args", "");
        List<String> a = new ArrayList<>(), steps = new ArrayList<>();
        for (String arg : joined.isEmpty() ? new String[0] : joined.split("\u0001")) {
            if (arg.startsWith("--")) steps.add(arg);
            else a.add(arg);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                a.isEmpty() ? "com.seltavik.cg.activity.CheckSDCard" : a.get(0));
        for (int i = 1; i < a.size(); i++) {
            String[] kv = a.get(i).split("=", 2);
            if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else if (kv[1].matches("-?\\d{1,9}")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        LocalServer.install();
        Screens.network(true);
        DeviceLocation.set(System.getProperty("location", "")); // -Dlocation=LAT,LNG: the device's last fix
        Device.setUp(System.getProperty("accounts", "")); // -Daccounts=a@example.com,...: Google accounts; audio plays
        // a named screen (other than the launcher and splash, which install it) finds the data a first start installs
        if (!a.isEmpty() && !a.get(0).matches(".*\\.(CheckSDCard|SplashScreen)")) app.content.ShippedData.install();
        new Walk(steps).run(intent);
    }
}
