/*
 * Stand-in for Cumulus's Form: a title, components (labels, buttons, sliders) and the handler of a valid answer.
 * The answer is built from what the player gives and is not checked here.
 */
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Form {
    private final String title;
    private final List<String> components;
    private final Consumer<Response> handler;

    Form(Builder<?> builder) {
        title = builder.title;
        components = builder.components;
        handler = builder.handler;
    }

    /** The player's answer: a simple form's button index, or one value for each input of a custom form. */
    public void respond(String... values) {
        handler.accept(new Response(values));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);
        for (int i = 0; i < components.size(); i++) text.append("\n  ").append(i).append(' ').append(components.get(i));
        return text.toString();
    }

    public class Response {
        private final String[] values;

        Response(String[] values) {
            this.values = values;
        }

        public int clickedButtonId() {
            return Integer.parseInt(values[0]);
        }

        /** Component index counts labels too, the values only inputs. */
        public float asSlider(int index) {
            int input = 0;
            for (int i = 0; i < index; i++) if (!components.get(i).startsWith("label")) input++;
            return Float.parseFloat(values[input]);
        }
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<B>> {
        private String title = "";
        private final List<String> components = new ArrayList<>();
        private Consumer<Response> handler = response -> { };

        public B title(String text) {
            title = text;
            return (B) this;
        }

        B add(String component) {
            components.add(component.replace('\n', ' '));
            return (B) this;
        }

        public B validResultHandler(Consumer<Response> validHandler) {
            handler = validHandler;
            return (B) this;
        }

        public Form build() {
            return new Form(this);
        }
    }
}
