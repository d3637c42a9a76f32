// Stand-in for the host programs: Forge loading the mod, JEI loading its plugin, and the game's
// screen, clock and input, driven by typed commands (one a line on stdin, answers on stdout).
// Runs inside the transforming class loader of mixinhost.Launcher.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.common.Internal;
import mezz.jei.common.config.GiveMode;
import mezz.jei.gui.bookmarks.IBookmark;
import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Host {
    private static final Map<String, Integer> KEYS = Map.of("escape", GLFW.GLFW_KEY_ESCAPE, "backspace", GLFW.GLFW_KEY_BACKSPACE,
            "delete", GLFW.GLFW_KEY_DELETE, "enter", GLFW.GLFW_KEY_ENTER, "shift", GLFW.GLFW_KEY_LEFT_SHIFT, "ctrl", GLFW.GLFW_KEY_LEFT_CONTROL);
    private static final Map<String, Integer> BUTTONS = Map.of("left", GLFW.GLFW_MOUSE_BUTTON_LEFT, "right", GLFW.GLFW_MOUSE_BUTTON_RIGHT,
            "middle", GLFW.GLFW_MOUSE_BUTTON_MIDDLE);

    private final Minecraft minecraft = Minecraft.m_91087_();
    private JeiRuntime jei;
    private double mouseX;
    private double mouseY;

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        host.start(Path.of(args.length > 0 ? args[0] : "run"), Path.of(args.length > 1 ? args[1] : "stubs/items.json"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (!line.isBlank()) {
                host.run(line.trim());
                // In this stub, queued game tasks run once after each command, whereas the game
                // runs them on every pass of its main loop.
                host.minecraft.runTasks();
                // The game draws frames all the time; this one is drawn but not printed.
                host.frame(host.minecraft.f_91080_);
                System.out.flush();
            }
        }
    }

    private void start(Path gameDir, Path dataFile) throws Exception {
        FMLPaths.setGameDir(gameDir);
        List<ItemStack> ingredients = readItems(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject());
        ClassLoader loader = Host.class.getClassLoader();
        String modsToml;
        try (InputStream stream = loader.getResourceAsStream("META-INF/mods.toml")) {
            modsToml = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(modsToml);
        modId.find();
        try (InputStream stream = loader.getResourceAsStream("assets/" + modId.group(1) + "/lang/en_us.json")) {
            JsonParser.parseString(new String(stream.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(entry -> Language.put(entry.getKey(), entry.getValue().getAsString()));
        }
        List<String> modClasses = findAnnotated("Lnet/minecraftforge/fml/common/Mod;", modId.group(1));
        List<String> pluginClasses = findAnnotated("Lmezz/jei/api/JeiPlugin;", null);
        for (String modClass : modClasses) {
            Class.forName(modClass, true, loader).getConstructor().newInstance();
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterItemDecorationsEvent());
        jei = new JeiRuntime(ingredients);
        for (String pluginClass : pluginClasses) {
            ((IModPlugin) Class.forName(pluginClass, true, loader).getConstructor().newInstance()).onRuntimeAvailable(jei);
        }
        minecraft.setScreen(new InventoryScreen());
    }

    /** Registers the data file's items and enchantments and returns JEI's ingredient list. */
    public static List<ItemStack> readItems(JsonObject data) {
        for (JsonElement element : data.getAsJsonArray("enchantments")) {
            ResourceLocation id = new ResourceLocation(element.getAsJsonObject().get("id").getAsString());
            String key = "enchantment." + id.m_135827_() + "." + id.m_135815_();
            ForgeRegistries.ENCHANTMENTS.register(id, new Enchantment(key));
            Language.put(key, element.getAsJsonObject().get("name").getAsString());
        }
        List<ItemStack> ingredients = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("items")) {
            JsonObject entry = element.getAsJsonObject();
            ResourceLocation id = new ResourceLocation(entry.get("id").getAsString());
            boolean block = entry.has("block") && entry.get("block").getAsBoolean();
            String key = (block ? "block." : "item.") + id.m_135827_() + "." + id.m_135815_();
            int maxStack = entry.has("max_stack") ? entry.get("max_stack").getAsInt() : 64;
            Set<TagKey<Item>> tags = new HashSet<>();
            strings(entry, "tags").forEach(tag -> tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(tag))));
            Item item;
            if (block) {
                Set<TagKey<Block>> blockTags = new HashSet<>();
                strings(entry, "block_tags").forEach(tag -> blockTags.add(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(tag))));
                item = new BlockItem(new Block(blockTags), key, maxStack, tags);
            } else if (id.toString().equals("minecraft:enchanted_book")) {
                item = new EnchantedBookItem(key, maxStack, tags);
            } else {
                item = new Item(key, maxStack, tags);
            }
            ForgeRegistries.ITEMS.register(id, item);
            Language.put(key, entry.get("name").getAsString());
            if (!entry.has("variants")) {
                ingredients.add(new ItemStack(item, 1));
            }
            for (JsonElement variant : entry.has("variants") ? entry.getAsJsonArray("variants") : List.<JsonElement>of()) {
                CompoundTag tag = (CompoundTag) toTag(variant.getAsJsonObject().get("nbt"));
                item.addVariant(tag, variant.getAsJsonObject().get("name").getAsString());
                ingredients.add(new ItemStack(item, 1, tag));
            }
        }
        return ingredients;
    }

    private static List<String> strings(JsonObject entry, String key) {
        List<String> values = new ArrayList<>();
        if (entry.has(key)) {
            entry.getAsJsonArray(key).forEach(value -> values.add(value.getAsString()));
        }
        return values;
    }

    private static Tag toTag(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag compound = new CompoundTag();
            json.getAsJsonObject().entrySet().forEach(entry -> compound.put(entry.getKey(), toTag(entry.getValue())));
            return compound;
        }
        if (json.isJsonArray()) {
            ListTag list = new ListTag();
            json.getAsJsonArray().forEach(value -> list.add(toTag(value)));
            return list;
        }
        if (json.getAsJsonPrimitive().isNumber()) {
            double number = json.getAsDouble();
            return new NumericTag(number == Math.rint(number) ? (Number) (int) number : (Number) number);
        }
        return new StringTag(json.getAsString());
    }

    /** Class names annotated with the given annotation (and value), read from the mods' class files without loading them. */
    private static List<String> findAnnotated(String annotation, String value) throws IOException {
        List<String> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            if (Files.isDirectory(root) && Files.exists(root.resolve("META-INF/mods.toml"))) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                        scan(Files.readAllBytes(file), annotation, value, found);
                    }
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    if (jar.getEntry("META-INF/mods.toml") != null) {
                        for (var jarEntry : jar.stream().filter(e -> e.getName().endsWith(".class")).toList()) {
                            scan(jar.getInputStream(jarEntry).readAllBytes(), annotation, value, found);
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void scan(byte[] classBytes, String annotation, String value, List<String> found) {
        ClassReader reader = new ClassReader(classBytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(annotation)) {
                    return null;
                }
                if (value == null) {
                    found.add(reader.getClassName().replace('/', '.'));
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object annotationValue) {
                        if (name.equals("value") && value.equals(annotationValue)) {
                            found.add(reader.getClassName().replace('/', '.'));
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
    }

    private void run(String line) {
        String[] words = line.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        String[] parts = argument.split("\\s+");
        Screen screen = minecraft.f_91080_;
        switch (words[0]) {
            case "search" -> jei.getIngredientFilter().setFilterText(argument);
            case "list" -> {
                var cells = jei.getIngredientListOverlay().grid().cells(jei.getIngredientListOverlay().stacks());
                for (int index = 0; index < cells.size(); index++) {
                    System.out.println(index + " " + cells.get(index).x() + " " + cells.get(index).y() + " " + cells.get(index).ingredient());
                }
            }
            case "frame" -> {
                List<String> log = frame(screen);
                System.out.println(log == null ? "no screen" : String.join(System.lineSeparator(), log));
            }
            case "mouse" -> moveMouse(parts);
            case "click" -> {
                if (parts.length == 3) {
                    moveMouse(new String[] {parts[1], parts[2]});
                }
                run("press " + parts[0]);
                run("release " + parts[0]);
            }
            case "press" -> {
                // Only the Pre event is posted, and the screen's own click handler is never
                // called, unlike the game, which passes an uncancelled press to the screen and
                // then posts a Post event. Here an uncancelled left or right press instead opens
                // JEI's recipes or uses for the list ingredient under the mouse.
                if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, mouseX, mouseY, BUTTONS.get(argument)))
                        && !argument.equals("middle")) {
                    RecipeIngredientRole role = argument.equals("left") ? RecipeIngredientRole.OUTPUT : RecipeIngredientRole.INPUT;
                    jei.getIngredientListOverlay().getIngredientUnderMouse().flatMap(ingredient -> ingredient.getItemStack())
                            .ifPresent(stack -> jei.getRecipesGui().show(jei.createFocus(role, VanillaTypes.ITEM_STACK, stack)));
                }
            }
            case "release" -> {
                if (screen != null) {
                    // As with presses, only the Pre event is posted, with no screen handling and
                    // no Post event afterwards.
                    MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, mouseX, mouseY, BUTTONS.get(argument)));
                }
            }
            case "scroll" -> {
                if (screen != null) {
                    MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, mouseX, mouseY, argument.equals("up") ? 1.0 : -1.0));
                }
            }
            case "key" -> {
                int key = argument.length() == 1 ? Character.toUpperCase(argument.charAt(0)) : KEYS.get(argument);
                // No scan code or modifiers are sent, and an uncancelled Escape closes the screen
                // directly while other keys do nothing. In the game the key goes to the screen,
                // and Escape closes only screens that allow it.
                if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, 0)) && key == GLFW.GLFW_KEY_ESCAPE) {
                    minecraft.setScreen(null);
                }
            }
            case "hold" -> InputConstants.HELD_KEYS.add(KEYS.get(argument));
            case "free" -> InputConstants.HELD_KEYS.remove(KEYS.get(argument));
            case "type" -> {
                for (char character : argument.toCharArray()) {
                    if (screen != null) {
                        // Each character only reaches the Pre event; the screen's own character
                        // handler is never called, unlike in the game.
                        MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, character));
                    }
                }
            }
            case "wait" -> Util.advance(Long.parseLong(argument));
            case "screen" -> minecraft.setScreen(switch (argument) {
                case "inventory" -> new InventoryScreen();
                case "creative" -> new CreativeModeInventoryScreen();
                case "other" -> new Screen();
                default -> null;
            });
            case "jei" -> jei.getIngredientListOverlay().setVisible(argument.equals("show"));
            case "cheat" -> Internal.cheatItemsEnabled = argument.equals("on");
            case "givemode" -> Internal.giveMode = argument.equals("mouse") ? GiveMode.MOUSE_PICKUP : GiveMode.INVENTORY;
            case "advanced" -> minecraft.f_91066_.f_92125_ = argument.equals("on");
            case "add", "remove" -> {
                String[] idAndNbt = argument.split("\\s+", 2);
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(idAndNbt[0]));
                CompoundTag tag = idAndNbt.length > 1 ? (CompoundTag) toTag(JsonParser.parseString(idAndNbt[1])) : null;
                if (words[0].equals("add")) {
                    jei.getIngredientManager().addIngredientsAtRuntime(new ItemStack(item, 1, tag));
                } else {
                    jei.getIngredientManager().removeIngredientsAtRuntime(new ItemStack(item, 1, tag));
                }
            }
            case "state" -> {
                System.out.println("screen " + (screen == null ? "none" : screen));
                System.out.println("carried " + describe(minecraft.f_91074_.f_36096_.m_142621_()));
                System.out.println("inventory " + minecraft.f_91074_.inventory.stream().map(Host::describe).toList());
                System.out.println("bookmarks " + jei.getBookmarkOverlay().bookmarks().getElements().stream().map(IBookmark::stack).map(Host::describe).toList());
            }
            default -> System.out.println("unknown command: " + words[0]);
        }
    }

    private void moveMouse(String[] position) {
        mouseX = Double.parseDouble(position[0]);
        mouseY = Double.parseDouble(position[1]);
        jei.getIngredientListOverlay().setMouse(mouseX, mouseY);
    }

    /** Draws one frame at the cursor and returns its draw log; null without a screen. */
    private List<String> frame(Screen screen) {
        if (screen == null) {
            return null;
        }
        GuiGraphics guiGraphics = new GuiGraphics();
        int x = (int) mouseX;
        int y = (int) mouseY;
        screen.render(guiGraphics, x, y);
        jei.getIngredientListOverlay().draw(guiGraphics);
        jei.getBookmarkOverlay().draw(guiGraphics);
        jei.getIngredientListOverlay().getIngredientUnderMouse().flatMap(ingredient -> ingredient.getItemStack())
                .ifPresent(stack -> guiGraphics.m_280153_(minecraft.f_91062_, stack, x, y));
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, guiGraphics, x, y));
        return guiGraphics.log();
    }

    private static String describe(ItemStack stack) {
        return stack.m_41619_() ? "empty" : stack.getCount() + " " + stack;
    }
}
