package br.com.talvonex.talvonex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import talvonex.backend.BackendServer;

/** Starts the backend stand-in for each test and points the backend setting at it. */
public abstract class BackendTest {

    public static final String CPF = "12345678900";
    public static final String PASSWORD = "senha123";

    protected BackendServer server;
    protected Context context;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startBackend() throws IOException {
        answerOnMainLooper();
        server = BackendServer.start();
        System.setProperty("talvonex.backend", server.url());
        context = RuntimeEnvironment.getApplication();
    }

    /** Starts a screen (a null intent is its default one); it goes after the test. */
    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The controller of a screen start gave, to pause, resume, rotate (recreate) or close it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controller(T screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) return (ActivityController<T>) controller;
        }
        throw new IllegalArgumentException("not started by start(screen, intent)");
    }

    /** Off the (static) bus, as when the screens go (those a test closed already are left). */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : screens) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    @After
    public void stopBackend() {
        System.clearProperty("talvonex.backend");
        server.stop();
    }

    /**
     * Retrofit sends its answers to the main looper only where "java.vm.name" is "Dalvik", as on a
     * device; under Robolectric it would answer on OkHttp's threads. Its platform is chosen once.
     */
    public static void answerOnMainLooper() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Stores a session as the login screen does and answers its token. */
    protected String logIn() {
        String token = server.tokenFor(CPF);
        SaveSharedPreference.setUser(context, token, CPF, CPF);
        return token;
    }

    /** Runs the main looper (where Retrofit answers) until done holds, for at most 15 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A DAO listener that keeps its answer. */
    public static class Answer<T> implements IDaoListener<T> {
        public T response;
        public String error;
        public boolean done;

        @Override
        public void OnResponse(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void OnError(String message) {
            error = message;
            done = true;
        }

        public Answer<T> await() {
            BackendTest.await(() -> done);
            return this;
        }
    }
}
