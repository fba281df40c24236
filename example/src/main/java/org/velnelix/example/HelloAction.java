/*
 * Struts action that reads the submitted name and answers with one of two forwards. The
 * annotations bind HelloForm and declare each forward's path, and the constants they mark are the
 * forward names looked up in execute.
 */
package org.velnelix.example;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.velnelix.struts.anno.StrutsAction;
import org.velnelix.struts.anno.StrutsForward;

/**
 * Welcomes a filled name and sends an empty one back to the start page.
 */
@StrutsAction(path = "/hello", form = HelloForm.class)
public class HelloAction extends Action {

    @StrutsForward(path = "/welcome.html")
    public static final String WELCOME = "welcome";

    @StrutsForward(path = "/index.html", redirect = true)
    public static final String START = "start";

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String name = ((HelloForm) form).getName();
        // A null, empty or blank name such as "  " is sent back to the start page by redirect; any
        // other name, such as " Ann ", gets the welcome page.
        if (name == null || name.trim().length() == 0) {
            return mapping.findForward(START);
        }
        return mapping.findForward(WELCOME);
    }
}
