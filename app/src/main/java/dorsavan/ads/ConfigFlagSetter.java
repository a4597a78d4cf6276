/*
 * When invoked, sets enabled on the ConfigFlag registered under name in ConfigRegistry.INSTANCE,
 * ignores a name with no flag, and returns Unit.INSTANCE.
 */
package dorsavan.ads;

public final class ConfigFlagSetter extends AbstractFunction implements IntProvider {
    public final String name;
    public final boolean enabled;

    @Override
    public final Object invoke() {
        ConfigRegistry registry = ConfigRegistry.INSTANCE;
        String name = this.name;
        ConfigFlag flag = (ConfigFlag) registry.flags.get(name);
        if (flag != null) {
            flag.enabled = enabled;
        }
        return Unit.INSTANCE;
    }

    public ConfigFlagSetter(String name, boolean enabled) {
        super(0);
        this.name = name;
        this.enabled = enabled;
    }
}
