// Stand-in for the game client (MinecraftClient, class_310): the one client's state, set by the host;
// no game loop, window or connection of its own.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_636 field_1761;
    public class_239 field_1765;
    public class_1297 field_1692;
    public final class_757 field_1773 = new class_757(this);
    public final class_327 field_1772 = new class_327();

    private final Thread thread = Thread.currentThread();
    private class_634 networkHandler;
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_3300 resourceManager = new class_3300();
    private final class_918 itemRenderer = new class_918();
    private final class_776 blockRenderManager = new class_776();
    private final class_5599 entityModelLoader = new class_5599();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** The camera entity: the local player. */
    public class_1297 method_1560() {
        // This is always the local player, while the game returns its own camera entity, which can
        // be another entity while spectating.
        return field_1724;
    }

    public class_898 method_1561() { return entityRenderDispatcher; }
    public class_634 method_1562() { return networkHandler; }
    public class_3300 method_1478() { return resourceManager; }
    public class_918 method_1480() { return itemRenderer; }
    public class_776 method_1541() { return blockRenderManager; }
    public class_5599 method_31974() { return entityModelLoader; }

    /** isOnThread: whether the caller is the thread the client was made on. */
    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task at once: the host has one thread. */
    public void execute(Runnable task) {
        // This runs on the caller's thread even off the client thread, while the game queues tasks
        // sent from other threads.
        task.run();
    }

    public void setNetworkHandler(class_634 networkHandler) { this.networkHandler = networkHandler; }
}
