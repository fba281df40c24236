/*
 * Drives StrutsAnnotationsPlugin.init with a mocked servlet whose context maps WEB-INF/classes to
 * a chosen directory, then reads back the ModuleConfig it filled. One test points it at the
 * compiled test classes and checks the actions, form beans and forwards built from SampleActions.
 * The other gives it a class file that cannot be loaded and expects init to fail with
 * UnavailableException.
 */
package org.velnelix.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.UnavailableException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.ForwardConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StrutsAnnotationsPluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Starts the plug-in as ActionServlet does, on a module that already declares "existingForm".
     */
    private ModuleConfig init(String classes) throws Exception {
        ServletContext context = mock(ServletContext.class);
        // Only this path is stubbed; any other real path the plug-in asks the mock for comes back
        // null.
        when(context.getRealPath("WEB-INF/classes")).thenReturn(classes);
        ActionServlet servlet = mock(ActionServlet.class);
        when(servlet.getServletContext()).thenReturn(context);
        ModuleConfig config = new ModuleConfigImpl("");
        FormBeanConfig existing = new FormBeanConfig();
        existing.setName("existingForm");
        existing.setType("org.example.ExistingForm");
        // Declared before init so that /linked can refer to it, and so the test can check that
        // init leaves its type unchanged.
        config.addFormBeanConfig(existing);
        new StrutsAnnotationsPlugin().init(servlet, config);
        return config;
    }

    @Test
    public void registersAnnotatedActions() throws Exception {
        // The root of the test class path, so every compiled test class, those of SampleActions
        // included, lies under the folder given to the plug-in.
        ModuleConfig config = init(new File(getClass().getResource("/").toURI()).getPath());

        ActionConfig login = config.findActionConfig("/login");
        assertEquals(LoginAction.class.getName(), login.getType());
        assertEquals("/login.jsp", login.getInput());
        assertEquals("session", login.getScope());
        assertFalse(login.getValidate());
        assertTrue(login.getCancellable());
        String formClass = LoginForm.class.getName();
        // Without a name in the annotation the form bean is named after the form class's full
        // name, org.velnelix.struts.action.LoginForm, and has that same name as its type.
        assertEquals(formClass, login.getName());
        assertEquals(formClass, config.findFormBeanConfig(formClass).getType());
        ForwardConfig success = login.findForwardConfig(LoginAction.SUCCESS);
        assertEquals("/welcome.jsp", success.getPath());
        assertFalse(success.getRedirect());
        ForwardConfig retry = login.findForwardConfig(LoginAction.RETRY);
        assertEquals("/login.jsp", retry.getPath());
        assertTrue(retry.getRedirect());
        // The int field and the instance field of LoginAction add no forward, so only SUCCESS and
        // RETRY count.
        assertEquals(2, login.findForwardConfigs().length);

        ActionConfig named = config.findActionConfig("/named");
        assertNull(named.getInput());
        // Request scope and a null input are what an action gets when its annotation leaves them
        // out.
        assertEquals("request", named.getScope());
        assertEquals("named", named.getName());
        assertEquals(formClass, config.findFormBeanConfig("named").getType());

        assertEquals("existingForm", config.findActionConfig("/linked").getName());
        assertEquals("org.example.ExistingForm",
                config.findFormBeanConfig("existingForm").getType());

        // Struts loads nested classes by their binary name.
        ActionConfig nested = config.findActionConfig("/nested");
        assertEquals(Outer.NestedAction.class.getName(), nested.getType());
        // The bean is looked up by the name the action carries, so this also checks that the form
        // was registered under that name.
        assertEquals(Outer.NestedForm.class.getName(),
                config.findFormBeanConfig(nested.getName()).getType());

        // PlainAction has no annotation and NotAnAction is no Action.
        assertEquals(4, config.findActionConfigs().length);
    }

    @Test(expected = UnavailableException.class)
    public void unloadableClassMakesPluginUnavailable() throws Exception {
        // The class file under gone is empty, so loading it as a class fails, and init must report
        // that failure as UnavailableException.
        folder.newFolder("gone");
        folder.newFile("gone/Missing.class");
        init(folder.getRoot().getPath());
    }
}
