/*
 * Holds a single flag, which a() reports. c() returns null, and toString labels the flag "Active"
 * when true and "New" when false.
 */
package q9;

public final class a0_2 implements g0_2 {
    public final boolean f;

    public a0_2(boolean active) {
        this.f = active;
    }

    @Override
    public final boolean a() {
        return this.f;
    }

    @Override
    public final p0_2 c() {
        return null;
    }

    @Override
    public final String toString() {
        return android.support.v4.media.c_2.a("Empty{").append(this.f ? "Active" : "New").append('}').toString();
    }
}
