package org.velnelix.struts.action;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.velnelix.struts.anno.StrutsAction;
import org.velnelix.struts.anno.StrutsForward;

/*
 * Classes that StrutsAnnotationsPluginTest finds by scanning the compiled test classes.
 */

class LoginForm extends ActionForm {
}

@StrutsAction(path = "/login", form = LoginForm.class, input = "/login.jsp",
        scope = "session", validate = false, cancellable = true)
class LoginAction extends Action {

    @StrutsForward(path = "/welcome.jsp")
    static final String SUCCESS = "success";

    @StrutsForward(path = "/login.jsp", redirect = true)
    static final String RETRY = "retry";
}

@StrutsAction(path = "/named", name = "named", form = LoginForm.class)
class NamedFormAction extends Action {
}

@StrutsAction(path = "/linked", name = "existingForm")
class LinkedFormAction extends Action {
}

class PlainAction extends Action {
}

@StrutsAction(path = "/none")
class NotAnAction {
}
