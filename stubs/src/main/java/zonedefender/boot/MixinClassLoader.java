// Part of the stand-in for Fabric Loader (written for this project, not Fabric's code).
// Installed as the system class loader; defines the game, Fabric and mod classes itself so that
// Mixin's transformer can apply the mods' mixins to them. Everything else comes from the parent.
package zonedefender.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class MixinClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /**
     * This loader claims classes by a fixed list of name prefixes; Fabric's Knot loader instead
     * defines whatever it finds on the game and mod class path.
     */
    private static final String[] OWN_PREFIXES = {
        "net.minecraft.", "net.fabricmc.", "com.mojang.", "net.velriren.", "zonedefender.host."
    };

    private static volatile MixinClassLoader instance;

    private final Object bootLock = new Object();
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private volatile IMixinTransformer transformer;
    private boolean booting;
    private Throwable bootFailure;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    static MixinClassLoader instance() {
        if (instance == null) {
            throw new IllegalStateException("MixinClassLoader is not installed");
        }
        return instance;
    }

    static boolean isOwn(String name) {
        for (String prefix : OWN_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwn(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = define(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        byte[] bytes = null;
        if (url != null) {
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        IMixinTransformer t = mixinTransformer();
        if (t != null) {
            // With no class file this may still be a class that Mixin generates.
            bytes = t.transformClassBytes(name, name, bytes);
        }
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length, domainFor(url, path));
    }

    /** Starts Mixin on first use; returns null only while Mixin itself is starting on this thread. */
    private IMixinTransformer mixinTransformer() {
        // Mixin starts lazily, when the first of this loader's own classes is defined, whereas
        // Fabric Loader starts Mixin during launch before any game class loads.
        IMixinTransformer t = transformer;
        if (t != null) {
            return t;
        }
        synchronized (bootLock) {
            if (transformer != null || booting) {
                return transformer;
            }
            if (bootFailure != null) {
                throw new IllegalStateException("Mixin failed to start", bootFailure);
            }
            booting = true;
            try {
                transformer = MixinHostService.start(getParent());
                return transformer;
            } catch (RuntimeException | Error e) {
                bootFailure = e;
                throw e;
            } finally {
                booting = false;
            }
        }
    }

    private ProtectionDomain domainFor(URL url, String path) {
        if (url == null) {
            return null;
        }
        String s = url.toString();
        String base;
        if (s.startsWith("jar:") && s.contains("!/")) {
            base = s.substring(4, s.lastIndexOf("!/"));
        } else if (s.endsWith(path)) {
            base = s.substring(0, s.length() - path.length());
        } else {
            return null;
        }
        return domains.computeIfAbsent(base, b -> {
            try {
                return new ProtectionDomain(new CodeSource(new URL(b), (Certificate[]) null), null, this, null);
            } catch (MalformedURLException e) {
                return null;
            }
        });
    }

    @Override
    public URL getResource(String name) {
        // Resources always come from the parent here; Knot looks on its own class path first and
        // only then asks the parent.
        return getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return getParent().getResources(name);
    }
}
