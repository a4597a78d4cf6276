/*
 * Wraps a Class as a JavaClassHolder whose equality and hash follow the wrapped class, so two
 * references to the same class compare equal.
 */
package dorsavan.ads;

public final class ClassReference implements JavaClassHolder {
    public final Class javaClass;

    public ClassReference(Class javaClass) {
        // Calling getClass on the argument makes a null class fail here with a
        // NullPointerException, before it is stored.
        javaClass.getClass();
        this.javaClass = javaClass;
    }

    @Override
    public Class getJavaClass() {
        return this.javaClass;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ClassReference)
            {return Equality.areEqual(javaClass, ((ClassReference) obj).getJavaClass());}
        else
            return false; }

    @Override
    public int hashCode() {
        return this.javaClass.hashCode();
    }

    @Override
    public String toString() {
        // The text is the class's own toString followed by a fixed note.
        return this.javaClass.toString() + " (Kotlin reflection is not available)";
    }
}
