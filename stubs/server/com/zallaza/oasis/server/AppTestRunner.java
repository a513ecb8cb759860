package com.zallaza.oasis.server;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The host's part that Robolectric leaves out: a device creates the manifest's ContentProviders
 * (Firebase's init provider among them) before Application.onCreate, and Robolectric 4.18.1 does
 * so only when its test environment is told to. Tests and AppHost run with this runner.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // Tests share the class loader, and ML Kit's init provider refuses a second start: forget the last one.
        Class<?> mlKit = Class.forName("com.google.mlkit.common.sdkinternal.MlKitContext", true, bootstrappedMethod.getDeclaringClass().getClassLoader());
        for (Field field : mlKit.getDeclaredFields()) {
            if (field.getType() == mlKit) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
