/*
 * Holds an optional object behind InstanceProvider and LazyInstance. One shared EMPTY holder
 * stands for null.
 */
package dorsavan.ads;

public final class NullableHolder implements InstanceProvider, LazyInstance {

    public static final NullableHolder EMPTY = new NullableHolder(null);
    public final Object value;

    public NullableHolder(Object obj){ value = obj; }

    /**
     * A null argument is reported through Errors.reportNull, and if that returns, the caller gets
     * null rather than EMPTY.
     */
    public static NullableHolder of(Object obj){
        if(obj!=null) return new NullableHolder(obj);
        else Errors.reportNull("instance cannot be null");
        return null;
    }

    public static NullableHolder ofNullable(Object obj){
        if(obj!=null) return new NullableHolder(obj);
        else return EMPTY;
    }

    @Override
    public Object get() { return value; }
}
