package org.velnelix.struts.util;

/**
 * Interface to filter classes.
 * 
 */
public interface ClassFilter {

    /**
     * name match.
     * @param name
     * @return true if name matches
     */
    public boolean nameMatches(String name);

    /**
     * class match.
     * @param clazz
     * @return true if class matches
     */
    public boolean classMatches(Class<?> clazz);
}
