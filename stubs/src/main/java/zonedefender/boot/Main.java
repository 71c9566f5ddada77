// Part of the stand-in for Fabric Loader (written for this project, not Fabric's code).
// Launcher entry point: checks that MixinClassLoader is the system class loader, then runs the host.
package zonedefender.boot;

import java.lang.reflect.InvocationTargetException;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (!(system instanceof MixinClassLoader)) {
            System.err.println("Error: start Java with -Djava.system.class.loader=zonedefender.boot.MixinClassLoader");
            System.exit(1);
        }
        Class<?> host = Class.forName("zonedefender.host.Host", true, system);
        try {
            host.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
