// Stand-in for JEI's IJeiClientConfigs.
package mezz.jei.common.config;

public interface IJeiClientConfigs {
    IClientConfig getClientConfig();
}
