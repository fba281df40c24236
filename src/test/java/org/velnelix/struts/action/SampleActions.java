/*
 * Each class here is one case the annotation scan must handle: an action with every attribute and
 * several kinds of annotated field, an explicit form name, a link to a form bean declared
 * beforehand, nested classes, an action without annotation and an annotated class that is no
 * Action.
 */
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

/**
 * Scope, validate and cancellable all differ from the defaults, so the test can see each attribute
 * copied.
 */
@StrutsAction(path = "/login", form = LoginForm.class, input = "/login.jsp",
        scope = "session", validate = false, cancellable = true)
class LoginAction extends Action {

    @StrutsForward(path = "/welcome.jsp")
    static final String SUCCESS = "success";

    @StrutsForward(path = "/login.jsp", redirect = true)
    static final String RETRY = "retry";

    // Neither can give a forward name: one is no String, the other needs an instance.
    @StrutsForward(path = "/count.jsp")
    static int count;

    @StrutsForward(path = "/user.jsp")
    String user = "user";
}

@StrutsAction(path = "/named", name = "named", form = LoginForm.class)
class NamedFormAction extends Action {
}

/**
 * No form class is given; the action only names the bean that the test declares before init, whose
 * type must stay as declared.
 */
@StrutsAction(path = "/linked", name = "existingForm")
class LinkedFormAction extends Action {
}

class Outer {

    static class NestedForm extends ActionForm {
    }

    @StrutsAction(path = "/nested", form = Outer.NestedForm.class)
    static class NestedAction extends Action {
    }
}

/**
 * Extends Action but has no annotation, so nothing may be registered for it.
 */
class PlainAction extends Action {
}

/**
 * Carries the annotation but is no Action, so the plug-in must skip it.
 */
@StrutsAction(path = "/none")
class NotAnAction {
}
