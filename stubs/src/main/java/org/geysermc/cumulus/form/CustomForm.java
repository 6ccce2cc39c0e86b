/* Stand-in for Cumulus's CustomForm: labels and sliders. */
package org.geysermc.cumulus.form;

public final class CustomForm {
    private CustomForm() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Form.Builder<Builder> {
        public Builder label(String text) {
            return add("label " + text);
        }

        /**
         * defaultValue is ignored here; in Cumulus it sets the slider's starting value.
         */
        public Builder slider(String text, float min, float max, float step, float defaultValue) {
            return add("slider " + text + " " + min + ".." + max + " step " + step);
        }
    }
}
