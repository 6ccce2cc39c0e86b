/* Stand-in for Cumulus's SimpleForm: a list of buttons. */
package org.geysermc.cumulus.form;

public final class SimpleForm {
    private SimpleForm() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Form.Builder<Builder> {
        public Builder button(String text) {
            return add("button " + text);
        }
    }
}
