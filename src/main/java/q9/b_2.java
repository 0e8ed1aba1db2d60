/*
 * Subclass of c0_2 whose E() returns the Thread given to its constructor.
 */
package q9;

public final class b_2 extends c0_2 {
    public final Thread B;

    public b_2(Thread thread) {
        this.B = thread;
    }

    @Override
    public final Thread E() {
        return this.B;
    }
}
