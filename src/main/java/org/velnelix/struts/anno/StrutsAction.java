/*
 * Marks an Action class with the mapping settings that the plugin copies into an ActionMapping at
 * startup and the processor reads at compile time.
 */
package org.velnelix.struts.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.struts.action.ActionForm;

/**
 * @see org.apache.struts.config.ActionConfig
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StrutsAction {

    String path();

    /**
     * ActionForm.class itself is the marker for "no form" in both readers.
     */
    Class<? extends ActionForm> form()
            default ActionForm.class;

    String name() default "";

    String input()
            default "";

    String scope()
            default "request";

    boolean validate() default true;

    boolean cancellable() default false;
    
}
