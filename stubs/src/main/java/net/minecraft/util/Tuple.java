// Stand-in for Minecraft 1.21.1 (net.minecraft.util.Tuple): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.util;

/** A mutable pair. */
public class Tuple<A, B> {
    private A a;
    private B b;

    public Tuple(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A getA() {
        return a;
    }

    public void setA(A a) {
        this.a = a;
    }

    public B getB() {
        return b;
    }

    public void setB(B b) {
        this.b = b;
    }
}
