package in.fenravo.widget.particle.config;

import in.fenravo.widget.particle.listener.ParticleListener;

/**
 * How a ParticleTextView forms its text, made with the Builder:
 * <ul>
 * <li>rowStep / columnStep: the text is sampled every columnStep pixels across and every rowStep
 * pixels down; each sampled point of the text becomes one particle.</li>
 * <li>releaseRate: the part of its remaining way a particle covers each frame (0.1 = a tenth).</li>
 * <li>minDistance: a particle closer than this (pixels) to its place jumps onto it.</li>
 * <li>particleRadius: the radius of a particle's dot, in pixels.</li>
 * <li>textSize: the size of the text, in pixels.</li>
 * <li>delay: milliseconds the formed text stays before the view's finish listener is called; a
 * negative delay keeps the text and never calls it.</li>
 * <li>particleListener: hears the start and end of the animation (may be null).</li>
 * </ul>
 */
public class ParticleConfig {

    private final int rowStep;
    private final int columnStep;
    private final double releaseRate;
    private final float particleRadius;
    private final double minDistance;
    private final int textSize;
    private final long delay;
    private final ParticleListener particleListener;

    private ParticleConfig(Builder builder) {
        rowStep = builder.rowStep;
        columnStep = builder.columnStep;
        releaseRate = builder.releaseRate;
        particleRadius = builder.particleRadius;
        minDistance = builder.minDistance;
        textSize = builder.textSize;
        delay = builder.delay;
        particleListener = builder.particleListener;
    }

    public int getRowStep() {
        return rowStep;
    }

    public int getColumnStep() {
        return columnStep;
    }

    public double getReleaseRate() {
        return releaseRate;
    }

    public float getParticleRadius() {
        return particleRadius;
    }

    public double getMinDistance() {
        return minDistance;
    }

    public int getTextSize() {
        return textSize;
    }

    public long getDelay() {
        return delay;
    }

    public ParticleListener getParticleListener() {
        return particleListener;
    }

    public static class Builder {
        private int rowStep = 4;
        private int columnStep = 4;
        private double releaseRate = 0.1D;
        private float particleRadius = 2f;
        private double minDistance = 0.5D;
        private int textSize = 80;
        private long delay = -1L;
        private ParticleListener particleListener;

        /** Values below 1 count as 1. */
        public Builder setRowStep(int rowStep) {
            this.rowStep = Math.max(1, rowStep);
            return this;
        }

        /** Values below 1 count as 1. */
        public Builder setColumnStep(int columnStep) {
            this.columnStep = Math.max(1, columnStep);
            return this;
        }

        /** Kept between 0 (exclusive) and 1; a value outside moves particles straight to their place. */
        public Builder setReleaseRate(double releaseRate) {
            this.releaseRate = (releaseRate <= 0 || releaseRate > 1) ? 1D : releaseRate;
            return this;
        }

        public Builder setParticleRadius(float particleRadius) {
            this.particleRadius = particleRadius;
            return this;
        }

        public Builder setMinDistance(double minDistance) {
            this.minDistance = minDistance;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setParticleListener(ParticleListener particleListener) {
            this.particleListener = particleListener;
            return this;
        }

        public ParticleConfig build() {
            return new ParticleConfig(this);
        }
    }
}
