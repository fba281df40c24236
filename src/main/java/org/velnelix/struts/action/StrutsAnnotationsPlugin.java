/*
 * Registers Struts action mappings, form beans and forwards from annotations when a Struts module
 * starts. init scans the compiled classes directory for Action subclasses and passes each class to
 * updateActionConfig. That method builds an ActionMapping from the class's StrutsAction
 * annotation, resolves or creates its form bean, adds a forward for each qualifying annotated
 * field, and then adds the mapping to the shared ModuleConfig. Any scanning or reflection failure
 * stops startup with UnavailableException.
 */
package org.velnelix.struts.action;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.ForwardConfig;
import org.apache.struts.config.ModuleConfig;
import org.velnelix.struts.anno.StrutsAction;
import org.velnelix.struts.anno.StrutsForward;
import org.velnelix.struts.util.ClassScaner;

/**
 * Scans WEB-INF/classes for Action classes and registers the action, form 
 * and forward configurations declared by their annotations.
 * 
 */
public class StrutsAnnotationsPlugin implements PlugIn {

    /**
     * Nothing is held between init and shutdown, so there is nothing to release.
     */
    public void destroy() {
    }

    public void init(ActionServlet servlet, ModuleConfig config)
            throws ServletException {
        Collection<Class<?>> actionClasses = null;
        try {
            // Scans the real filesystem path of WEB-INF/classes with the thread's context class
            // loader.
            ClassScaner scanner = new ClassScaner(servlet.
                    getServletContext().getRealPath("WEB-INF/classes"),
                    Thread.currentThread().getContextClassLoader(),
                    "");
            actionClasses = scanner.list(new ActionClassFilter());
        } catch (ClassNotFoundException e) {
            // Wrapped as UnavailableException so that the servlet reports the module as
            // unavailable instead of starting with missing mappings.
            throw new UnavailableException(e.getMessage());
        }

        for (Class<?> clazz : actionClasses) {
            try {
                updateActionConfig(clazz, config);
            } catch (IllegalAccessException e) {
                throw new UnavailableException(e.getMessage());
            }
        }
    }
    
    private void updateActionConfig(Class<?> clazz, ModuleConfig moduleConfig) 
            throws IllegalAccessException {
        StrutsAction actionMapping = clazz.getAnnotation(StrutsAction.class);
        // Action subclasses without the annotation are left to ordinary XML configuration.
        if (actionMapping == null) {
            return;
        }
        
        // Built as an ActionMapping, the ActionConfig subclass that Struts passes to actions at
        // request time.
        ActionConfig actionConfig = new ActionMapping();
        actionConfig.setPath(actionMapping.path());
        // The binary name, so that Struts can load nested classes too.
        actionConfig.setType(clazz.getName());
        // An empty input, the annotation default, leaves the Struts input unset.
        if (!isBlank(actionMapping.input())) {
            actionConfig.setInput(actionMapping.input());
        }
        actionConfig.setScope(actionMapping.scope());
        actionConfig.setValidate(actionMapping.validate());
        actionConfig.setCancellable(actionMapping.cancellable());
        
        updateFormConfig(
                actionMapping, 
                actionConfig, 
                moduleConfig);

        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            updateForwardConfig(field, actionConfig);
        }
        
        // Added only after the form name and all forwards are set, so the module receives the
        // finished mapping.
        moduleConfig.addActionConfig(actionConfig);
    }
    
    private void updateFormConfig(
            StrutsAction actionMapping, 
            ActionConfig actionConfig, 
            ModuleConfig moduleConfig) {
        String formName = actionMapping.name();
        // With neither a name nor a form class, the action gets no form bean.
        if (isBlank(formName) && isBlank(actionMapping.form())) {
            return;
        }
        
        FormBeanConfig formConfig = moduleConfig.findFormBeanConfig(formName);
        // A bean that is already registered under the name wins. Otherwise a new bean is built
        // from the form class; for example, form=app.LoginForm with no name gives a bean and
        // action name of "app.LoginForm".
        if (formConfig == null && !isBlank(actionMapping.form())) {
            String formClassName = actionMapping.form().getName();
            if (isBlank(formName)) {
                formName = formClassName;
            }
            
            actionConfig.setName(formName);
            
            formConfig = new FormBeanConfig();
            formConfig.setName(formName);
            formConfig.setType(formClassName);
            
            moduleConfig.addFormBeanConfig(formConfig);
        } else {
            // Reached when the named bean exists or no form class was given; the action then
            // refers to the name as it stands.
            actionConfig.setName(formName);
        }
    }
    
    private void updateForwardConfig(Field field, ActionConfig actionConfig)
            throws IllegalAccessException {
        StrutsForward actionForward = field.getAnnotation(StrutsForward.class);
        if (actionForward == null) {
            return;
        }
        // Only a static String field can name the forward.
        if (!String.class.equals(field.getType()) 
                || !Modifier.isStatic(field.getModifiers())) {
            return;
        }
 
        ForwardConfig forwardConfig = new ActionForward();
        // Lets private constants be read; get(null) is valid because the static check above ran
        // first.
        field.setAccessible(true);
        // The constant's value, not the field name, becomes the forward name used by the action.
        forwardConfig.setName((String) field.get(null));
        forwardConfig.setPath(actionForward.path());
        forwardConfig.setRedirect(actionForward.redirect());
        
        actionConfig.addForwardConfig(forwardConfig);
    }
    
    private static boolean isBlank(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * ActionForm.class is the annotation's default, so it stands for "no form class given".
     */
    private static boolean isBlank(Class<? extends ActionForm> clazz) {
        return ActionForm.class.equals(clazz);
    }
}
