/*
 * Holds one compile's settings as public fields that callers assign directly. Each flag keeps its
 * initial value until something assigns it: optimize and the binding and deprecation warnings
 * start on, and the other flags start off.
 */
package flex.compiler;

import flex.services.config.Configurator;

/**
 * The settings of one compile, from the configuration file and the command line.
 */
public class Stage
{
    /**
     * Stays null until assigned, since no code here sets it.
     */
    public Configurator config;

    public String contextRoot;
    public String encoding;
    public String debugPassword;
    public String globalCssUrl;
    public String gatewayUrl;
    public String gatewayHttpsUrl;
    public String wsProxyUrl;
    public String wsProxyHttpsUrl;
    public String httpProxyUrl;
    public String httpProxyHttpsUrl;

    public boolean debug = false;
    public boolean optimize = true;
    public boolean profile = false;
    public boolean accessible = false;
    public boolean preferSource = false;
    public boolean keepGeneratedSwfs = false;
    public boolean keepGeneratedAs = false;
    public boolean createCompileReport = false;
    public boolean optimizeForSpeed = false;
    public boolean useMovieClipSprite = false;
    public boolean showBindingWarnings = true;
    public boolean showDeprecationWarnings = true;
    public boolean showStacktrace = false;
    public boolean cacheSwos = false;
    public boolean wsAllowUrlOverride = false;
    public boolean httpAllowUrlOverride = false;
    public boolean remoteAllowUrlOverride = false;
    public boolean disableRegisterAllocation = false;

    // The port network traffic of the compiled movie is captured on; -1 for none.
    public int networkCapturePort = -1;

    /**
     * Surrounding whitespace is trimmed first, so " 8080 " gives 8080. An empty or non-numeric
     * string throws NumberFormatException and leaves the port unchanged, and a null port throws
     * NullPointerException.
     */
    public void setNetworkCapturePort(String port)
    {
        networkCapturePort = Integer.parseInt(port.trim());
    }
}
