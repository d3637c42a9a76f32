// Plain stand-in of the mod loader's class loader: child-first over java.class.path, every class passes through Mixin.
package mixinhost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class TransformingClassLoader extends URLClassLoader {
    static { registerAsParallelCapable(); }
    private static final String[] PARENT_FIRST = { "java.", "javax.", "jdk.", "sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.google.", "org.slf4j.", "mixinhost." };
    volatile IMixinTransformer transformer;

    public TransformingClassLoader(ClassLoader parent) { super(classPath(), parent); }

    private static URL[] classPath() {
        return Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator)).filter(s -> !s.isEmpty())
                .map(s -> { try { return new File(s).toURI().toURL(); } catch (MalformedURLException e) { throw new UncheckedIOException(e); } })
                .toArray(URL[]::new);
    }

    boolean isLoaded(String name) { return findLoadedClass(name) != null; }

    @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String p : PARENT_FIRST) if (name.startsWith(p)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (MixinHostService.invalid.contains(name)) throw new ClassNotFoundException(name + " is a mixin class");
                URL url = findResource(name.replace('.', '/') + ".class");
                if (url == null) return super.loadClass(name, resolve);
                byte[] bytes;
                try (InputStream in = url.openStream()) { bytes = in.readAllBytes(); }
                catch (IOException e) { throw new ClassNotFoundException(name, e); }
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
