package org.velnelix.struts.action;

import org.apache.struts.action.Action;
import org.velnelix.struts.util.ClassFilter;

/**
 * Accepts every class name and matches classes that extend the Struts Action.
 * 
 */
public class ActionClassFilter implements ClassFilter {

    /**
     * The name filter accepts everything, so only the class check below narrows the scan.
     */
    public boolean nameMatches(String name) {
        return true;
    }

    public boolean classMatches(Class<?> clazz) {
        // Also true for Action itself and for abstract subclasses; only the annotation check later
        // skips them.
        return Action.class.isAssignableFrom(clazz);
    }
}
