// Stand-in for the mod loader's Mixin platform agent: answers that this is the client side and
// keeps Mixin's phase setter for the launcher.
package mixinhost;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.util.Constants;
import org.spongepowered.asm.util.IConsumer;

public class HostAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    static volatile IConsumer<MixinEnvironment.Phase> phaseSetter;

    @Override
    public void init() {
    }

    @Override
    public String getSideName() {
        return Constants.SIDE_CLIENT;
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> setter) {
        phaseSetter = setter;
    }
}
