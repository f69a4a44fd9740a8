// Stand-in for the game's EntityRendererFactory (class_5617) and its Context (class_5618).
package net.minecraft;

public interface class_5617 {
    final class class_5618 {
        /**
         * Ignores every argument, unlike the game's Context, which keeps them for its getters.
         */
        public class_5618(class_898 renderDispatcher, class_918 itemRenderer, class_776 blockRenderManager,
                          class_759 heldItemRenderer, class_3300 resourceManager, class_5599 modelLoader,
                          class_327 textRenderer) {
        }
    }
}
