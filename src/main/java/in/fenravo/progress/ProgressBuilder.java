/*
 * Fluent base builder: each setter changes the drawable directly and returns H, the concrete
 * builder, and build returns that drawable.
 */
package in.fenravo.progress;

public abstract class ProgressBuilder<T extends ProgressDrawable, H extends ProgressBuilder> {

    protected T drawable;

    public H textSize(int textSize) {
        this.drawable.setTextSize(textSize);
        return (H) this;
    }

    public T build() {
        return this.drawable;
    }
}
