/*
 * Empty abstract base class declaring no fields, constructors or methods.
 */
package dorsavan.r8;

public abstract class AbstractBaseHolder {}
