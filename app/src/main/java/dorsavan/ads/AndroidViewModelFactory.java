/*
 * Creates ViewModel instances. Subclasses of AndroidViewModel receive an Application through their
 * single-argument constructor, and other classes are built by ViewModelCreator. The Application
 * comes from the constructor, or, when that is null, from the CreationExtras entry under
 * APPLICATION_KEY. create(Class) works only in the first case, while createWithExtras can also
 * draw on the extras.
 */
package dorsavan.ads;

import android.app.Application;

import java.lang.reflect.InvocationTargetException;

public final class AndroidViewModelFactory extends ViewModelFactory {
    /**
     * This key is looked up in CreationExtras.values to find the Application when the factory
     * holds none.
     */
    public static final ExtrasKey APPLICATION_KEY = new ExtrasKey(13);
    public static AndroidViewModelFactory instance;
    public final Application application;

    public AndroidViewModelFactory(Application s) {this.application = s; }

    @Override
    public ViewModel create(Class aClass) {
        // Without a stored application this path cannot supply one, so it reports the unsupported
        // use instead of creating anything.
        if (this.application != null) {
            return this.create2(aClass, this.application);
        }
        MultiFunctionAdapter.throwUnsupported("AndroidViewModelFactory constructed with empty constructor works only with create(modelClass: Class<T>, extras: CreationExtras).");
        // If throwUnsupported returns normally, the caller gets null.
        return null;
    }

    @Override
    public ViewModel createWithExtras(Class aClass, CreationExtras cs) {
        Application application = this.application;
        if (application != null) {
            // A stored application takes priority over the extras; this delegates to create, which
            // uses it.
            return this.create(aClass);
        }
        else {
            Application application1 = (Application) cs.values.get(APPLICATION_KEY);
            if (application1 != null) {
                return this.create2(aClass, application1);
            }
            else if (!AndroidViewModel.class.isAssignableFrom(aClass)) {
                return ViewModelCreator.newInstance(aClass);
            }
            else {
                com.facebook.c0.j("CreationExtras must have an application by `APPLICATION_KEY`");
                return null;
            }
        }
    }

    /**
     * Classes that are not AndroidViewModel subclasses skip the reflective Application constructor
     * and go to ViewModelCreator. Four kinds of reflection failure are each passed to
     * Failures.raise with the class and message: no public Application constructor, access denied,
     * a class that cannot be instantiated, or a constructor that throws. If raise returns, the
     * result is null.
     */
    public final ViewModel create2(Class aClass, Application application) {
        if (AndroidViewModel.class.isAssignableFrom(aClass)) {
            ViewModel yf;
            try {
                yf =
                        (ViewModel) aClass.getConstructor(Application.class).newInstance(application);
            } catch (NoSuchMethodException e) {
                Failures.raise(aClass, "Cannot create an instance of ", e);
                return null;
            } catch (IllegalAccessException e) {
                Failures.raise(aClass, "Cannot create an instance of ", e);
                return null;
            } catch (InstantiationException e) {
                Failures.raise(aClass, "Cannot create an instance of ", e);
                return null;
            } catch (InvocationTargetException e) {
                Failures.raise(aClass, "Cannot create an instance of ", e);
                return null;
            }

            yf.getClass();
            return yf;
        }
        else {
            return ViewModelCreator.newInstance(aClass);
        }
    }
}
