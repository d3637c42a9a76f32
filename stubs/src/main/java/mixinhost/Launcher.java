// Stand-in for the mod loader's launcher: boots Mixin, then runs host.Host inside the transforming
// class loader.
package mixinhost;

import java.lang.reflect.InvocationTargetException;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        TransformingClassLoader loader = new TransformingClassLoader(Launcher.class.getClassLoader());
        MixinHostService.loader = loader;
        MixinBootstrap.init();
        // Configs without a target are only picked up in the DEFAULT phase.
        HostAgent.phaseSetter.accept(MixinEnvironment.Phase.INIT);
        HostAgent.phaseSetter.accept(MixinEnvironment.Phase.DEFAULT);
        loader.transformer = ((MixinHostService) MixinService.getService()).createTransformer();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("host.Host", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
    }
}
