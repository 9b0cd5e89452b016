package com.pelrivo.breakingpush;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.breakingpush.console.ConnectivityHelper;
import com.pelrivo.breakingpush.console.ConsoleManager;
import com.pelrivo.breakingpush.console.UserActivityManager;
import com.pelrivo.breakingpush.mediaplayer.NotificationPlayerNew;
import com.pelrivo.breakingpush.service.KonsoleFirebaseMessagingService;
import com.pelrivo.breakingpush.smartnotification.InteractionManager;
import com.pelrivo.breakingpush.smartnotification.SmartNotificationManager;
import com.pelrivo.breakingpush.utils.PreferencesHelper;
import com.pelrivo.breakingpush.workers.KonsoleWorkManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import de.pelrivo.radiob.AppDriver;
import kotlin.coroutines.EmptyCoroutineContext;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the push tests add to the manifest's Application, which starts the push library itself: what
 * Android does and Robolectric does not (the manifest's content providers: AppDriver.startProviders;
 * a new process for each test), and the console (console_url: 127.0.0.1:5990) played by a MockWebServer.
 */
final class PushTestSupport {
    /**
     * The value the "as" field of the registration form must carry; RegistrationTest compares
     * against it.
     */
    static final String APP_SECRET = "radiob-local-secret";

    /**
     * After each test, as a new process would: the library's, WorkManager's and androidx.startup's
     * singletons outlive a Robolectric test, so the next test's Application starts from none.
     */
    static void resetSingletons() throws Exception {
        // Each class gets its instance field set to null, so the next getInstance() builds it
        // again on the next test's Application.
        for (Class<?> c : new Class<?>[]{BreakingPush.class, ConfigurationManager.class, ConsoleManager.class,
                ConnectivityHelper.class, SmartNotificationManager.class, InteractionManager.class,
                KonsoleWorkManager.class, UserActivityManager.class}) {
            setStatic(c, "instance", null);
        }
        // This one gets a new instance rather than null, built through its no-argument
        // constructor.
        Constructor<NotificationPlayerNew> player = NotificationPlayerNew.class.getDeclaredConstructor();
        player.setAccessible(true);
        setStatic(NotificationPlayerNew.class, "instance", player.newInstance());
        // The default instance and the delegate are both cleared, so the next WorkManager is made
        // on the new Application.
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        // Without this, androidx.startup would not run its initializers again for the next test.
        setStatic(AppInitializer.class, "sInstance", null);
    }

    /** The device key the app made at its start. */
    static String deviceKey() {
        return de.pelrivo.webapp.library.Application.getInstance().getDeviceKey();
    }

    /** The state a successful console registration leaves. */
    static void setRegistered(Application app) {
        PreferencesHelper.with(app).putString("pk", "token-0");
        PreferencesHelper.with(app).putBoolean("is_reg", true);
    }

    /**
     * Launches the app on a device that registered with the console on an earlier run (FCM is not
     * here), the console answering ok, and lets its page finish loading.
     */
    static AppDriver launchRegistered(MockWebServer console) throws Exception {
        // Ten ok answers are queued ahead, so every console call of the launch up to ten gets an
        // ok answer, in order.
        for (int i = 0; i < 10; i++) {
            console.enqueue(answer("{\"error\":0}"));
        }
        // The registered state must be stored before launch, so startup reads it.
        setRegistered(RuntimeEnvironment.getApplication());
        AppDriver app = AppDriver.launch();
        if (!app.waitForMainPage(60_000)) {
            throw new AssertionError("main page not loaded");
        }
        app.pageFinished();
        return app;
    }

    static MockWebServer startConsole() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 5990);
        return server;
    }

    static MockResponse answer(String json) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json);
    }

    static Map<String, String> form(RecordedRequest request) {
        // The body is form-encoded, so parsing it as the query of a dummy URL decodes it:
        // "pk=a%20b&dk=1" gives pk "a b" and dk "1". For a repeated name only the first value is
        // kept.
        HttpUrl parsed = HttpUrl.get("http://x/?" + request.getBody().readUtf8());
        Map<String, String> fields = new HashMap<>();
        for (String name : parsed.queryParameterNames()) {
            fields.put(name, parsed.queryParameter(name));
        }
        return fields;
    }

    /** Hands the service a data message as FCM would, and lets the main thread run it. */
    static void receivePush(KonsoleFirebaseMessagingService service, Map<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/test");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        service.onMessageReceived(new RemoteMessage(bundle));
        // Runs what onMessageReceived posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (console answers arrive on OkHttp's thread). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms make about 5 s. The condition is checked before each pause, so one
        // already met returns at once.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 5 s");
        }
    }

    /** The inputs of the work queued under this tag. */
    static List<Data> queuedInputs(Application app, String tag) throws Exception {
        List<Data> inputs = new ArrayList<>();
        // get() blocks until the tag lookup completes.
        for (WorkInfo info : WorkManagerImpl.getInstance(app).getWorkInfosByTag(tag).get()) {
            // Room refuses the main thread
            inputs.add(Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app)
                    .getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString()).input).get());
        }
        return inputs;
    }

    /** Runs a worker of the app on this input, as WorkManager would once its delay and network are met. */
    static ListenableWorker.Result runWorker(Application app, Class<? extends ListenableWorker> worker, Data input,
                                             int runAttempt) throws Exception {
        // The executor Runnable::run runs tasks inline on this thread. runAttempt lets a test run
        // the worker as a retry.
        WorkerParameters params = new WorkerParameters(java.util.UUID.randomUUID(), input, new HashSet<String>(),
                new WorkerParameters.RuntimeExtras(), runAttempt, 0, Runnable::run, EmptyCoroutineContext.INSTANCE,
                null, null, null, null);
        // Only Worker subclasses fit this cast. doWork() runs synchronously and its result is
        // returned as is.
        return ((androidx.work.Worker) worker.getConstructor(android.content.Context.class, WorkerParameters.class)
                .newInstance(app, params)).doWork();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // The field must be declared on c itself; a superclass field throws NoSuchFieldException.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private PushTestSupport() {
    }
}
