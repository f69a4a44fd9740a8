// Stand-in for the game's PacketByteBuf (class_2540): the members the mod uses, over a netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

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

    /** writeString: a VarInt length, then the UTF-8 bytes. */
    public class_2540 method_10814(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        while ((length & ~0x7F) != 0) {
            parent.writeByte((length & 0x7F) | 0x80);
            length >>>= 7;
        }
        parent.writeByte(length);
        return writeBytes(bytes);
    }
}
