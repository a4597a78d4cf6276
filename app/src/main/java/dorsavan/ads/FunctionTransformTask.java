/*
 * Transforms an input by applying a Mapper to it and completes the task with the mapped value on
 * success.
 */
package dorsavan.ads;

public final class FunctionTransformTask extends TransformTask {
    public FunctionTransformTask(Object function, InputSource input) {
        super(function, input);
    }

    @Override // dorsavan.ads.TransformTask
    public final Object transform(Object function, Object value) {
        // Assumes the stored function is a Mapper; any other type fails the cast.
        return ((Mapper) function).apply(value);
    }

    @Override // dorsavan.ads.TransformTask
    public final void onSuccess(Object value) {
        complete(value);
    }
}
