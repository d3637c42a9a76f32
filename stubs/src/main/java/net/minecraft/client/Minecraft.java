// Stand-in for Minecraft's client: options, player, screen, font, window, and the queue of tasks
// the host runs on its next task pass.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public LocalPlayer f_91074_ = new LocalPlayer();
    public Screen f_91080_;
    private final Window window = new Window(427, 240);
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public Window m_91268_() {
        return window;
    }

    public void setScreen(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(window.m_85445_(), window.m_85446_());
        }
    }

    /**
     * Tasks always wait for runTasks; the game runs one at once when called on its own thread
     * outside a task.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
