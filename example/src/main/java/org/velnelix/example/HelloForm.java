package org.velnelix.example;

import org.apache.struts.action.ActionForm;

/**
 * The name typed on the start page.
 */
public class HelloForm extends ActionForm {

    /**
     * Stays null when the request sends no name, which HelloAction treats as empty.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
