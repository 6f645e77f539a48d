/*
 * Reads the flags of the debugging section, each parsed with Boolean.valueOf, so only text equal
 * to "true", ignoring case, turns one on. Left-out flags default to off, except the override,
 * binding and deprecation warnings, which default to on. A value such as "yes" therefore turns
 * even those off.
 */
package flex.services.config;

import org.w3c.dom.Element;

public class DebuggingConfiguration extends ConfigurationSection
{
    DebuggingConfiguration(Element element)
    {
        super(element);
    }

    public boolean showOverrideWarnings()
    {
        return getBoolean("show-override-warnings", true);
    }

    public boolean generateDebugSwfs()
    {
        return getBoolean("generate-debug-swfs", false);
    }

    public boolean generateProfileSwfs()
    {
        return getBoolean("generate-profile-swfs", false);
    }

    public boolean keepGeneratedSwfs()
    {
        return getBoolean("keep-generated-swfs", false);
    }

    public boolean keepGeneratedAs()
    {
        return getBoolean("keep-generated-as", false);
    }

    public boolean createCompileReport()
    {
        return getBoolean("create-compile-report", false);
    }

    public boolean showBindingWarnings()
    {
        return getBoolean("show-binding-warnings", true);
    }

    public boolean showDeprecationWarnings()
    {
        return getBoolean("show-deprecation-warnings", true);
    }

    public boolean showStacktrace()
    {
        return getBoolean("show-stacktrace", false);
    }
}
