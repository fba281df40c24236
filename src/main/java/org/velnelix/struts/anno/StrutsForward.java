/*
 * Marks a String constant in an action class whose value names a forward to the given path.
 */
package org.velnelix.struts.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @see org.apache.struts.config.ForwardConfig
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StrutsForward {
    
    String path();

    boolean redirect()
            default false;

}
