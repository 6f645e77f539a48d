package flex.util;

import java.io.File;

/**
 * Resolves names against a root directory; one resolver is installed per thread.
 */
public class PathResolver
{
    private static String flexDir;
    /**
     * A thread that never called setThreadLocalPathResolver gets null from
     * getThreadLocalPathResolver.
     */
    private static ThreadLocal threadLocalResolver = new ThreadLocal();

    private String root;

    public PathResolver(String root)
    {
        this.root = root;
    }

    /**
     * Static, so one directory is shared by every resolver on every thread.
     */
    public static void setFlexDir(String dir)
    {
        flexDir = dir;
    }

    public static void setThreadLocalPathResolver(PathResolver resolver)
    {
        threadLocalResolver.set(resolver);
    }

    public static PathResolver getThreadLocalPathResolver()
    {
        return (PathResolver) threadLocalResolver.get();
    }

    public String getFlexReadPath()
    {
        // Not tied to this resolver's root; it is whatever setFlexDir stored last.
        return flexDir;
    }

    /**
     * @return the File for name under the root, or null when there is none
     */
    public Object resolveLocation(String name)
    {
        File file = new File(root, name);
        return file.exists() ? file : null;
    }
}
