package cz.syrerio.app.view.form;

/**
 * A field of a form section; FormFragment checks, resets and collects its fields through this.
 */
public interface IFormView {

    /**
     * A required field that is empty stops the form from being sent.
     */
    boolean isRequired();

    /**
     * Decides together with isRequired() whether the "required field" message is shown.
     */
    boolean isEmpty();

    /**
     * Name shown in the "required field" message.
     */
    String getName();

    /**
     * Clears the entered value.
     */
    void reset();

    /**
     * The field's label and value as an HTML fragment for the submitted form text.
     */
    String getFormText();
}
