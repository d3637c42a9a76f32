/*
 * Gives items through JEI's cheat mode by resolving JEI internals reflectively. ensureInitialized
 * captures JEI's toggle state, client config and a newly built CommandUtil, along with the methods
 * and enum constants they need. These stay cached until invalidate clears them after any failure;
 * a new lookup is then allowed only five seconds later, and only the first failure since a success
 * is logged. giveStack first asks isCheatModeEnabled, then either places the item through JEI's
 * mouse-pickup path or calls CommandUtil.giveStack.
 */
package com.privalix.collapsiblegroups;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public enum JeiCheatSupport {
    INSTANCE;

    private static final long RETRY_DELAY_MS = 5_000L;

    private boolean initialized;
    private long lastFailureTime;
    private boolean loggedFailure;

    /**
     * Captured once during initialization and reused on every call rather than fetched again.
     */
    private Object toggleState;
    private Method isCheatItemsEnabledMethod;
    private Object clientConfig;
    private Method getGiveModeMethod;
    private Object mousePickupGiveMode;
    private Method mousePickupItemStackMethod;
    private Object commandUtil;
    private Method giveStackMethod;
    private Object giveAmountOne;
    private Object giveAmountMax;

    /**
     * Returns false without giving when the stack is null, m_41619_ reports true, or cheat mode is
     * off or unreachable; fullStack picks GiveAmount MAX over ONE, or the m_41741_ count over 1 on
     * the pickup path.
     */
    public synchronized boolean giveStack(ItemStack stack, boolean fullStack) {
        if (stack == null || stack.m_41619_() || !isCheatModeEnabled()) {
            return false;
        }

        try {
            // The pickup path needs the count set on the stack itself, while the command path
            // passes the count as a GiveAmount constant.
            if (shouldUseCreativeMousePickup()) {
                ItemStack pickedStack = stack.m_41777_();
                pickedStack.m_41764_(fullStack ? pickedStack.m_41741_() : 1);
                Player player = Minecraft.m_91087_().f_91074_;
                mousePickupItemStackMethod.invoke(null, player, pickedStack);
                return true;
            }

            Object giveAmount = fullStack ? giveAmountMax : giveAmountOne;
            giveStackMethod.invoke(commandUtil, stack.m_41777_(), giveAmount);
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            invalidate(exception);
            return false;
        }
    }

    public synchronized boolean isCheatModeEnabled() {
        if (!ensureInitialized()) {
            return false;
        }
        try {
            // Boolean.TRUE.equals turns a null or non-Boolean result into false instead of
            // throwing.
            return Boolean.TRUE.equals(isCheatItemsEnabledMethod.invoke(toggleState));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            invalidate(exception);
            return false;
        }
    }

    private boolean ensureInitialized() {
        if (initialized) {
            return true;
        }
        long now = System.currentTimeMillis();
        // lastFailureTime starts at 0, so the first call tries; after a failure, calls within 5000
        // ms return false without attempting a lookup.
        if (now - lastFailureTime < RETRY_DELAY_MS) {
            return false;
        }

        try {
            Class<?> internalClass = Class.forName("mezz.jei.common.Internal");
            Method getToggleState = internalClass.getMethod("getClientToggleState");
            Method getClientConfigs = internalClass.getMethod("getJeiClientConfigs");
            Method getServerConnection = internalClass.getMethod("getServerConnection");
            // These static getters run only during lookup, so the values they return now are what
            // the cached fields hold until the next invalidation.
            Object currentToggleState = getToggleState.invoke(null);
            Object currentClientConfigs = getClientConfigs.invoke(null);
            Object currentServerConnection = getServerConnection.invoke(null);

            Class<?> clientToggleStateClass =
                    Class.forName("mezz.jei.common.config.IClientToggleState");
            Method isCheatItemsEnabled =
                    clientToggleStateClass.getMethod("isCheatItemsEnabled");

            Class<?> clientConfigsClass =
                    Class.forName("mezz.jei.common.config.IJeiClientConfigs");
            Method getClientConfig = clientConfigsClass.getMethod("getClientConfig");
            Object currentClientConfig = getClientConfig.invoke(currentClientConfigs);

            Class<?> clientConfigClass =
                    Class.forName("mezz.jei.common.config.IClientConfig");
            Method getGiveMode = clientConfigClass.getMethod("getGiveMode");
            Class<?> giveModeClass = Class.forName("mezz.jei.common.config.GiveMode");
            Object currentMousePickupGiveMode = enumConstant(giveModeClass, "MOUSE_PICKUP");

            Class<?> serverCommandUtilClass =
                    Class.forName("mezz.jei.common.util.ServerCommandUtil");
            Method mousePickupItemStack =
                    serverCommandUtilClass.getMethod("mousePickupItemStack", Player.class, ItemStack.class);
            Class<?> serverConnectionClass =
                    Class.forName("mezz.jei.common.network.IConnectionToServer");
            Class<?> commandUtilClass = Class.forName("mezz.jei.gui.util.CommandUtil");
            // The CommandUtil is built once from the config and server connection captured here,
            // and it is reused for every give until invalidation.
            Constructor<?> commandUtilConstructor =
                    commandUtilClass.getConstructor(clientConfigClass, serverConnectionClass);
            Object currentCommandUtil = commandUtilConstructor.newInstance(
                    currentClientConfig,
                    currentServerConnection);

            Class<?> giveAmountClass = Class.forName("mezz.jei.gui.util.GiveAmount");
            Object currentGiveAmountOne = enumConstant(giveAmountClass, "ONE");
            Object currentGiveAmountMax = enumConstant(giveAmountClass, "MAX");
            Method giveStack =
                    commandUtilClass.getMethod("giveStack", ItemStack.class, giveAmountClass);

            // Fields are assigned only after every lookup above has succeeded, so a failure
            // partway leaves none of the new values in place.
            toggleState = currentToggleState;
            isCheatItemsEnabledMethod = isCheatItemsEnabled;
            clientConfig = currentClientConfig;
            getGiveModeMethod = getGiveMode;
            mousePickupGiveMode = currentMousePickupGiveMode;
            mousePickupItemStackMethod = mousePickupItemStack;
            commandUtil = currentCommandUtil;
            giveStackMethod = giveStack;
            giveAmountOne = currentGiveAmountOne;
            giveAmountMax = currentGiveAmountMax;
            initialized = true;
            loggedFailure = false;
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            invalidate(exception);
            return false;
        }
    }

    private boolean shouldUseCreativeMousePickup() throws ReflectiveOperationException {
        Minecraft minecraft = Minecraft.m_91087_();
        // Pickup is used only when f_91080_ holds a CreativeModeInventoryScreen, f_91074_ is
        // non-null and the configured give mode is MOUSE_PICKUP; otherwise giveStack uses the
        // command path.
        if (!(minecraft.f_91080_ instanceof CreativeModeInventoryScreen) || minecraft.f_91074_ == null) {
            return false;
        }

        Object giveMode = getGiveModeMethod.invoke(clientConfig);
        // Identity comparison works because each enum constant is a single instance.
        return giveMode == mousePickupGiveMode;
    }

    /**
     * A non-enum type makes asSubclass throw ClassCastException, and an unknown name makes
     * Enum.valueOf throw IllegalArgumentException; both are RuntimeExceptions, so
     * ensureInitialized treats them as a failed lookup.
     */
    private static Object enumConstant(Class<?> type, String name) {
        @SuppressWarnings({"rawtypes", "unchecked"})
        Class<? extends Enum> enumType = type.asSubclass(Enum.class);
        return Enum.valueOf(enumType, name);
    }

    /**
     * Runs after failures in use as well as in lookup, dropping every cached object so the next
     * successful lookup fetches fresh ones from JEI.
     */
    private void invalidate(Exception exception) {
        initialized = false;
        lastFailureTime = System.currentTimeMillis();
        toggleState = null;
        isCheatItemsEnabledMethod = null;
        clientConfig = null;
        getGiveModeMethod = null;
        mousePickupGiveMode = null;
        mousePickupItemStackMethod = null;
        commandUtil = null;
        giveStackMethod = null;
        giveAmountOne = null;
        giveAmountMax = null;
        if (!loggedFailure) {
            loggedFailure = true;
            CollapsibleGroupsMod.LOGGER.error(
                    "Could not connect the group popup to JEI's native cheat action.", exception);
        }
    }
}
