/*
 * Blends two packed ARGB colours for Android property animation. Red, green and blue are decoded
 * with a gamma of 2.2, mixed by the animation fraction, then re-encoded. Alpha is mixed without
 * gamma. INSTANCE can be shared because the class holds no state.
 */
package gfx.color;

import android.animation.TypeEvaluator;

import numeric.MathUtils;

public final class GammaColorEvaluator implements TypeEvaluator {
    public static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Masking with 0xFF is needed because >> keeps the sign, so an alpha of 255 would
        // otherwise come out negative. For 0xFF336699, alpha is 255 and red is 0x33 = 51, which
        // gives 0.2 and then about 0.029 after the 2.2 power.
        int a1 = (Integer) startValue >> 24 & 0xFF;
        float a0 = a1 / 255f;
        int r1 = (Integer) startValue >> 16 & 0xFF;
        float r0 = r1 / 255f;
        r0 = (float) Math.pow(r0, 2.2);
        int g1 = (Integer) startValue >> 8 & 0xFF;
        float g0 = g1 / 255f;
        g0 = (float) Math.pow(g0, 2.2);
        int b1 = (Integer) startValue & 0xFF;
        float b0 = b1 / 255f;
        b0 = (float) Math.pow(b0, 2.2);

        int a2 = (Integer) endValue >> 24 & 0xFF;
        float a3 = a2 / 255f;
        int r2 = (Integer) endValue >> 16 & 0xFF;
        float r3 = r2 / 255f;
        r3 = (float) Math.pow(r3, 2.2);
        int g2 = (Integer) endValue >> 8 & 0xFF;
        float g3 = g2 / 255f;
        g3 = (float) Math.pow(g3, 2.2);
        int b2 = (Integer) endValue & 0xFF;
        float b3 = b2 / 255f;
        b3 = (float) Math.pow(b3, 2.2);

        // Alpha stays in the 0..1 range, with no gamma applied.
        a3 = MathUtils.lerp(a3, a0, fraction, a0);
        r3 = MathUtils.lerp(r3, r0, fraction, r0); //linear color
        g3 = MathUtils.lerp(g3, g0, fraction, g0); //linear color
        b3 = MathUtils.lerp(b3, b0, fraction, b0); //linear color

        // Re-encoding undoes the decode: 0.029^(1/2.2) is about 0.2, which times 255 gives 51
        // again.
        r3 = (float) Math.pow(r3, 1 / 2.2);
        r3 *= 255;
        g3 = (float) Math.pow(g3, 1 / 2.2);
        g3 *= 255;
        b3 = (float) Math.pow(b3, 1 / 2.2);
        b3 *= 255;

        // Rounded channels are shifted back into place and OR-ed together; alpha 255 << 24 gives a
        // negative int that carries the correct bits.
        a2 = Math.round(a3 * 255) << 24;
        r2 = Math.round(r3) << 16;
        g2 = Math.round(g3) << 8;
        b2 = Math.round(b3);
        return a2 | r2 | g2 | b2;
    }
}
