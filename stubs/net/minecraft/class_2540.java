// Stand-in for the game's PacketByteBuf (class_2540): the members the mod uses, over a netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/**
 * This wraps a ByteBuf instead of extending it as the game's PacketByteBuf does.
 */
public class class_2540 {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    public int readableBytes() {
        return parent.readableBytes();
    }

    public class_2540 readBytes(byte[] bytes) {
        parent.readBytes(bytes);
        return this;
    }

    public class_2540 writeBytes(byte[] bytes) {
        parent.writeBytes(bytes);
        return this;
    }
}
