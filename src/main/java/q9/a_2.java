/*
 * Abstract generic base that extends n0_2 and implements c9.d_2. d() takes a result, wraps it in
 * j_2 when z8.e_2.a returns a Throwable for it, and passes it to y(). It then forwards y's
 * returned state to I(), which by default passes it to k(); subclasses may override I.
 */
package q9;

public abstract class a_2<T> extends n0_2 implements c9.d_2<T> {
    @Override
    public final boolean a() {
        return super.a();
    }

    public void I(Object obj) {
        k(obj);
    }

    @Override
    public final c9.f getContext() {
        return null;
    }

    @Override
    public final void D(Object obj) {
        if (obj instanceof j_2) {
            Throwable cause = ((j_2) obj).a;
        }
    }

    @Override
    public final String p() {
        return j9.f.j(" was cancelled", getClass().getSimpleName());
    }

    @Override
    public final String A() {
        return super.A();
    }

    @Override
    public final void d(Object obj) {
        Throwable failure = z8.e_2.a(obj);
        Object state = y(failure != null ? new j_2(failure) : obj);
        if (state == q7.a_2.G) {
            return;
        }
        I(state);
    }

    @Override
    public final void w(m_2 exception) {
        q7.a_2.p(null, exception);
    }
}
