/*
 * Declares lookup of a component by class and a check for whether one is present.
 */
package dorsavan.ads;

public interface ServiceLocator2 {
    ComponentInfo getComponent(Class cls);

    boolean hasComponent(Class cls);
}
