// Stand-in for JEI's IClientConfig: the give mode.
package mezz.jei.common.config;

public interface IClientConfig {
    GiveMode getGiveMode();
}
