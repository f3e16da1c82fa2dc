package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import service.customHandler;

import utils.Url;

/** What the tests share: waiting for Ion's answers, the app's preferences and the local server. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, where Ion posts its callbacks, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHYMDRIVER", 0);
    }

    /** A form-encoded POST to the local server, as the app sends it; returns the answer. */
    public static String call(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(Url.baseUrl + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    public static JSONArray array(String path, String... keysAndValues) {
        try {
            return new JSONArray(call(path, keysAndValues));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user on the server, made as sign-in makes it, with a role, a name and region 16. */
    public static String user(String phone, boolean driver, String name) {
        try {
            String id = new JSONObject(call("/user/create", "phoneNumber", phone, "code", "12345", "gcmId", ""))
                    .getJSONArray("response").getJSONObject(0).getString("id");
            call("/user/setUserType", "id", id, "isPassenger", driver ? "0" : "1");
            call("/user/update", "id", id, "fullName", name, "regionId", "16");
            return id;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the application start's car check to store its answer, so that a test's own flags stay. */
    public static void afterStart() {
        waitFor("the start's car check", () -> prefs().contains("isCar"));
    }

    /** Such a user, stored as the signed-in one the way OATHActivity and RoleActivity store it. */
    public static String signIn(String phone, boolean driver, String name) {
        afterStart();
        String id = user(phone, driver, name);
        prefs().edit().putString("id", id).putString("phoneNumber", phone).putString("fullName", name)
                .putString("regionId", "16").putString("isLogged", "true")
                .putString("isDriver", driver ? "true" : "false").putString("isCar", "true").commit();
        return id;
    }

    /** An open order placed on the server by the given user: typeOrderId, needCarId, from, to, price. */
    public static String order(String createrId, String type, String needCar, String from, String to, String price) {
        return call("/order/createPush", "createrId", createrId, "regionId", "16", "typeOrderId", type,
                "needCarId", needCar, "fromA", from, "toB", to, "price", price, "description", "",
                "latitude", "42.3", "longitude", "69.6");
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the drawer item of a NavigationLiveo activity (MainActivity) and lets the section open. */
    public static void openSection(Activity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's fragments and the pages nested in them. */
    private static List<Fragment> fragments(FragmentActivity activity) {
        List<Fragment> all = new ArrayList<Fragment>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null) {
                all.add(f);
                List<Fragment> pages = f.getChildFragmentManager().getFragments();
                all.addAll(pages == null ? List.of() : pages);
            }
        }
        return all;
    }

    /** The list with that id in the resumed fragment of exactly that class, or null while there is none. */
    public static ListView listOf(FragmentActivity activity,
            Class<? extends Fragment> kind, int listId) {
        for (Fragment f : fragments(activity)) {
            if (f != null && f.getClass() == kind && f.isResumed() && f.getView() != null) {
                return (ListView) f.getView().findViewById(listId);
            }
        }
        return null;
    }

    /** Waits until that list shows exactly count rows, and returns it. */
    public static ListView waitForRows(FragmentActivity activity,
            Class<? extends Fragment> kind, int listId, int count) {
        waitFor(count + " rows in " + kind.getSimpleName(), () -> {
            ListView list = listOf(activity, kind, listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return listOf(activity, kind, listId);
    }

    /** MainActivity for the stored user with that drawer row tapped and its section's tab clicked; the page shown. */
    public static <T extends Fragment> T openTab(int section, int tab, Class<T> page) {
        MainActivity activity =
                Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, section);
        ((ViewGroup) activity.findViewById(R.id.tabHost)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : fragments(activity)) {
            if (fragment != null && fragment.getClass() == page && fragment.isResumed()) {
                return page.cast(fragment);
            }
        }
        throw new AssertionError("no " + page.getSimpleName() + " shown");
    }

    /** Where nothing listens: a request sent there fails as it does without a network. */
    public static final String NO_SERVER = "http://127.0.0.1:1";

    /** Does the step with Url.baseUrl at that address, then waits for the toast that tells of the failure. */
    public static void failing(String base, Runnable step) {
        String server = Url.baseUrl;
        Url.baseUrl = base;
        ShadowToast.reset();
        try {
            step.run();
            waitFor("the failure shown", () -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            Url.baseUrl = server;
        }
    }

    /** A server that answers every request with an empty body; its address. */
    public static String emptyAnswers() throws IOException {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        return "http://127.0.0.1:" + empty.getAddress().getPort();
    }

    /** MainActivity's page opened with no server, once its failed load shows the text with that id; its view. */
    public static View failedLoad(int section, int tab, Class<? extends Fragment> page, int emptyText) {
        String server = Url.baseUrl;
        Url.baseUrl = NO_SERVER;
        try {
            View view = openTab(section, tab, page).getView();
            waitFor("the failed load", () -> view.findViewById(emptyText).isShown());
            return view;
        } finally {
            Url.baseUrl = server;
        }
    }

    /** How often the list is redrawn in the 3 s after its screen is destroyed. */
    public static int redrawsAfterDestroy(ActivityController<MainActivity> screen, ListView list) {
        AtomicInteger redraws = new AtomicInteger();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws.incrementAndGet();
            }
        });
        screen.pause().stop().destroy();
        redraws.set(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return redraws.get();
    }

    /** The extras of a new open order as its push carries them. */
    public static final String[] PUSHED_ORDER = {"orderId", "900", "createrId", "5", "fromA", "Пуш", "toB", "Куда",
            "price", "500", "isActive", "1", "createrPhoneNumber", "7099999999", "createdAt", "2026-01-01 10:00:00",
            "latitude", "42.3", "longitude", "69.6"};

    /** A push as the push service delivers it: a broadcast to customHandler with its type and extras. */
    public static void push(String type, String... keysAndValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                customHandler.class).putExtra("type", type);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the EditText with this id under the given view; the field. */
    public static EditText type(View root, int id, String text) {
        EditText field = (EditText) root.findViewById(id);
        field.setText(text);
        return field;
    }

    /** The texts of a list's row as its adapter binds it. */
    public static List<String> row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }
}
