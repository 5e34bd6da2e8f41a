// Stand-in for Minecraft 1.21.1 (net.minecraft.network.FriendlyByteBuf): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Read/write helpers over a netty {@link ByteBuf} (the stand-in wraps the buffer instead of extending it).
 * Each writeX has the matching readX; strings are VarInt length + UTF-8, enums VarInt ordinals,
 * UUIDs two longs, block positions their packed long.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** A buffer on a fresh growable heap buffer. */
    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    /** The wrapped netty buffer. */
    public ByteBuf unwrap() {
        return source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf writeBoolean(boolean v) {
        source.writeBoolean(v);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeByte(int v) {
        source.writeByte(v);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeInt(int v) {
        source.writeInt(v);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeLong(long v) {
        source.writeLong(v);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeFloat(float v) {
        source.writeFloat(v);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeDouble(double v) {
        source.writeDouble(v);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) {
            // This stub throws IllegalArgumentException; Minecraft throws netty's EncoderException
            // and also rejects a string whose UTF-8 encoding exceeds the byte limit.
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int len = readVarInt();
        if (len > maxLength * 3 || len < 0 || len > source.readableBytes()) {
            // Minecraft throws netty's DecoderException for each of these length checks; this stub
            // throws IllegalStateException.
            throw new IllegalStateException("Bad string length " + len + " (max " + maxLength + ")");
        }
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    /** Writes a compound (or null) in the binary tree format: type byte, then payload. */
    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        if (tag == null) {
            source.writeByte(Tag.TAG_END);
        } else {
            source.writeByte(tag.getId());
            writeTagPayload(tag);
        }
        return this;
    }

    @Nullable
    public CompoundTag readNbt() {
        // No read quota applies here; Minecraft reads network NBT under a byte quota and throws
        // DecoderException when the root is not a compound.
        byte type = source.readByte();
        if (type == Tag.TAG_END) return null;
        Tag t = readTagPayload(type);
        if (t instanceof CompoundTag c) return c;
        throw new IllegalStateException("Root tag must be a compound, was type " + type);
    }

    /**
     * Lengths are VarInts and strings go through writeUtf, so these bytes do not match the real
     * format. Minecraft's NBT encoding writes 4-byte int lengths and modified UTF-8 strings with a
     * 2-byte length. Short and byte-array tags, which Minecraft supports, fall to the default case
     * here and throw.
     */
    private void writeTagPayload(Tag tag) {
        switch (tag) {
            case ByteTag b -> source.writeByte(b.getAsByte());
            case IntTag i -> source.writeInt(i.getAsInt());
            case LongTag l -> source.writeLong(l.getAsLong());
            case FloatTag f -> source.writeFloat(f.getAsFloat());
            case DoubleTag d -> source.writeDouble(d.getAsDouble());
            case StringTag s -> writeUtf(s.getAsString());
            case IntArrayTag a -> {
                writeVarInt(a.size());
                for (int v : a.getAsIntArray()) source.writeInt(v);
            }
            case LongArrayTag a -> {
                writeVarInt(a.size());
                for (long v : a.getAsLongArray()) source.writeLong(v);
            }
            case ListTag l -> {
                source.writeByte(l.getElementType());
                writeVarInt(l.size());
                for (Tag t : l) writeTagPayload(t);
            }
            case CompoundTag c -> {
                for (String k : c.getAllKeys()) {
                    Tag t = c.get(k);
                    source.writeByte(t.getId());
                    writeUtf(k);
                    writeTagPayload(t);
                }
                source.writeByte(Tag.TAG_END);
            }
            default -> throw new IllegalArgumentException("Unsupported tag type " + tag.getId());
        }
    }

    private Tag readTagPayload(byte type) {
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(source.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(source.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(source.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(source.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(source.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(readUtf());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[readVarInt()];
                for (int i = 0; i < a.length; i++) a[i] = source.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[readVarInt()];
                for (int i = 0; i < a.length; i++) a[i] = source.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elem = source.readByte();
                int n = readVarInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readTagPayload(elem));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t = source.readByte(); t != Tag.TAG_END; t = source.readByte()) {
                    String k = readUtf();
                    c.put(k, readTagPayload(t));
                }
                return c;
            }
            default:
                throw new IllegalStateException("Unsupported tag type " + type);
        }
    }
}
