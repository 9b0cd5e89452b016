/*
 * Replaces Application's default service fields with implementations loaded by class name, so the
 * app still runs whether or not those classes are packaged. initAllTrackers checks one boolean
 * resource per service and calls the matching init method. Each init loads the class and creates
 * it through its no-arg constructor, keeping it only if it implements the expected interface. It
 * then falls back to an empty or default implementation if the field is null and calls init on the
 * result. Offboarding is the one exception: it is referenced directly and gets no init call here,
 * because Application calls initAppDiscovery on it later.
 */
package de.pelrivo.webapp.library;

import android.content.Context;

import com.pelrivo.library.rbb.offboarding.RbbOffboardingImpl;

import de.pelrivo.webapp.library.interfaces.cmp.Usercentrics;
import de.pelrivo.webapp.library.interfaces.cmp.UsercentricsEmptyImpl;
import de.pelrivo.webapp.library.interfaces.rbb.offboarding.RbbOffboarding;
import de.pelrivo.webapp.library.interfaces.rbb.offboarding.RbbOffboardingEmptyImpl;
import de.pelrivo.webapp.library.interfaces.tracking.FirebaseAnalytics;
import de.pelrivo.webapp.library.interfaces.tracking.FirebaseAnalyticsEmptyImpl;
import de.pelrivo.webapp.library.interfaces.tracking.OnePlusXTracker;
import de.pelrivo.webapp.library.interfaces.tracking.OnePlusXTrackerEmptyImpl;
import de.pelrivo.webapp.library.interfaces.tracking.QuantumCastTracking;
import de.pelrivo.webapp.library.interfaces.tracking.QuantumCastTrackingImpl;

public abstract class TrackerInitializer {

    /**
     * Init firebase analytics dynamically.
     *
     * @param app application object for init.
     */
    public static void initFirebaseAnalytics(Application app) {
        //  Init Firebase
        try {
            // If the class is absent, ClassNotFoundException is caught and the existing Firebase
            // field stays; a loaded object that is not a FirebaseAnalytics is discarded.
            Class<?> firebaseTracker = Class.forName("de.pelrivo.analytics_firebase.FirebaseAnalyticsImpl");
            Object firebaseObject = firebaseTracker.newInstance();
            if (firebaseObject instanceof FirebaseAnalytics) {
                app.firebase = (FirebaseAnalytics) firebaseObject;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.getMessage();
        }
        // Ensures init runs on a non-null object, using the empty implementation if the field is
        // null.
        if (app.firebase == null) app.firebase = new FirebaseAnalyticsEmptyImpl();
        app.firebase.init(app);
    }

    /**
     * Init OnePlusX tracker dynamically.
     *
     * @param app application object for init.
     */
    public static void initOnePlusXTracker(Application app) {
        //  Init OnePlusX
        try {
            Class<?> mComTracker = Class.forName("com.pelrivo.library.analytics.oneplusx.impl.OnePlusXTrackerImpl");
            Object tracker = mComTracker.newInstance();
            if (tracker instanceof OnePlusXTracker) {
                app.onePlusXTracker = (OnePlusXTracker) tracker;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.getMessage();
        }
        if (app.onePlusXTracker == null) app.onePlusXTracker = new OnePlusXTrackerEmptyImpl();
        app.onePlusXTracker.init(app);
    }

    /**
     * Init QuantumCast tracker dynamically.
     *
     * @param app application object for init.
     */
    public static void initQuantumCastTracker(Application app) {
        //  Init QuantumCastTracking KPI
        try {
            // Same pattern as the Firebase loader; the fallback here is QuantumCastTrackingImpl
            // rather than an empty implementation.
            Class<?> mComTracker = Class.forName("de.pelrivo.quantum.tracking.impl.QuantumCastAppTrackingImpl");
            Object tracker = mComTracker.newInstance();
            if (tracker instanceof QuantumCastTracking) {
                app.quantumCastTracker = (QuantumCastTracking) tracker;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.getMessage();
        }
        if (app.quantumCastTracker == null) app.quantumCastTracker = new QuantumCastTrackingImpl();
        app.quantumCastTracker.init(app);
    }

    /**
     * Init usercentrics dynamically.
     *
     * @param app application object for init.
     */
    public static void initUsercentrics(Application app) {
        //  Init usercentrics
        try {
            Class<?> mComTracker = Class.forName("de.pelrivo.usercentrics.UsercentricsAppImpl");
            Object tracker = mComTracker.newInstance();
            if (tracker instanceof Usercentrics) {
                app.usercentrics = (Usercentrics) tracker;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.getMessage();
        }
        if (app.usercentrics == null) app.usercentrics = new UsercentricsEmptyImpl();
        app.usercentrics.init(app);
    }

    /**
     * Loading all available/installed trackers dynamically.
     *
     * @param app application for init.
     */
    public static void initAllTrackers(Application app) {
        Context context = app.getApplicationContext();
        // Order is consent manager first, then trackers, then shared libraries; each step is
        // skipped when its resource flag is false, leaving Application's default for that field.
        if (context.getResources().getBoolean(R.bool.usercentrics_enabled)) {
            initUsercentrics(app);
        }
        // Init tracking libs

        if (context.getResources().getBoolean(R.bool.firebase_enabled)) {
            initFirebaseAnalytics(app);
        }

        if (context.getResources().getBoolean(R.bool.quantum_cast_kpi_enabled)) {
            initQuantumCastTracker(app);
        }

        if (context.getResources().getBoolean(R.bool.oneplusx_tracking_enabled)) {
            initOnePlusXTracker(app);
        }
        // Init shared libraries
        if (context.getResources().getBoolean(R.bool.rbb_offboarding_enabled)) {
            initRbbOffboarding(app);
        }
    }

    /**
     * Init RBB offboarding library.
     *
     * @param app application from init.
     */
    public static void initRbbOffboarding(Application app) {
        // It is always available
        try {
            // The class is referenced at compile time, so only instantiation errors can occur and
            // ClassNotFoundException is not caught; unlike the other loaders, no init call
            // follows.
            Class<?> mComTracker = RbbOffboardingImpl.class;
            Object tracker = mComTracker.newInstance();
            if (tracker instanceof RbbOffboarding) {
                app.rbbOffboarding = (RbbOffboarding) tracker;
            }
        } catch (IllegalAccessException | InstantiationException e) {
            e.getMessage();
        }
        if (app.rbbOffboarding == null) app.rbbOffboarding = new RbbOffboardingEmptyImpl();
    }
}
